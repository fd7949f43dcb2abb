/*
 * Receives push messages and acts only on those whose data holds both a command entry and a
 * content entry. Chat commands are recognised but ignored. A notification command parses the
 * content as JSON and passes the result, with the raw data and any visible notification part, to a
 * dispatcher. Every other command falls through without effect.
 */
package com.dortazo.app.lite.firebase

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.dortazo.app.lite.contacts.NotificationContent
import com.dortazo.app.lite.firebase.notification.NotificationDispatcher

class FirebaseListenerService : FirebaseMessagingService() {
    private val chatMessageType = "CHAT_MESSAGE"
    private val chatDeliveredType = "CHAT_MESSAGE_DELIVERED"
    private val chatSeenType = "CHAT_MESSAGE_SEEN"
    private val chatTypingType = "CHAT_MESSAGE_TYPING"
    private val notificationType = "NOTIFICATION"
    private val backgroundType = "BACKGROUND"
    private val logoutType = "LOGOUT"

    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        super.onMessageReceived(remoteMessage)

        val data = remoteMessage!!.data
        if (!data.containsKey("command") || !data.containsKey("content")) {
            return
        }

        val remoteNotification = remoteMessage.notification
        val gson = Gson()

        val type = data["command"]
        val content = data["content"]
        // Matching is exact and case-sensitive, so "notification" reaches no branch.
        when (type) {
            chatMessageType, chatDeliveredType, chatSeenType, chatTypingType -> {
                // chat commands are not handled here
            }
            notificationType -> {
                // Malformed or null content is dropped like an unknown command.
                val notification = try { gson.fromJson(content, NotificationContent::class.java) } catch (e: JsonParseException) { null } ?: return
                // A new dispatcher is built for each message on the application context.
                NotificationDispatcher(applicationContext).dispatch(notification, data, remoteNotification)
            }
        }

    }
}
