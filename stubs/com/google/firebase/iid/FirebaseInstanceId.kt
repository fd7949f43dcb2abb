// Stand-in for Firebase Instance ID, which is not served here: no token service is reached, so the
// token stays null until the host (e.g. a test) sets one, and deleting the instance ID clears it.
package com.google.firebase.iid

import java.io.IOException

class FirebaseInstanceId private constructor() {

    @Volatile
    var token: String? = null

    @Throws(IOException::class)
    fun deleteInstanceId() {
        token = null
    }

    companion object {
        private val instance = FirebaseInstanceId()

        @JvmStatic
        fun getInstance(): FirebaseInstanceId = instance
    }
}
