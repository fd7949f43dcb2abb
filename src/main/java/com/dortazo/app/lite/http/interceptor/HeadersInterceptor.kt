/*
 * Adds language, app version name, version code, OS and client type headers to every request. The
 * first three are read only on the first intercepted request and cached in companion fields shared
 * by all instances, so a locale or version change is not picked up until the process restarts.
 */
package com.dortazo.app.lite.http.interceptor

import android.content.Context
import com.dortazo.app.lite.support.PhoneUtils
import okhttp3.Interceptor
import okhttp3.Response
import java.util.Locale

class HeadersInterceptor(private val context: Context) : Interceptor {

    companion object {
        private var language: String? = null
        private var version: String? = null
        private var versionCode: Int? = null
        private const val osType = 0
        private const val clientType = 1
    }

    override fun intercept(chain: Interceptor.Chain): Response {

        if (language == null) {
            language = Locale.getDefault().language
        }
        if (version == null) {
            version = PhoneUtils.getAppVersionName(context)
        }
        if (versionCode == null) {
            versionCode = PhoneUtils.getAppVersionCode(context)
        }

        val request = chain.request()
        val builder = request.newBuilder()

        // Each header() call replaces any existing value with that name.
        builder.header("language", language).header("version", version).header("versionCode", versionCode.toString()).header("os", osType.toString()).header("type", clientType.toString()).method(request.method(), request.body())
        return chain.proceed(builder.build())
    }
}
