// Stand-in for Crashlytics, which is not served here: a logged exception goes to the Android log.
package com.crashlytics.android

import android.util.Log

class Crashlytics {

    companion object {
        private const val TAG = "Crashlytics"

        @JvmStatic
        fun logException(throwable: Throwable) {
            Log.e(TAG, "Logged exception", throwable)
        }
    }
}
