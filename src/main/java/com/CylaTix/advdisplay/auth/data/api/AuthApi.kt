/*
 * Declares the two POST endpoints the auth data source calls. Each returns the raw Retrofit
 * Response, so callers check the status code and error body themselves.
 */
package com.CylaTix.advdisplay.auth.data.api

import com.CylaTix.advdisplay.auth.data.dto.request.LoginRequest
import com.CylaTix.advdisplay.auth.data.dto.response.LoginResponse
import com.CylaTix.advdisplay.auth.data.dto.response.LogoutResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Retrofit interface for auth-related HTTP requests.
 */
interface AuthApi {

    /**
     * Sends the keycode and deviceId as a JSON body.
     */
    @POST("api/login")
    suspend fun login(
        @Body request: LoginRequest
    ): Response<LoginResponse>

    @POST("api/logout")
    suspend fun logout(): Response<LogoutResponse>
}
