// Stand-in for Firebase's token refresh service, which is not served here: a plain Service whose
// onTokenRefresh the host calls when it hands the app a new token.
package com.google.firebase.iid

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class FirebaseInstanceIdService : Service() {

    open fun onTokenRefresh() {
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
