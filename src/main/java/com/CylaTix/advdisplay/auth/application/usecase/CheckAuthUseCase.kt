/*
 * Reports whether a stored token exists, without checking it further.
 */
package com.CylaTix.advdisplay.auth.application.usecase

import com.CylaTix.advdisplay.auth.domain.repository.AuthRepository
import com.CylaTix.advdisplay.core.application.usecase.BaseNoParamsUseCase

class CheckAuthUseCase(
    private val authRepository: AuthRepository
) : BaseNoParamsUseCase<Boolean>() {

    override suspend fun execute(params: Unit): Boolean {
        // A null or empty token gives false, while a whitespace-only token counts as present.
        return authRepository.getStoredToken()?.isNotEmpty() == true
    }
}
