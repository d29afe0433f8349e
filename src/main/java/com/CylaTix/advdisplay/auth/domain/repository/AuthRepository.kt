/*
 * Declares suspending login, logout, token lookup and session clearing; login and logout report
 * their outcome as a Result.
 */
package com.CylaTix.advdisplay.auth.domain.repository

import com.CylaTix.advdisplay.auth.domain.model.AuthSession
import com.CylaTix.advdisplay.core.domain.model.Result

interface AuthRepository {
    suspend fun login(keycode: String, deviceId: String): Result<AuthSession>
    suspend fun logout(): Result<Unit>
    suspend fun getStoredToken(): String?
    suspend fun clearSession()
}
