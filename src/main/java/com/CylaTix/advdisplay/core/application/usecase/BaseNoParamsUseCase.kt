/*
 * Lets a use case with no input be called as useCase(), passing Unit.
 */
package com.CylaTix.advdisplay.core.application.usecase

import com.CylaTix.advdisplay.core.domain.model.Result

abstract class BaseNoParamsUseCase<R> : BaseUseCase<Unit, R>() {
    suspend operator fun invoke(): Result<R> = invoke(Unit)
}
