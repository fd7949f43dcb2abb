package com.dortazo.app.lite

import android.os.Looper
import android.support.v4.app.Fragment
import android.view.View
import com.dortazo.app.lite.database.DatabaseDao
import com.dortazo.app.lite.database.DatabaseHelper
import com.dortazo.app.lite.firebase.ListenerRegistry
import com.dortazo.app.lite.server.LiteServer
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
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

    companion object {
        private val givenUrl: String? = System.getProperty("baseLiteUrl")
    }
}
