/*
 * Turns the Retrofit auth calls into Result values. Login builds an AuthSession from a successful
 * response that carries a non-empty token, and maps empty bodies, missing tokens, HTTP errors and
 * exceptions to AppError variants. Logout reports success whatever the server or network does.
 * Both methods rethrow cancellation so coroutine cancellation still propagates.
 */
package com.CylaTix.advdisplay.auth.data.remote

import com.CylaTix.advdisplay.auth.data.api.AuthApi
import com.CylaTix.advdisplay.auth.data.dto.request.LoginRequest
import com.CylaTix.advdisplay.auth.data.dto.response.ErrorResponse
import com.CylaTix.advdisplay.auth.domain.model.AuthSession
import com.CylaTix.advdisplay.core.domain.model.AppError
import com.CylaTix.advdisplay.core.domain.model.Result
import com.google.gson.Gson
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.CancellationException

/**
 * Auth remote data source implementation.
 * keycode + deviceId -> token.
 */
class AuthRemoteDataSourceImpl(
    private val authApi: AuthApi
) : AuthRemoteDataSource {

    override suspend fun login(
        keycode: String,
        deviceId: String
    ): Result<AuthSession> {
        return try {
            val response = authApi.login(LoginRequest(keycode, deviceId))
            
            if (response.isSuccessful) {
                // A 2xx response with no body is treated as a server error rather than an auth
                // failure.
                val body = response.body()
                    ?: return Result.Error(AppError.ServerError("Empty response body"))
                
                val token = body.token
                // A success status with a null or empty token means the keycode was refused, so
                // the body's message becomes an Unauthorized error.
                if (token.isNullOrEmpty()) {
                    return Result.Error(AppError.Unauthorized(body.message))
                }
                
                Result.Success(
                    AuthSession(
                        token = token,
                        keycode = keycode,
                        deviceId = deviceId
                    )
                )
            } else {
                // Parse error message from body
                val errorMessage = try {
                    val errorJson = response.errorBody()?.string()
                    // If the error body is missing, is not valid JSON or has no message, the
                    // result is null and the status-code text below is used. For example, a 404
                    // with an HTML body yields "Device not found".
                    errorJson?.let { Gson().fromJson(it, ErrorResponse::class.java)?.message }
                } catch (e: Exception) { null }
                
                val fallbackMessage = when (response.code()) {
                    401 -> "Invalid keycode or device not recognized"
                    404 -> "Device not found"
                    422 -> "Invalid input"
                    else -> "Login failed (${response.code()})"
                }
                
                // Every non-2xx status, including server errors such as 500, is reported as
                // Unauthorized.
                Result.Error(AppError.Unauthorized(errorMessage ?: fallbackMessage))
            }
        } catch (e: UnknownHostException) {
            Result.Error(AppError.NoInternet())
        } catch (e: SocketTimeoutException) {
            Result.Error(AppError.Timeout())
        } catch (e: CancellationException) {
            // This must come before the generic Exception catch; otherwise cancellation would be
            // swallowed into a NetworkError.
            throw e
        } catch (e: Exception) {
            Result.Error(AppError.NetworkError(e.message ?: "Login failed"))
        }
    }

    override suspend fun logout(): Result<Unit> {
        return try {
            val response = authApi.logout()
            if (response.isSuccessful) {
                Result.Success(Unit)
            } else {
                // Even on error, treat as logged out
                Result.Success(Unit)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // On network error during logout, still succeed locally
            Result.Success(Unit)
        }
    }
}
