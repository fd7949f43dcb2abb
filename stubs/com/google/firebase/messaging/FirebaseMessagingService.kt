// Stand-in for Firebase Cloud Messaging's service, which is not served here: a plain Service whose
// onMessageReceived the host calls to deliver a push message.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class FirebaseMessagingService : Service() {

    open fun onMessageReceived(remoteMessage: RemoteMessage?) {
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
