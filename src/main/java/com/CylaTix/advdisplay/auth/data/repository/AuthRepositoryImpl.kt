/*
 * Wraps the remote login and logout calls and keeps the resulting session in preferences under the
 * keys token, codes and deviceId, so later reads of the stored token come from local storage
 * rather than the network.
 */
package com.CylaTix.advdisplay.auth.data.repository

import com.CylaTix.advdisplay.auth.data.remote.AuthRemoteDataSource
import com.CylaTix.advdisplay.auth.domain.model.AuthSession
import com.CylaTix.advdisplay.auth.domain.repository.AuthRepository
import com.CylaTix.advdisplay.core.domain.model.Result
import com.CylaTix.advdisplay.core.storage.PreferencesManager

/**
 * Implementa [AuthRepository]. Persiste los datos de sesión usando
 * [PreferencesManager].
 */
class AuthRepositoryImpl(
    private val remoteDataSource: AuthRemoteDataSource,
    private val prefs: PreferencesManager
) : AuthRepository {

    /**
     * Only a Result.Success writes to preferences; any other result is returned as is and leaves
     * the stored session untouched.
     */
    override suspend fun login(keycode: String, deviceId: String): Result<AuthSession> {
        val result = remoteDataSource.login(keycode, deviceId)
        if (result is Result.Success) {
            prefs.putString("token", result.data.token)
            prefs.putString("codes", result.data.keycode)
            prefs.putString("deviceId", result.data.deviceId)
        }
        return result
    }

    override suspend fun logout(): Result<Unit> {
        // The remote result is ignored, so local data is cleared and Success is returned even when
        // the server call fails.
        remoteDataSource.logout()
        clearSession()
        return Result.Success(Unit)
    }

    override suspend fun getStoredToken(): String? =
        prefs.getString("token")

    override suspend fun clearSession() {
        prefs.remove("token")
        prefs.remove("codes")
        prefs.remove("deviceId")
    }
}
