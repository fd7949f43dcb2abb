/*
 * Overwrites the Host header of every request with a fixed host name, leaving method, body and URL
 * unchanged.
 */
package com.dortazo.app.lite.http.interceptor

import okhttp3.Interceptor
import okhttp3.Response

class HostInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {

        val request = chain.request()
        val builder = request.newBuilder()

        builder.header("Host", "cdn.app.example").method(request.method(), request.body())
        return chain.proceed(builder.build())
    }
}
