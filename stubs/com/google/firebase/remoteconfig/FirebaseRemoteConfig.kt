// Stand-in for Firebase Remote Config, which is not served here: each value is read from the Java
// system property of the same key (e.g. -DbaseLiteUrl=http://127.0.0.1:PORT/), "" when unset.
package com.google.firebase.remoteconfig

class FirebaseRemoteConfig private constructor() {

    fun getString(key: String): String = System.getProperty(key, "")

    companion object {
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance
    }
}
