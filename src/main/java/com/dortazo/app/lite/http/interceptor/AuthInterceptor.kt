/*
 * Adds an auth token, an OS header and any extra caller-supplied headers to each outgoing OkHttp
 * request, then passes it down the chain. When the reply is 401 and a MainActivity instance
 * exists, it clears the stored session through PhoneUtils and posts LogoutRunnable to the UI
 * thread to show the initial fragment, since the interceptor may run off the main thread. The
 * response itself is always returned unchanged.
 */
package com.dortazo.app.lite.http.interceptor

import android.content.Context
import android.util.Log
import com.dortazo.app.lite.MainActivity
import com.dortazo.app.lite.support.PhoneUtils
import okhttp3.Interceptor
import okhttp3.Response

class AuthInterceptor(private val context: Context, private val authToken: String?, private val headers: Map<String, String>?) : Interceptor {

    companion object {
        private const val osType = 0
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder = request.newBuilder()
        authToken?.let {
            // header() replaces any existing header with the same name, so a caller's own auth
            // value is overwritten.
            builder.header("auth", it)
        }
        builder.header("OS", osType.toString())
        headers?.let {
            if (it.isNotEmpty()) {
                // These are applied after auth and OS, so an entry with the same name replaces
                // those values.
                it.keys.forEach { value ->
                    builder.header(value, it[value])
                }
            }
        }
        builder.method(request.method(), request.body())

        val response = chain.proceed(builder.build())

        // Unauthorized: drop the stored session and send the user back to the start screen
        if (response.code() == 401) {
            Log.d("Http", "401 returned when going to url: ${request.url()} Headers:${request.headers()}")
            // With no activity instance the session is left intact and the 401 just passes
            // through.
            if (MainActivity.instance != null) {
                PhoneUtils.resetSession(context)
                MainActivity.instance?.runOnUiThread(LogoutRunnable)
            }
        }

        return response
    }

    /**
     * A single shared object, so no new Runnable is allocated on each 401.
     */
    private object LogoutRunnable : Runnable {
        override fun run() {
            MainActivity.instance?.showInitialFragment()
        }
    }
}
