/*
 * On each token refresh, stores the new push token as current and marks it unsent. Only when a
 * non-empty session token exists does it try to register the token. The registered token and the
 * sent flag are set only on success; a refusal or any exception clears both.
 */
package com.dortazo.app.lite.firebase

import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.FirebaseInstanceIdService
import com.dortazo.app.lite.support.AppPreferences
import com.dortazo.app.lite.support.PhoneUtils
import com.dortazo.app.lite.support.SessionHelper

class FirebaseIdListenerService : FirebaseInstanceIdService() {
    private var settings: AppPreferences? = null

    override fun onTokenRefresh() {
        settings = AppPreferences(this)
        val refreshedToken = FirebaseInstanceId.getInstance().token
        val sessionKey = SessionHelper.getToken(this)

        settings!!.gcmCurrentToken = refreshedToken
        // Reset before registering, so a skipped registration leaves the new token marked unsent.
        settings!!.gcmTokenSent = false
        if (sessionKey != null && sessionKey.length != 0) {
            try {
                // A null refreshed token throws here and is handled like a failed registration.
                if (PhoneUtils.registerGcmToken(this, settings!!, refreshedToken!!)) {
                    settings!!.gcmTokenSent = true
                    settings!!.gcmToken = refreshedToken
                } else {
                    settings!!.gcmTokenSent = false
                    settings!!.gcmToken = null
                }
            } catch (e: Exception) {
                settings!!.gcmTokenSent = false
                settings!!.gcmToken = null
            }

        }
    }

    companion object {

        private val TAG = "MyFirebaseIIDService"
    }

}
