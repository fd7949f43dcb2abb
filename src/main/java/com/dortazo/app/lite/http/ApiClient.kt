package com.dortazo.app.lite.http

import android.content.Context
import b.x
import com.google.a.d_2
import com.google.a.g
import com.dortazo.app.lite.http.interceptor.AuthInterceptor
import com.dortazo.app.lite.http.interceptor.HeadersInterceptor
import com.dortazo.app.lite.http.interceptor.HostInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

class ApiClient(private val context: Context) {

    private var baseUrl: String?
    private var retrofitBuilder: Retrofit.Builder?
    private var loggingEnabled: Boolean = false

    init {
        if (com.google.firebase.a_2.a(context).isEmpty()) {
            com.google.firebase.a_2.b(context)
        }
        // Retrofit's baseUrl rejects a null or malformed value, so construction throws if the
        // "baseLiteUrl" lookup yields none.
        baseUrl = com.google.firebase.e.a_2.a().a("baseLiteUrl")

        retrofitBuilder = Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(g().a(d_2.IDENTITY).a()))
    }

    /**
     * Each call builds a new client. The builder is shared, so an executor passed once stays on
     * this ApiClient for later services.
     */
    @JvmOverloads
    fun <S> createService(serviceClass: Class<S>, authToken: String? = null, headers: Map<String, String>? = null, executor: Executor? = null): S {
        val httpClient = x().y()
        httpClient.b(20, TimeUnit.SECONDS).c(20, TimeUnit.SECONDS).a(20, TimeUnit.SECONDS)
        if (loggingEnabled) httpClient.b(HostInterceptor())
        // Interceptors run in the order added, so HeadersInterceptor runs before AuthInterceptor.
        httpClient.a(HeadersInterceptor(context))
        httpClient.a(AuthInterceptor(context, authToken, headers))

        if (executor != null) retrofitBuilder!!.callbackExecutor(executor)

        val restAdapter = retrofitBuilder!!.client(httpClient.a()).build()

        return restAdapter.create(serviceClass)
    }
}
