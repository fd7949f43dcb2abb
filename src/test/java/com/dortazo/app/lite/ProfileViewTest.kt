/*
 * Robolectric tests that drive a user's profile screen inside MainActivity against the test
 * server. They check which detail rows appear for a signed-out viewer, a signed-in viewer with a
 * pending request and one whose request was accepted. They also check that each profile action
 * starts the expected intent, dialog or screen. Each test registers accounts and sets request
 * state on the server before it opens the profile by name, so the screen loads that state when it
 * opens.
 */
package com.dortazo.app.lite

import android.Manifest
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.TransitionDrawable
import android.provider.ContactsContract
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.dortazo.app.lite.countries.FullVersionFragment
import com.dortazo.app.lite.countries.ImageFragment
import com.dortazo.app.lite.countries.VerifyFragment
import com.dortazo.app.lite.dialogs.PhoneNumbersDialog
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

class ProfileViewTest : LookupTestBase() {

    /**
     * Encodes an 8x8 RGB image as PNG in memory, so that the registered user has a real photo the
     * profile can download and decode into a bitmap.
     */
    private fun png(): ByteArray = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()

    /**
     * Bo is the only account here with job, e-mail, birthdate and photo; the birthdate "07151990"
     * is expected back as "15, July 1990".
     */
    private fun registerBo() = register("+447400123403", "Bo Full", job = "Pilot", email = "bo@example.com", birthdate = "07151990", image = png())

    /**
     * Only VISIBLE counts as shown; INVISIBLE and GONE both read as hidden.
     */
    private fun MainActivity.shown(id: Int) = find<View>(id).visibility == View.VISIBLE

    private fun MainActivity.text(id: Int) = find<TextView>(id).text.toString()

    @Test
    fun profileByUserIdShowsTheUserAndSendsThenCancelsARequestOrSendsTheSignedOutToVerify() {
        // Registered but not signed in until later, so the first profile is seen signed out.
        val me = register("+447400123401", "Me")
        register("+447400123402", "Cy Plain")
        val bo = registerBo()
        val app = home()
        app.openProfile("Cy Plain")
        // A user with no job, e-mail or birthdate, seen signed out, shows only the request row;
        // the mobile row stays hidden because no request has been accepted.
        assertEquals(listOf(false, false, false, false, true),
                listOf(R.id.jobLayout, R.id.emailLayout, R.id.birthdateLayout, R.id.mobileLayout, R.id.requestLayout).map { app.shown(it) })
        app.find<View>(R.id.btnRequest).performClick()
        waitFor("verify screen") { app.top() is VerifyFragment }
        // The two back presses unwind the verify screen and the profile before signing in.
        app.back()
        app.back()

        signIn(me)
        app.openProfile("Bo Full")
        assertEquals(listOf("Pilot", "bo@example.com", "15, July 1990"), listOf(R.id.txtJob, R.id.txtEmail, R.id.txtBirthdate).map { app.text(it) })
        // The photo loads asynchronously; it counts as loaded once the image view holds a
        // TransitionDrawable whose layer at index 1 is a BitmapDrawable.
        waitFor("photo") { app.find<ImageView>(R.id.imgUser).drawable.let { it is TransitionDrawable && it.getDrawable(1) is BitmapDrawable } }

        // The same button toggles: the first click stores a request from me among Bo's type 0
        // requests, and the second click removes it.
        app.find<View>(R.id.btnRequest).performClick()
        waitFor("cancel button") { app.text(R.id.btnRequest) == "Cancel request" }
        assertEquals(me.id, requestsOf(bo, 0).single()["userId"].asLong)
        app.find<View>(R.id.btnRequest).performClick()
        waitFor("request button") { app.text(R.id.btnRequest) == "Request contact details" }
        assertTrue(requestsOf(bo, 0).isEmpty())
    }

    @Test
    fun anAcceptedRequestSharesTheNumber() {
        val me = register("+447400123401", "Me")
        val bo = registerBo()
        // The request is made on the server before the UI starts, so the profile opens already
        // pending.
        val requestId = request(me, bo)
        signIn(me)
        val app = home()
        app.openProfile("Bo Full")
        assertEquals(listOf(false, true, "Cancel request"), listOf(app.shown(R.id.mobileLayout), app.shown(R.id.requestLayout), app.text(R.id.btnRequest)))

        accept(bo, requestId)
        // The profile is left and opened again so that it loads the accepted status and shows the
        // number.
        app.back()
        app.openProfile("Bo Full")
        assertEquals(listOf(true, false, "+447400123403"), listOf(app.shown(R.id.mobileLayout), app.shown(R.id.requestLayout), app.text(R.id.txtNumber)))
    }

    @Test
    fun profileActionsCallTextCopyMailSaveShowThePhotoAndOfferTheFullVersion() {
        val me = register("+447400123401", "Me")
        val bo = registerBo()
        accept(bo, request(me, bo))
        signIn(me)
        val app = home()
        app.openProfile("Bo Full")
        val started = shadowOf(app)
        // A fake dialer with an ACTION_CALL filter for tel: gives the call intent an activity to
        // resolve to; the test later expects the intent's package to be this one.
        val dialer = ComponentName("com.example.phone", "com.example.phone.Dialer")
        shadowOf(app.packageManager).addActivityIfNotPresent(dialer)
        shadowOf(app.packageManager).addIntentFilterForActivity(dialer, IntentFilter(Intent.ACTION_CALL).apply { addDataScheme("tel") })

        // Call: the number picker, then the permission, then the call
        fun numberRow(layout: Int): View {
            app.find<View>(layout).performClick()
            return (ShadowDialog.getLatestDialog() as PhoneNumbersDialog).findViewById<RecyclerView>(R.id.lvPhoneNumbers)!!.row(0)
        }
        val row = numberRow(R.id.callLayout)
        // The stored number "+447400123403" is shown grouped with spaces.
        assertEquals("+44 7400 123403", row.text(R.id.txtPhoneNumber))
        row.performClick()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // CALL_PHONE is not granted yet, so the tap first asks for it; the test then grants it and
        // delivers the result by hand, and only then is the call started.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, started.nextStartedActivity.action)
        val asked = started.lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.CALL_PHONE), asked.requestedPermissions)
        shadowOf(app.application).grantPermissions(Manifest.permission.CALL_PHONE)
        app.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        val call = started.nextStartedActivity
        // The tel: URI carries the number in its spaced, displayed form.
        assertEquals(listOf(Intent.ACTION_CALL, "tel:+44 7400 123403", "com.example.phone"), listOf(call.action, call.data.toString(), call.`package`))

        // SMS through the same picker
        numberRow(R.id.smsLayout).performClick()
        val sms = started.nextStartedActivity
        // SMS goes through ACTION_VIEW with an "address" extra and needs no permission step.
        assertEquals(listOf(Intent.ACTION_VIEW, "+44 7400 123403"), listOf(sms.action, sms.getStringExtra("address")))

        // The phone and e-mail options
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Opens the row's AlertDialog and taps a list item by position: for the mobile row, 2
        // copies; for e-mail, 0 sends and 1 copies.
        fun choose(layout: Int, option: Int) {
            app.find<View>(layout).performClick()
            (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, option, 0)
        }
        choose(R.id.mobileLayout, 2)
        assertEquals("+44 7400 123403", clipboard.primaryClip!!.getItemAt(0).text.toString())
        // Copying also records the copied string in shared preferences under
        // last_clipboard_string.
        assertEquals("+44 7400 123403", app.getSharedPreferences("com.dortazo.preferences", 0).getString("last_clipboard_string", null))
        choose(R.id.emailLayout, 0)
        val mail = started.nextStartedActivity
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertArrayEquals(arrayOf("bo@example.com"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))
        choose(R.id.emailLayout, 1)
        assertEquals("bo@example.com", clipboard.primaryClip!!.getItemAt(0).text.toString())

        // Save to contacts
        app.find<View>(R.id.saveLayout).performClick()
        val save = started.nextStartedActivity
        // The contact insert carries the number without its leading plus sign.
        assertEquals(listOf(Intent.ACTION_INSERT_OR_EDIT, "Bo Full", "447400123403"),
                listOf(save.action, save.getStringExtra(ContactsContract.Intents.Insert.NAME), save.getStringExtra(ContactsContract.Intents.Insert.PHONE)))

        // The photo, then block: the full version's store page
        app.find<View>(R.id.imgUser).performClick()
        waitFor("photo screen") { app.top() is ImageFragment }
        // The photo screen receives the same image URL that the server returned for Bo when he
        // registered.
        assertEquals(bo.reply["user"].asJsonObject["image"].asString, app.top().arguments!!.getString("imageUrl"))
        app.back()
        // Block performs no block here; it opens FullVersionFragment, and that screen's download
        // button opens a market: details URI.
        app.find<View>(R.id.blockLayout).performClick()
        waitFor("full version") { app.top() is FullVersionFragment }
        app.find<Button>(R.id.btnDownload).performClick()
        assertEquals("market://details?id=com.dortazo.app", started.nextStartedActivity.data.toString())
    }
}
