/*
 * Declares the Retrofit GET endpoint that fetches the latest APK version and download location.
 */
package com.CylaTix.advdisplay.update.data.api

import com.CylaTix.advdisplay.update.data.dto.response.ApkResponse
import retrofit2.Response
import retrofit2.http.GET

interface UpdateApi {

    @GET("api/get-apk")
    suspend fun getLatestApk(): Response<ApkResponse>
}
