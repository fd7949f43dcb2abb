// Stand-in for Firebase's app registry, which is not served here: it only records that the app
// was initialised, so callers that initialise once see it done.
package com.google.firebase

import android.content.Context

class FirebaseApp private constructor() {

    companion object {
        private val apps = ArrayList<FirebaseApp>()

        @JvmStatic
        fun getApps(context: Context): List<FirebaseApp> = synchronized(apps) { ArrayList(apps) }

        @JvmStatic
        fun initializeApp(context: Context): FirebaseApp? {
            val app = FirebaseApp()
            synchronized(apps) { apps.add(app) }
            return app
        }
    }
}
