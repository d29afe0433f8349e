/*
 * Calls DisplayApi once and maps either the HTTP outcome or a thrown exception into a Result, so
 * callers branch on AppError types instead of catching network exceptions.
 */
package com.CylaTix.advdisplay.display.data.remote

import com.CylaTix.advdisplay.core.domain.model.AppError
import com.CylaTix.advdisplay.core.domain.model.Result
import com.CylaTix.advdisplay.display.data.api.DisplayApi
import com.CylaTix.advdisplay.display.domain.model.DisplayContent
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.CancellationException

class DisplayRemoteDataSourceImpl(
    private val displayApi: DisplayApi
) : DisplayRemoteDataSource {
    override suspend fun fetchDisplay(): Result<DisplayContent> {
        return try {
            val response = displayApi.getDisplay()
            if (response.isSuccessful) {
                // A 2xx reply with a null body is still reported as ServerError rather than
                // Success.
                val html = response.body()?.string()
                if (html != null) {
                    Result.Success(DisplayContent(html, false))
                } else {
                    Result.Error(AppError.ServerError("Empty response"))
                }
            } else if (response.code() == 401) {
                Result.Error(AppError.Unauthorized("Session expired"))
            } else {
                Result.Error(AppError.ServerError("Server error (${response.code()})"))
            }
        } catch (e: UnknownHostException) {
            Result.Error(AppError.NoInternet())
        } catch (e: SocketTimeoutException) {
            Result.Error(AppError.Timeout())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.Error(AppError.NetworkError(e.message ?: "Failed to load display"))
        }
    }
}
