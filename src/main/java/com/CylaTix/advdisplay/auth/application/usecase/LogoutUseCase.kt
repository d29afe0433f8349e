/*
 * Logs out through the repository, returning nothing to the caller.
 */
package com.CylaTix.advdisplay.auth.application.usecase

import com.CylaTix.advdisplay.auth.domain.repository.AuthRepository
import com.CylaTix.advdisplay.core.application.usecase.BaseNoParamsUseCase

class LogoutUseCase(
    private val authRepository: AuthRepository
) : BaseNoParamsUseCase<Unit>() {

    override suspend fun execute(params: Unit) {
        // The repository's result goes through getResultOrThrow only for its effect, so execute
        // returns Unit.
        getResultOrThrow(authRepository.logout())
    }
}
