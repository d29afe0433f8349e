/*
 * Loads the current display content from the repository and returns the whole DisplayContent to
 * the caller.
 */
package com.CylaTix.advdisplay.display.application.usecase

import com.CylaTix.advdisplay.core.application.usecase.BaseNoParamsUseCase
import com.CylaTix.advdisplay.display.domain.model.DisplayContent
import com.CylaTix.advdisplay.display.domain.repository.DisplayRepository

class LoadDisplayUseCase(private val displayRepository: DisplayRepository) :
        BaseNoParamsUseCase<DisplayContent>() {

    override suspend fun execute(params: Unit): DisplayContent {
        // The repository result goes through getResultOrThrow rather than being returned directly.
        return getResultOrThrow(displayRepository.loadDisplay())
    }
}
