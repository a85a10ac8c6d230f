/*
 * Builds the shop's HTTP stack from one SessionManager. init must run before apiService or any
 * client is first used, because the base URL and the interceptor both read the lateinit field. The
 * shared OkHttp client adds a Bearer header from the session to each request. apiService is built
 * lazily on that client, using the shared Gson.
 */
package com.drarador.ir.network

import com.drarador.ir.R
import com.google.gson.Gson
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.security.SecureRandom
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.X509TrustManager

/**
 * The shop server's client. The base URL is the string resource base_url; the session's token
 * goes with every request.
 */
object RetrofitClient {
    private lateinit var sessionManager: SessionManager

    val gson: Gson = Gson()

    fun init(sessionManager: SessionManager) {
        this.sessionManager = sessionManager
    }

    /**
     * Built once, on first use. The token is read inside the interceptor for each request, so a
     * token saved or cleared after startup applies to the next call.
     */
    private val safeClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                val token = sessionManager.getAuthToken()
                // With no token saved, the request goes out unchanged, without an Authorization
                // header.
                val request = if (token == null) chain.request()
                else chain.request().newBuilder().header("Authorization", "Bearer $token").build()
                chain.proceed(request)
            }
            .build()
    }

    fun getSafeOkHttpClient(): OkHttpClient = safeClient

    /**
     * The same client, but it accepts any certificate and host name.
     */
    val unsafeOkHttpClient: OkHttpClient by lazy {
        val trustAll = object : X509TrustManager {
            override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {}
            override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {}
            override fun getAcceptedIssuers(): Array<X509Certificate> = arrayOf()
        }
        val ssl = SSLContext.getInstance("TLS").apply { init(null, arrayOf(trustAll), SecureRandom()) }
        safeClient.newBuilder()
            .sslSocketFactory(ssl.socketFactory, trustAll)
            .hostnameVerifier { _, _ -> true }
            .build()
    }

    val apiService: ApiService by lazy {
        Retrofit.Builder()
            .baseUrl(sessionManager.context.getString(R.string.base_url))
            .client(safeClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
            .create(ApiService::class.java)
    }
}
