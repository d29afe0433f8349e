/*
 * Checks login inputs, then asks the repository to log in and returns the session.
 */
package com.CylaTix.advdisplay.auth.application.usecase

import com.CylaTix.advdisplay.auth.application.model.params.LoginParams
import com.CylaTix.advdisplay.auth.domain.model.AuthSession
import com.CylaTix.advdisplay.auth.domain.repository.AuthRepository
import com.CylaTix.advdisplay.core.application.usecase.BaseUseCase

class LoginUseCase(
    private val authRepository: AuthRepository
) : BaseUseCase<LoginParams, AuthSession>() {

    override suspend fun execute(params: LoginParams): AuthSession {
        // Both checks run before the repository is called, and a blank value such as "  " throws
        // IllegalArgumentException with the given message.
        require(params.keycode.isNotBlank()) { "Keycode cannot be empty" }
        require(params.deviceId.isNotBlank()) { "Device ID cannot be empty" }

        return getResultOrThrow(authRepository.login(params.keycode, params.deviceId))
    }
}
