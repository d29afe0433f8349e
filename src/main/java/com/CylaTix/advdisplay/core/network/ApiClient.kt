/*
 * Builds one OkHttpClient with a header-adding interceptor, then one Retrofit that uses it with
 * Gson conversion, so every call made through retrofit passes through the interceptor.
 */
package com.CylaTix.advdisplay.core.network

import com.CylaTix.advdisplay.core.data.network.ApiEndpoints
import com.CylaTix.advdisplay.core.storage.PreferencesManager
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Shared Retrofit instance on [ApiEndpoints.BASE_URL]. The stored token is read on every request
 * and sent as a Bearer token, so a sign-in or sign-out takes effect at once.
 */
class ApiClient(private val prefs: PreferencesManager) {

    private val httpClient = OkHttpClient.Builder()
        .addInterceptor { chain ->
            val request = chain.request().newBuilder().header("Accept", "application/json")
            val token = prefs.getString("token")
            // An absent or empty token sends no Authorization header at all, rather than an empty
            // Bearer value; the Accept header is set on every request regardless.
            if (!token.isNullOrEmpty()) request.header("Authorization", "Bearer $token")
            chain.proceed(request.build())
        }
        .build()

    val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(ApiEndpoints.BASE_URL)
        .client(httpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
}
