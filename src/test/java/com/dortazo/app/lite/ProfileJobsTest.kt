package com.dortazo.app.lite

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.ContentProvider
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import android.support.v7.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import com.dortazo.app.lite.countries.MainFragment
import com.dortazo.app.lite.countries.CreateProfileFragment
import com.dortazo.app.lite.countries.EditProfileFragment
import com.dortazo.app.lite.countries.VerifyFragment
import com.dortazo.app.lite.support.PhoneUtils
import com.dortazo.app.lite.support.SessionHelper
import com.facebook.accountkit.ui.AccountKitActivity
import com.google.gson.JsonObject
import okhttp3.Request
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream

/** Verifying a number, creating and editing a profile, its photo, session end and the push token. */
class ProfileJobsTest : AppTest() {

    private val baseUrl get() = System.getProperty("baseLiteUrl")!!

    @Test
    fun verifyingANumberCreatesTheProfile() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val app = home()
        app.find<View>(R.id.btnProfile).performClick()
        waitFor("verify screen") { app.top() is VerifyFragment }
        app.verify("+44 7700 900123")
        waitFor("account fetched") { app.top() is CreateProfileFragment && app.find<View>(R.id.progress).visibility == View.GONE }
        assertEquals("", app.find<EditText>(R.id.txtName).text.toString())
        app.cancelCamera()
        assertFalse((app.top() as CreateProfileFragment).uploading)

        app.find<View>(R.id.btnSave).performClick()
        waitFor("name asked for") { app.shows(app.getString(R.string.enterYourName)) }
        assertNull(account("+447700900123"))

        app.find<EditText>(R.id.txtName).setText("Ann Smith")
        app.find<EditText>(R.id.txtJob).setText("Pilot")
        app.find<EditText>(R.id.txtEmail).setText("ann@example.com")
        app.find<View>(R.id.txtBirthdate).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            updateDate(1990, 2, 15)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        waitFor("birthdate shown") { app.find<EditText>(R.id.txtBirthdate).text.toString() == "15, March 1990" }
        app.find<View>(R.id.rbFemale).performClick()
        app.find<View>(R.id.btnSave).performClick()

        waitFor("home with the name") { app.top() is MainFragment && app.find<TextView>(R.id.txtName).text == "Ann Smith" }
        assertEquals(View.VISIBLE, app.find<View>(R.id.imgVerified).visibility)
        val user = account("+447700900123")!!
        assertEquals(listOf("Ann Smith", "Pilot", "ann@example.com", "03151990", "1"),
                listOf("name", "job", "email", "birthdate", "gender").map { user[it].asString })
        assertEquals(user["id"].asLong, SessionHelper.getUser(app)!!.id)
        assertTrue(!prefs.userCode.isNullOrBlank())
        val requests = call(Request.Builder().url(baseUrl + "Requests?type=0&page=1"), prefs.token!!)
        assertEquals(100, requests["statusCode"].asInt)
    }

    @Test
    fun editingTheProfileSavesTheNewJob() {
        signInAnn()
        val app = home()
        app.find<View>(R.id.btnProfile).performClick()
        waitFor("edit screen") { app.top() is EditProfileFragment }
        assertEquals("Ann Smith", app.find<EditText>(R.id.txtName).text.toString())
        assertEquals("Pilot", app.find<EditText>(R.id.txtJob).text.toString())

        app.find<EditText>(R.id.txtJob).setText("Chef")
        app.find<View>(R.id.btnSave).performClick()
        waitFor("home again") { app.top() is MainFragment }
        assertEquals("Chef", account("+447700900123")!!["job"].asString)
        assertEquals("Chef", SessionHelper.getUser(app)!!.job)
    }

    @Test
    fun aChosenPhotoIsCroppedUploadedAndRemoved() {
        signInAnn()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val photo = File(RuntimeEnvironment.getApplication().filesDir, "photo.png")
        FileOutputStream(photo).use {
            Bitmap.createBitmap(1280, 1240, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        val app = home()
        val cropped = app.choosePhoto(photo)
        // Sampled down by 2 to 640 x 620, then cut to the centred square
        BitmapFactory.decodeFile(cropped.path).let { assertEquals(listOf(620, 620), listOf(it.width, it.height)) }
        val bytes = cropped.readBytes()
        app.find<View>(R.id.btnSave).performClick()
        waitFor("home again") { app.top() is MainFragment }
        val url = account("+447700900123")!!["image"].asString
        assertEquals(url, SessionHelper.getUser(app)!!.image)
        assertArrayEquals(bytes, http.newCall(Request.Builder().url(url).build()).execute().use { it.body()!!.bytes() })

        app.choosePhoto(photo)
        // A cancelled pick keeps the chosen photo, and a cancelled camera too
        app.find<View>(R.id.btnImage).performClick()
        app.chooseOption(R.string.chooseExisting)
        shadowOf(app).receiveResult(shadowOf(app).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        app.cancelCamera()
        assertFalse((app.top() as EditProfileFragment).uploadingImage)
        assertTrue(File((app.top() as EditProfileFragment).imagePath!!).exists())
        app.find<View>(R.id.btnImage).performClick()
        app.chooseOption(R.string.removeImage)
        app.find<View>(R.id.btnSave).performClick()
        waitFor("home again") { app.top() is MainFragment }
        assertFalse(account("+447700900123")!!.has("image"))
        assertEquals(404, http.newCall(Request.Builder().url(url).build()).execute().use { it.code() })
    }

    @Test
    fun aPhotoTakenWhileTheAppWasEndedReachesTheRestoredProfileScreen() {
        signInAnn()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        prefs.firstTime = false
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().find<View>(R.id.btnProfile).performClick()
        waitFor("edit screen") { controller.get().top() is EditProfileFragment }
        val camera = controller.get().takePhoto()

        controller.recreate()
        shadowOf(controller.get()).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null)
        waitFor("cropper") { shadowOf(controller.get()).peekNextStartedActivityForResult() != null }
        assertEquals(ImageCropperActivity::class.java.name, shadowOf(controller.get()).nextStartedActivityForResult.intent.component!!.className)
    }

    @Test
    fun pickedPicturesResolveToTheirDataColumnOrElseTheUrisPath() {
        Robolectric.setupContentProvider(Documents::class.java, "documents")
        fun path(uri: String) = PhoneUtils.getRealPathFromUri(RuntimeEnvironment.getApplication(), Uri.parse(uri))
        assertEquals("/sdcard/a.jpg", path("content://documents/data?path=/sdcard/a.jpg"))
        assertEquals(listOf("/nodata", "/nullpath", "/empty"), listOf("nodata", "nullpath", "empty").map { path("content://documents/$it") })
        assertEquals("/storage/b.png", path("file:///storage/b.png"))
    }

    /** Answers with a data column holding the Uri's path parameter; "nodata" has no such column and "empty" no row. */
    class Documents : ContentProvider() {
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor {
            val cursor = MatrixCursor(arrayOf(if (uri.lastPathSegment == "nodata") "title" else MediaStore.Images.ImageColumns.DATA))
            if (uri.lastPathSegment != "empty") cursor.addRow(arrayOf(uri.getQueryParameter("path")))
            return cursor
        }
        override fun onCreate() = true
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @Test
    fun anUnknownSessionEndsItAndShowsTheStartScreen() {
        signInAnn()
        prefs.token = "a-token-the-server-never-issued"
        prefs.gcmToken = "push-token"
        prefs.gcmCurrentToken = "push-token"
        prefs.gcmTokenSent = true
        val app = home()
        app.find<View>(R.id.btnProfile).performClick()
        waitFor("edit screen") { app.top() is EditProfileFragment }
        app.find<View>(R.id.btnSave).performClick()

        waitFor("start screen") { app.top() is MainFragment && app.supportFragmentManager.backStackEntryCount == 0 }
        assertEquals(listOf(null, null, null, null, null), listOf(prefs.token, prefs.userCode, prefs.userJson, prefs.gcmToken, prefs.gcmCurrentToken))
        assertFalse(prefs.gcmTokenSent)
        assertNotEquals(View.VISIBLE, app.find<View>(R.id.imgVerified).visibility)
    }

    @Test
    fun homeSendsAnUnsentPushToken() {
        val token = signInAnn().token
        prefs.gcmCurrentToken = "push-token-1"
        home()
        waitFor("push token sent") { prefs.gcmTokenSent }
        assertEquals("push-token-1", server.pushToken(token))
    }

    @Test
    fun birthdatesRoundTripAsMMddyyyy() {
        val app = home()
        for ((stored, shown) in listOf("03151990" to "15, March 1990", "12311985" to "31, December 1985",
                "02292000" to "29, February 2000", null to "")) {
            signInAnn(birthdate = stored)
            val edit = app.editUnchanged()
            assertEquals(shown, edit.shown)
            assertEquals(stored, edit.server["birthdate"]?.asString)
        }
    }

    @Test
    fun genderCodesMapToTheRadioButtonsAndBack() {
        val app = home()
        for ((code, button, sent) in listOf(Triple(0, R.id.rbMale, 0), Triple(1, R.id.rbFemale, 1),
                Triple(-1, R.id.rbNotSpecified, -1), Triple(7, R.id.rbNotSpecified, -1))) {
            signInAnn(gender = code)
            val edit = app.editUnchanged()
            assertEquals(button, edit.checked)
            assertEquals(sent, edit.server["gender"].asInt)
        }
    }

    @Test
    fun verifyResultsShowErrorOrCancelOrOpenProfileCreation() {
        val app = home()
        // Left before its fade ends
        app.find<View>(R.id.btnProfile).performClick()
        app.supportFragmentManager.executePendingTransactions()
        assertTrue(app.top() is VerifyFragment)
        app.supportFragmentManager.popBackStackImmediate()
        shadowOf(android.os.Looper.getMainLooper()).idle()

        app.find<View>(R.id.btnProfile).performClick()
        waitFor("verify screen") { app.top() is VerifyFragment }

        app.verify("not a number")
        val error = ShadowToast.getTextOfLatestToast()
        assertTrue(!error.isNullOrBlank() && error != app.getString(R.string.verify_cancelled))

        app.find<View>(R.id.btnVerify).performClick()
        app.runStarted(AccountKitActivity::class.java) { it.onBackPressed() }
        assertEquals(app.getString(R.string.verify_cancelled), ShadowToast.getTextOfLatestToast())
        assertTrue(app.top() is VerifyFragment)

        app.verify("+1 202-555-0142")
        waitFor("profile creation") { app.top() is CreateProfileFragment }
        assertEquals(mapOf("AccessToken" to "+12025550142"), app.top().arguments!!.getSerializable("authHeaders"))
    }

    private fun home(): MainActivity {
        prefs.firstTime = false
        return startApp().also { app -> waitFor("home screen") { app.top() is MainFragment } }
    }

    /** Signs Ann Smith, a pilot, up with +447700900123 and keeps her session on this device. */
    private fun signInAnn(birthdate: String? = null, gender: Int = -1) =
            register("+447700900123", "Ann Smith", "Pilot", "ann@example.com", birthdate = birthdate, gender = gender).also { signIn(it) }

    /** The user the server holds for that number, or null. */
    private fun account(phone: String): JsonObject? =
            call(Request.Builder().url(baseUrl + "FacebookAccountKit").header("AccessToken", phone))["user"]?.asJsonObject

    /** Runs the activity this one started for a result, and hands its result back. */
    private fun <A : Activity> MainActivity.runStarted(type: Class<A>, act: (A) -> Unit) {
        val started = shadowOf(this).nextStartedActivityForResult
        assertEquals(type.name, started.intent.component!!.className)
        val other = Robolectric.buildActivity(type, started.intent).setup().get()
        act(other)
        assertTrue(other.isFinishing)
        shadowOf(this).receiveResult(started.intent, shadowOf(other).resultCode, shadowOf(other).resultIntent)
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    /** Types the number into the sign-in screen that the verify button starts, and hands its answer back. */
    private fun MainActivity.verify(number: String) {
        find<View>(R.id.btnVerify).performClick()
        runStarted(AccountKitActivity::class.java) {
            it.findViewById<EditText>(R.id.com_accountkit_phone_number).setText(number)
            it.findViewById<View>(R.id.com_accountkit_next_button).performClick()
        }
    }

    private fun MainActivity.shows(text: String): Boolean {
        fun texts(view: View): List<String> = when (view) {
            is TextView -> listOf(view.text.toString())
            is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
        return text in texts(window.decorView)
    }

    /** From a profile screen: "take photo"; returns the start of the camera app. */
    private fun MainActivity.takePhoto(): ShadowActivity.IntentForResult {
        find<View>(R.id.btnImage).performClick()
        chooseOption(R.string.takePhoto)
        return shadowOf(this).nextStartedActivityForResult
    }

    /** The camera app cancels; the empty row made for it goes. */
    private fun MainActivity.cancelCamera() {
        val camera = takePhoto()
        shadowOf(this).receiveResult(camera.intent, Activity.RESULT_CANCELED, null)
        contentResolver.query(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)!!, null, null, null, null)!!.use { assertEquals(0, it.count) }
    }

    private fun MainActivity.chooseOption(option: Int) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val position = (0 until dialog.listView.adapter.count).first { dialog.listView.adapter.getItem(it) == getString(option) }
        dialog.listView.performItemClick(null, position, 0)
    }

    /** From home: the profile screen's image button, "choose existing" and the cropper; returns the cropped file. */
    private fun MainActivity.choosePhoto(photo: File): File {
        find<View>(R.id.btnProfile).performClick()
        waitFor("edit screen") { top() is EditProfileFragment }
        find<View>(R.id.btnImage).performClick()
        chooseOption(R.string.chooseExisting)
        val pick = shadowOf(this).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        shadowOf(this).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        waitFor("cropper") { shadowOf(this).peekNextStartedActivityForResult() != null }
        runStarted(ImageCropperActivity::class.java) { it.findViewById<Button>(R.id.btnSave).performClick() }
        return File((top() as EditProfileFragment).imagePath!!)
    }

    /** The birthdate and gender the profile screen showed, and the user the server held after Save. */
    private class Edit(val shown: String, val checked: Int, val server: JsonObject)

    /** From home: opens the profile screen and saves it as shown. */
    private fun MainActivity.editUnchanged(): Edit {
        find<View>(R.id.btnProfile).performClick()
        waitFor("edit screen") { top() is EditProfileFragment }
        val shown = find<EditText>(R.id.txtBirthdate).text.toString()
        val checked = find<RadioGroup>(R.id.rbGender).checkedRadioButtonId
        find<View>(R.id.btnSave).performClick()
        waitFor("home again") { top() is MainFragment }
        return Edit(shown, checked, account("+447700900123")!!)
    }
}
