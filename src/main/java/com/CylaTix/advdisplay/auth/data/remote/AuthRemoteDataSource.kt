package com.CylaTix.advdisplay.auth.data.remote

import com.CylaTix.advdisplay.auth.domain.model.AuthSession
import com.CylaTix.advdisplay.core.domain.model.Result

/**
 * Remote auth data source contract:
 * keycode + deviceId -> token.
 */
interface AuthRemoteDataSource {
    suspend fun login(keycode: String, deviceId: String): Result<AuthSession>
    /**
     * AuthRemoteDataSourceImpl returns Success here even when the server call fails.
     */
    suspend fun logout(): Result<Unit>
}
