/*
 * Builds Retrofit service proxies against a base URL read from Firebase Remote Config. The
 * constructor makes sure Firebase is initialized, reads the URL and prepares one Retrofit builder.
 * Each createService call builds a fresh OkHttp client with 20-second timeouts and header and auth
 * interceptors, attaches it to that shared builder and creates the proxy. Because the builder is
 * reused, a callback executor set in one call stays in place for later calls on the same
 * ApiClient.
 */
package com.dortazo.app.lite.http

import android.content.Context
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.dortazo.app.lite.http.interceptor.AuthInterceptor
import com.dortazo.app.lite.http.interceptor.HeadersInterceptor
import com.dortazo.app.lite.http.interceptor.HostInterceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

class ApiClient(private val context: Context) {

    private var baseUrl: String?
    private var retrofitBuilder: Retrofit.Builder?
    private var loggingEnabled: Boolean = false

    init {
        // Initializing only when no app exists avoids creating the default app twice, which
        // Firebase rejects.
        if (com.google.firebase.FirebaseApp.getApps(context).isEmpty()) {
            com.google.firebase.FirebaseApp.initializeApp(context)
        }
        // The value must parse as an HTTP(S) URL, or Retrofit throws while this constructor runs.
        baseUrl = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getString("baseLiteUrl")

        retrofitBuilder = Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.IDENTITY).create()))
    }

    @JvmOverloads
    fun <S> createService(serviceClass: Class<S>, authToken: String? = null, headers: Map<String, String>? = null, executor: Executor? = null): S {
        val httpClient = OkHttpClient().newBuilder()
        httpClient.connectTimeout(20, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).writeTimeout(20, TimeUnit.SECONDS)
        if (loggingEnabled) httpClient.addNetworkInterceptor(HostInterceptor())
        httpClient.addInterceptor(HeadersInterceptor(context))
        // Application interceptors run in the order added, so the header interceptor sees each
        // request before the auth interceptor.
        httpClient.addInterceptor(AuthInterceptor(context, authToken, headers))

        if (executor != null) retrofitBuilder!!.callbackExecutor(executor)

        val restAdapter = retrofitBuilder!!.client(httpClient.build()).build()

        return restAdapter.create(serviceClass)
    }
}
