package com.yk.clear.faster.api

import app.util.CookieHolder
import com.yk.clear.faster.R
import com.yk.clear.faster.app.MyCKSApplication
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Type 4 talks to the ring content server, any other type to the app's config/feedback server;
 * both base URLs are string resources.
 */
class CKSRetrofitClient(type: Int) {

    val service: ApiCKService

    init {
        val baseUrl = MyCKSApplication.CONTEXT.getString(
            if (type == 4) R.string.ring_base_url else R.string.api_base_url
        )
        val client = OkHttpClient.Builder()
            .cookieJar(CookieHolder.cookieJar)
            .build()
        service = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiCKService::class.java)
    }
}
