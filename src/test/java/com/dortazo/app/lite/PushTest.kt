/*
 * Robolectric tests of push handling. Each push() builds a fresh FirebaseListenerService and calls
 * onMessageReceived directly, and notice() wraps a JSON payload under the NOTIFICATION command.
 * The tests check that each push is stored in the notifications table, reported to the test server
 * per type, handed to the ListenerRegistry listeners on the main looper and, for some types only,
 * shown as a system notification. Further tests follow the unread count into the home badge and
 * the notifications list, which marks rows read and opens profiles. The last test checks that a
 * refreshed token is stored and registered with the server only while signed in.
 */
package com.dortazo.app.lite

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.dortazo.app.lite.countries.NotificationsFragment
import com.dortazo.app.lite.countries.ProfileFragment
import com.dortazo.app.lite.database.DatabaseDao
import com.dortazo.app.lite.database.model.NotificationItem
import com.dortazo.app.lite.firebase.FirebaseIdListenerService
import com.dortazo.app.lite.firebase.FirebaseListenerService
import com.dortazo.app.lite.firebase.ListenerRegistry
import com.dortazo.app.lite.firebase.MessageHandler
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class PushTest : AppTest() {

    /**
     * A getter, so each read queries the DAO's unread count afresh.
     */
    private val unread get() = DatabaseDao.getInstance(context).countUnreadNotifications

    /**
     * Every test uses the same FirebaseInstanceId.getInstance() object, so a token set in one test
     * would otherwise carry into the next.
     */
    @After
    fun clearPushToken() {
        FirebaseInstanceId.getInstance().token = null
    }

    /** Delivers a push message as the host does. */
    private fun push(data: Map<String, String>) =
            Robolectric.buildService(FirebaseListenerService::class.java).create().get().onMessageReceived(RemoteMessage(data))

    /**
     * The payload holds type, date, userId, names, others fixed at 0, and parameters; the date
     * defaults to now.
     */
    private fun notice(type: Int, names: List<String>? = null, params: Map<String, String>? = null, userId: Long = 0,
                       date: Long = System.currentTimeMillis()) = push(mapOf("command" to "NOTIFICATION", "content" to
            Gson().toJson(mapOf("type" to type, "date" to date, "userId" to userId, "names" to names, "others" to 0, "parameters" to params))))

    private fun MainActivity.openNotifications(): RecyclerView {
        find<View>(R.id.btnNotifications).performClick()
        waitFor("notifications screen") { top() is NotificationsFragment }
        return find(R.id.lvNotifications)
    }

    /**
     * Measures the list and lays it out in a 480x1600 box so that the RecyclerView binds view
     * holders for its visible rows; without a layout pass, findViewHolderForAdapterPosition finds
     * no holder.
     */
    private fun RecyclerView.row(position: Int): View {
        measure(0, 0)
        layout(0, 0, 480, 1600)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun pushIsStoredReportedHandedOnAndShownByType() {
        // The session token is used to ask the server how many notices of each type it received.
        val session = register("+447700900001", "Me").also { signIn(it) }.token
        val handed = ArrayList<NotificationItem>()
        ListenerRegistry.addListener(object : MessageHandler {
            override fun onMessage(messageId: NotificationItem, notification: RemoteMessage.Notification?) {
                // Fails the test if a listener is ever called off the main looper.
                assertSame(Looper.getMainLooper(), Looper.myLooper())
                handed.add(messageId)
            }
        })
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val app = context.getString(R.string.app_name)
        val url = "https://example.com/app"
        val ann = listOf("Ann", "Bo")
        // For each type that shows a system notification: the expected title and text, and the URL
        // a tap should open, if any. Type 4 takes its title and text from the title and message
        // parameters, and type 3 takes its text from the text parameter and opens updateUrl.
        class Shown(val type: Int, val names: List<String>?, val params: Map<String, String>?, val title: String, val text: String, val opens: String? = null)
        val shown = listOf(
                Shown(1, ann, null, app, "Ann and Bo asked for your contact details"),
                Shown(2, listOf("Cy"), null, app, "Cy shared contact details with you"),
                Shown(3, null, mapOf("text" to "Update now", "updateUrl" to url, "isMandatory" to "true"), app, "Update now", url),
                Shown(4, null, mapOf("title" to "Hi", "message" to "there"), "Hi", "there"),
                Shown(8, listOf("Di"), null, app, "Di joined"),
                Shown(9, ann, null, app, "We found matches for Ann and Bo"))
        var stored = 0
        for (expected in shown) {
            val type = expected.type
            // Dates of 1000 plus the type make each notice later than the one before; the newest
            // is expected as the first stored row.
            notice(type, expected.names, expected.params, userId = 7, date = 1000L + type)
            // The hand-off to listeners is deferred: straight after the push, the listener count
            // is unchanged, and it catches up only in the wait below.
            assertEquals(stored, handed.size)
            val row = DatabaseDao.getInstance(context).notifications.first()
            // The stored count rises by one per notice, and the new row is flagged new.
            assertEquals(listOf(++stored, type, true), listOf(DatabaseDao.getInstance(context).notifications.size, row.type, row.isNew))
            // Each type must be reported to the server exactly once.
            waitFor("report of $type") { server.notificationCount(session, type) == 1 }
            waitFor("listener for $type") { handed.size == stored }
            assertEquals(listOf(row.id, type), listOf(handed.last().id, handed.last().type))

            // The system notification's id equals the type, so a second notice of the same type
            // would replace the first.
            val shownNow: Notification = shadowOf(manager).getNotification(type)
            assertEquals(expected.title, shownNow.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
            assertEquals(expected.text, shownNow.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
            // From SDK 26 the channel holds the vibrate pattern (NotificationCompat drops the notification's own)
            assertArrayEquals(longArrayOf(50, 0, 50), manager.getNotificationChannel(shownNow.channelId).vibrationPattern)
            val tap = shadowOf(shownNow.contentIntent).savedIntent
            // Without a URL, a tap opens MainActivity; with one, it opens ACTION_VIEW on that URL.
            if (expected.opens == null) {
                assertEquals(MainActivity::class.java.name, tap.component!!.className)
            } else {
                assertEquals(listOf(Intent.ACTION_VIEW, expected.opens), listOf(tap.action, tap.dataString))
            }
        }

        // Types 5, 6, 7 and 10 are stored and reported but never shown; the system notification
        // count stays at six. Their dates are the current time, so the newest row is found by id.
        for (type in listOf(5, 6, 7, 10)) {
            notice(type, userId = 7)
            waitFor("report of $type") { server.notificationCount(session, type) == 1 }
            assertEquals(type, DatabaseDao.getInstance(context).notifications.maxByOrNull { it.id }!!.type)
        }
        assertEquals(shown.size, shadowOf(manager).allNotifications.size)

        // Four pushes that are not valid notices: a chat message, one with no command, one with no
        // content and one with cut-off JSON.
        push(mapOf("command" to "CHAT_MESSAGE", "content" to "{\"type\":1,\"names\":[\"Ann\"]}"))
        push(mapOf("text" to "hello"))
        push(mapOf("command" to "NOTIFICATION"))
        push(mapOf("command" to "NOTIFICATION", "content" to "{\"type\":1,"))
        // Runs the hand-offs that these pushes posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle()
        // Each of the four still adds a row and a listener call, but none shows a notification or
        // counts as another type 1 report.
        assertEquals(stored + 4, DatabaseDao.getInstance(context).notifications.size)
        assertEquals(stored + 4, handed.size)
        assertEquals(shown.size, shadowOf(manager).allNotifications.size)
        assertEquals(1, server.notificationCount(session, 1))
    }

    @Test
    fun homeBadgeShowsUnreadCountAndFollowsPushes() {
        // Cleared so that startApp opens as a returning user.
        prefs.firstTime = false
        // The first arrives signed out
        notice(1, listOf("Ann"))
        signIn(register("+447700900001", "Me"))
        notice(8, listOf("Bo"))
        val app = startApp()
        val badge = app.find<View>(R.id.vgNotificationBadge)
        waitFor("badge of 2") { badge.visibility == View.VISIBLE && app.top().view!!.text(R.id.txtNotification) == "2" }

        notice(2, listOf("Cy"))
        // A push updates the badge on the open home screen without reloading it.
        waitFor("badge of 3") { app.top().view!!.text(R.id.txtNotification) == "3" }
    }

    @Test
    fun notificationsScreenListsMarksReadRefreshesAndOpensProfiles() {
        signIn(register("+447700900001", "Me"))
        prefs.firstTime = false
        val ids = listOf("Ann" to "+447700900002", "Cy" to "+447700900003", "Di" to "+447700900004")
                .map { (name, phone) -> register(phone, name).id }
        val app = startApp()
        app.openNotifications()
        // With no notices, the status text shows in place of the list.
        assertEquals(View.VISIBLE, app.find<View>(R.id.txtStatus).visibility)
        app.supportFragmentManager.popBackStackImmediate()

        val now = System.currentTimeMillis()
        // These notices are two hours and one hour old; the list is newest first, so the older one
        // is at position 1.
        notice(1, listOf("Ann", "Bo"), userId = ids[0], date = now - 2 * 3600000)
        notice(2, listOf("Cy"), userId = ids[1], date = now - 3600000)
        waitFor("badge of 2") { app.top().view!!.text(R.id.txtNotification) == "2" }
        val list = app.openNotifications()
        assertEquals(View.GONE, app.find<View>(R.id.txtStatus).visibility)
        assertEquals(2, list.adapter!!.itemCount)
        val oldest = list.row(1)
        // The title joins names with a bare comma, while the description joins them with "and".
        assertEquals("Ann,Bo", oldest.text(R.id.txtTitle))
        assertEquals("Ann and Bo asked for your contact details", oldest.text(R.id.txtDescription))
        assertEquals("2 hours ago", oldest.text(R.id.txtDate))
        // Opening the list already leaves no unread notices.
        assertEquals(0, unread)

        notice(8, listOf("Di"), userId = ids[2], date = now)
        // A push that arrives while the list is open adds its row to it.
        waitFor("pushed row") { list.adapter!!.itemCount == 3 }
        assertEquals("Di joined", list.row(0).text(R.id.txtDescription))
        // Newest first: text (Di), image-user (Cy), image (Ann)
        for ((position, userId) in listOf(0 to ids[2], 1 to ids[1], 2 to ids[0])) {
            list.row(position).performClick()
            waitFor("profile of $userId") { app.top() is ProfileFragment }
            assertEquals(userId, app.top().arguments!!.getLong("userId"))
            app.supportFragmentManager.popBackStackImmediate()
            waitFor("notifications again") { app.top() is NotificationsFragment }
        }

        // Read on the next visit; home, open beneath, recounts as soon as the list is left
        app.supportFragmentManager.popBackStackImmediate()
        app.openNotifications()
        assertEquals(0, unread)
        app.supportFragmentManager.popBackStackImmediate()
        waitFor("badge gone") { app.find<View>(R.id.vgNotificationBadge).visibility == View.GONE }
    }

    @Test
    fun tokenRefreshIsStoredAndRegisteredWhenSignedIn() {
        val ids = FirebaseInstanceId.getInstance()
        // Signed out, the refreshed token is kept as current but marked unsent.
        ids.token = "token-1"
        Robolectric.buildService(FirebaseIdListenerService::class.java).create().get().onTokenRefresh()
        assertEquals("token-1", prefs.gcmCurrentToken)
        assertFalse(prefs.gcmTokenSent)

        val session = register("+447700900001", "Me").also { signIn(it) }.token
        // Signed in, the token reaches the server and is saved both as current and as gcmToken.
        ids.token = "token-2"
        Robolectric.buildService(FirebaseIdListenerService::class.java).create().get().onTokenRefresh()
        assertEquals("token-2", server.pushToken(session))
        assertTrue(prefs.gcmTokenSent)
        assertEquals(listOf("token-2", "token-2"), listOf(prefs.gcmCurrentToken, prefs.gcmToken))

        // With the server down, the new token is still stored as current, but it is marked unsent
        // and gcmToken is cleared.
        server.stop()
        ids.token = "token-3"
        Robolectric.buildService(FirebaseIdListenerService::class.java).create().get().onTokenRefresh()
        assertEquals("token-3", prefs.gcmCurrentToken)
        assertFalse(prefs.gcmTokenSent)
        assertNull(prefs.gcmToken)
    }
}
