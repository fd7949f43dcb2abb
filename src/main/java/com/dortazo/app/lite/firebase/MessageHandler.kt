/*
 * Callback that receives a parsed notification item together with its optional visible
 * notification part.
 */
package com.dortazo.app.lite.firebase

import com.google.firebase.messaging.RemoteMessage
import com.dortazo.app.lite.database.model.NotificationItem

interface MessageHandler {
    fun onMessage (item: NotificationItem, notification: RemoteMessage.Notification?)
}
