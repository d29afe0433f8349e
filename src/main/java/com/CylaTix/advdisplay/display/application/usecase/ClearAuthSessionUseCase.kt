/*
 * Clears the stored auth session through the repository; takes no parameters and returns nothing.
 */
package com.CylaTix.advdisplay.display.application.usecase

import com.CylaTix.advdisplay.auth.domain.repository.AuthRepository
import com.CylaTix.advdisplay.core.application.usecase.BaseNoParamsUseCase

class ClearAuthSessionUseCase(private val authRepository: AuthRepository) :
        BaseNoParamsUseCase<Unit>() {
    override suspend fun execute(params: Unit) {
        // The return value, if any, goes unchecked.
        authRepository.clearSession()
    }
}
