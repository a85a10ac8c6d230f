/*
 * Application class that creates the shared session manager at startup, hands it to the Retrofit
 * client, and supplies the app-wide image loader.
 */
package com.drarador.ir

import android.app.Application
import coil.ImageLoader
import coil.ImageLoaderFactory
import com.drarador.ir.network.RetrofitClient
import com.drarador.ir.network.SessionManager

class MyApplication : Application(), ImageLoaderFactory {

    companion object {
        lateinit var sessionManager: SessionManager
            private set
    }

    override fun onCreate() {
        super.onCreate()
        // The field is lateinit, so reading it before onCreate assigns it throws; the same
        // instance is then passed to RetrofitClient.init.
        sessionManager = SessionManager(this)
        RetrofitClient.init(sessionManager)
    }

    /**
     * Image loading uses the OkHttp client supplied by [RetrofitClient].
     */
    override fun newImageLoader(): ImageLoader =
        ImageLoader.Builder(this)
            .okHttpClient { RetrofitClient.getSafeOkHttpClient() }
            .build()
}
