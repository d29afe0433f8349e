package com.CylaTix.advdisplay.display.data.api

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET

/** Retrofit API interface for display content operations */
interface DisplayApi {

    /** Get display content from server */
    @GET("api/display") suspend fun getDisplay(): Response<ResponseBody>
}
