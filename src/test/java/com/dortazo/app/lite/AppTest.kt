package com.dortazo.app.lite

import android.content.Context
import android.os.Looper
import android.support.v4.app.Fragment
import android.view.View
import com.dortazo.app.lite.database.DatabaseDao
import com.dortazo.app.lite.database.DatabaseHelper
import com.dortazo.app.lite.firebase.ListenerRegistry
import com.dortazo.app.lite.server.LiteServer
import com.dortazo.app.lite.support.AppPreferences
import com.google.gson.Gson
import com.google.gson.JsonObject
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Base of the app's tests: each test gets a new server replacement on an ephemeral port, and the
 * baseLiteUrl setting points the app at it, as on a start by hand.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    lateinit var server: LiteServer

    @Before
    fun startServer() {
        // A baseLiteUrl given on the command line points the app at a server started by hand.
        if (givenUrl == null) {
            server = LiteServer(0, searchLimit()).start()
            System.setProperty("baseLiteUrl", server.baseUrl)
        }
        // The app keeps these for the whole process; each test starts as a new process would.
        for ((type, field) in listOf(DatabaseDao::class.java to "database", DatabaseHelper::class.java to "instance")) {
            type.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        }
        ListenerRegistry.listeners.clear()
    }

    /**
     * Retrofit hands its answers to the main thread only where it finds Android's VM, and this host
     * is the JVM: its Platform is loaded here as on a device, so callbacks reach the main looper.
     */
    @Before
    fun loadRetrofitAsOnAndroid() {
        val vm = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik")
        Class.forName("retrofit2.Platform", true, javaClass.classLoader)
        System.setProperty("java.vm.name", vm)
    }

    @After
    fun stopServer() {
        if (givenUrl == null) server.stop()
    }

    open fun searchLimit() = 100

    fun startApp(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** The screen on top of main_content. */
    fun MainActivity.top(): Fragment = supportFragmentManager.findFragmentById(R.id.main_content)!!

    fun <T : View> MainActivity.find(id: Int): T = top().view!!.findViewById(id)

    /**
     * Runs the main looper until the condition holds: server answers, AsyncTasks and filters
     * come back from other threads.
     */
    fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(10)
        }
    }

    class Account(val token: String, val id: Long, val reply: JsonObject)

    val context: Context get() = RuntimeEnvironment.getApplication()
    val prefs get() = AppPreferences(context)
    val http = OkHttpClient()

    fun call(request: Request.Builder, token: String? = null): JsonObject {
        token?.let { request.header("auth", it) }
        return http.newCall(request.build()).execute().use { Gson().fromJson(it.body()!!.string(), JsonObject::class.java) }
    }

    /** Signs a phone number up through POST FacebookAccountKit, as profile creation does. */
    fun register(phone: String, name: String, job: String = "", email: String = "", birthdate: String? = null, image: ByteArray? = null, gender: Int = -1): Account {
        val form = MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("name", name)
                .addFormDataPart("job", job).addFormDataPart("email", email).addFormDataPart("gender", gender.toString())
        birthdate?.let { form.addFormDataPart("birthdate", it) }
        image?.let { form.addFormDataPart("image", "image", RequestBody.create(MediaType.parse("image/png"), it)) }
        val reply = call(Request.Builder().url(server.baseUrl + "FacebookAccountKit").header("AccessToken", phone).post(form.build()))
        return Account(reply["token"].asString, reply["user"].asJsonObject["id"].asLong, reply)
    }

    /** Keeps the account's session on this device as CreateProfileFragment does. */
    fun signIn(account: Account) {
        prefs.token = account.token
        prefs.userCode = account.reply["userCode"].asString
        prefs.userJson = account.reply["user"].toString()
    }

    companion object {
        private val givenUrl: String? = System.getProperty("baseLiteUrl")
    }
}
