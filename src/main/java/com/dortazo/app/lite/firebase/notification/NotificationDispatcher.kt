/*
 * Stores an incoming push notification in the local database, reports its type to the server,
 * hands a copy to in-app listeners on the main thread and posts one system notification chosen by
 * the type code. dispatch drives the whole path. The insert comes first so its row id can go on
 * the listener copy. The server report is enqueued and not awaited, and each show helper only
 * builds a title, text and tap intent before calling show. A type that matches no branch, such as
 * requestType, is stored and forwarded but posts nothing.
 */
package com.dortazo.app.lite.firebase.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.support.v4.app.NotificationCompat
import android.text.Html
import com.google.firebase.messaging.RemoteMessage
import com.dortazo.app.lite.MainActivity
import com.dortazo.app.lite.R
import com.dortazo.app.lite.database.DatabaseDao
import com.dortazo.app.lite.database.model.NotificationItem
import com.dortazo.app.lite.contacts.NotificationContent
import com.dortazo.app.lite.firebase.ListenerRegistry
import com.dortazo.app.lite.http.ApiClient
import com.dortazo.app.lite.http.ApiService
import com.dortazo.app.lite.http.StatusResponse
import com.dortazo.app.lite.support.PhoneUtils
import com.dortazo.app.lite.support.SessionHelper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NotificationDispatcher(private val context: Context) {

    fun dispatch(notification: NotificationContent, data: Map<String, String>, message: RemoteMessage.Notification?) {

        val dao = DatabaseDao.getInstance(context)
        // The returned row id is kept so listeners get an item that matches the stored record.
        val historyId = dao.insertNotification(
                notification.type,
                notification.date,
                notification.userId,
                notification.names?.toList(),
                notification.others,
                notification.parameters,
                true)

        // toList copies the registry, so the loop below works on the listeners present at this
        // moment even if the registry changes later.
        var listeners = ListenerRegistry.listeners.toList()

        // The request runs on Retrofit's background thread; dispatch carries on at once without
        // its result.
        sendNotificationUpdate(notification.type)

        if (listeners != null && !listeners.isEmpty()) {
            // Hand the stored notification to every registered listener on the main thread
            val dbNotification = NotificationItem(context)
            dbNotification.id = historyId
            dbNotification.type = notification.type
            dbNotification.date = notification.date
            // This throws if the content has no userId. By then the row is already stored, but no
            // listener or system notification is reached.
            dbNotification.userId = notification.userId!!
            // Names are stored flat, e.g. ["x", "y"] becomes "x,y"; a null list leaves names null.
            dbNotification.names = notification.names?.joinToString(",")
            dbNotification.others = notification.others
            dbNotification.parameters = notification.parameters


            for (listener in listeners) {
                // Each listener gets its own posted task, but all of them share the one
                // NotificationItem instance.
                Handler(Looper.getMainLooper()).post({ listener?.onMessage(dbNotification, message) })
            }
        }

        val type = notification.type
        // Every branch except the update and message ones needs names to be non-null, or the !!
        // throws.
        if (type == imageType) {
            val params = notification.parameters
            val image = if (params != null && params.containsKey("image")) params["image"]!! else ""
            showImage(type.toLong(), PhoneUtils.formatNameList(context, notification.names!!.toList(), notification.others, true), image)
        } else if (type == imageUserType) {
            val params = notification.parameters
            val image = if (params != null && params.containsKey("image")) params["image"]!! else ""
            showUserImageNotification(type.toLong(), notification.userId!!, PhoneUtils.formatNameList(context, notification.names!!.toList(), notification.others, true), image)
        } else if (type == updateType) {
            val params = notification.parameters
            // An update or message that has no parameters posts nothing.
            params?.let {
                val text = if (it.containsKey("text")) it["text"]!! else ""
                val updateUrl = if (it.containsKey("updateUrl")) it["updateUrl"]!! else ""
                // toBoolean gives true only for "true" in any letter case; any other value, e.g.
                // "1", gives false.
                val isMandatory = if (it.containsKey("isMandatory")) it["isMandatory"]!!.toBoolean() else false
                showUpdateDialog(text, updateUrl, isMandatory)
            }
        } else if (type == messageType) {
            val params = notification.parameters
            params?.let {
                val title = if (it.containsKey("title")) it["title"]!! else ""
                val message = if (it.containsKey("message")) it["message"]!! else ""
                showMessage(notification.type, title, message)
            }
        } else if (type == textType) {
            val params = notification.parameters
            // Unlike the other branches, a missing key gives null here rather than an empty
            // string, and an empty map also gives null.
            val image = if (params != null && params.isNotEmpty()) params["image"] else null
            showImageNotification(notification.type.toLong(), notification.userId!!, PhoneUtils.formatNameList(context, notification.names!!.toList(), notification.others, true), image)
        } else if (type == imageCountType) {
            val params = notification.parameters
            val image = if (params != null && params.containsKey("image")) params["image"]!! else ""
            // The count of raw names, not the formatted string, picks the singular or plural text
            // in showCountNotification.
            showCountNotification(type.toLong(), notification.userId!!, notification.names!!.size, PhoneUtils.formatNameList(context, notification.names!!.toList(), notification.others, true), image)
        }
    }

    /**
     * Reports the received type to the server with the saved session token. Both callbacks are
     * empty, so success and failure have no effect here.
     */
    private fun sendNotificationUpdate(type: Int) {
        val token: String? = SessionHelper.getToken(context)
        val apiClient = ApiClient(context)
        val service = apiClient.createService<ApiService>(ApiService::class.java, token)
        service.updateNotifications(type).enqueue(object : Callback<StatusResponse> {
            override fun onResponse(call: Call<StatusResponse>, response: Response<StatusResponse>) {
            }

            override fun onFailure(call: Call<StatusResponse>, t: Throwable) {
            }
        })
    }

    private fun showUpdateDialog(text: String, updateUrl: String, isMandatory: Boolean) {
        // Tapping opens updateUrl with ACTION_VIEW, so the system picks the app that handles that
        // URL.
        show(updateType, context.getString(R.string.app_name), text, Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl)))
    }

    private fun showMessage(type: Int, title: String, message: String) {
        // Unlike the other helpers, the title comes from the payload rather than the app name.
        show(type, title, message, Intent(context, MainActivity::class.java))
    }

    private fun showImage(type: Long, names: String, image: String) {
        show(type.toInt(), context.getString(R.string.app_name), String.format(context.getString(R.string.nContactRequest), names), Intent(context, MainActivity::class.java))
    }

    private fun showUserImageNotification(type: Long, userId: Long, names: String, image: String) {
        show(type.toInt(), context.getString(R.string.app_name), String.format(context.getString(R.string.nContactRequestApproved), names), Intent(context, MainActivity::class.java))
    }

    private fun showImageNotification(type: Long, userId: Long, names: String, image: String?) {
        show(type.toInt(), context.getString(R.string.app_name), String.format(context.getString(R.string.nUserJoined), names), Intent(context, MainActivity::class.java))
    }

    private fun showCountNotification(type: Long, userId: Long, count: Int, names: String, image: String) {
        // A count above 1 picks the plural string and 1 or 0 picks the singular; e.g. three names
        // give nFoundMatchesFor.
        val raw = context.getString(if (count > 1) R.string.nFoundMatchesFor else R.string.nFoundMatchFor)
        show(type.toInt(), context.getString(R.string.app_name), String.format(raw, names), Intent(context, MainActivity::class.java))
    }

    /**
     * One system notification a type, replacing the last of that type; the text may hold <b> names.
     */
    private fun show(id: Int, title: String, text: String, intent: Intent) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from Android O. The channel is created on every call, and creating
        // an existing id again keeps the settings the user already has.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT)
            channel.enableVibration(true)
            channel.vibrationPattern = vibratePattern
            manager.createNotificationChannel(channel)
        }
        // FLAG_IMMUTABLE exists only from M. Because the request code is the notification id, each
        // type keeps one pending intent, and FLAG_UPDATE_CURRENT overwrites its extras.
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0)
        val notification = NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_launcher_foreground)
                .setContentTitle(title)
                .setContentText(Html.fromHtml(text))
                .setVibrate(vibratePattern)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id, intent, flags))
                .build()
        manager.notify(id, notification)
    }

    /**
     * Type codes matched against NotificationContent.type in dispatch. The public ones can be read
     * elsewhere but only assigned here.
     */
    companion object {
        var imageType: Int = 1
            private set

        var imageUserType: Int = 2
            private set

        var updateType: Int = 3
            private set

        var messageType: Int = 4
            private set

        var requestType: Int = 5
            private set

        private const val syncType = 6

        private const val cancelType = 7

        var textType: Int = 8
            private set

        var imageCountType: Int = 9
            private set

        private const val badgeType = 10

        /**
         * Shared by the channel, which applies it from O, and by the builder, which applies it on
         * older versions.
         */
        private val vibratePattern = longArrayOf(50, 0, 50)

        /**
         * One channel id serves every type, so all of these notifications share one set of user
         * channel settings.
         */
        private const val channelId = "notifications"
    }
}
