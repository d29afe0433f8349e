/*
 * Logs the user out through the auth repository and returns nothing.
 */
package com.CylaTix.advdisplay.display.application.usecase

import com.CylaTix.advdisplay.auth.domain.repository.AuthRepository
import com.CylaTix.advdisplay.core.application.usecase.BaseNoParamsUseCase

class PerformLogoutUseCase(private val authRepository: AuthRepository) :
        BaseNoParamsUseCase<Unit>() {
    override suspend fun execute(params: Unit) {
        // Unlike session clearing, the logout result is passed through getResultOrThrow.
        getResultOrThrow(authRepository.logout())
    }
}
