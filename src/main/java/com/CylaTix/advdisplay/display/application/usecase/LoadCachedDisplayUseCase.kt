/*
 * Fetches the cached display content and returns only its HTML text.
 */
package com.CylaTix.advdisplay.display.application.usecase

import com.CylaTix.advdisplay.core.application.usecase.BaseNoParamsUseCase
import com.CylaTix.advdisplay.display.domain.repository.DisplayRepository

class LoadCachedDisplayUseCase(
        private val displayRepository: DisplayRepository
) : BaseNoParamsUseCase<String?>() {

    override suspend fun execute(params: Unit): String? {
        // A failed or absent cache load yields null instead of a thrown error.
        return displayRepository.loadCachedDisplay().getOrNull()?.html
    }
}
