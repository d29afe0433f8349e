package com.CylaTix.advdisplay.display.domain.repository

import com.CylaTix.advdisplay.core.domain.model.Result
import com.CylaTix.advdisplay.display.domain.model.DisplayContent

/**
 * Контракт репозитория дисплея.
 */
interface DisplayRepository {

    /**
     * Загружает контент дисплея.
     */
    suspend fun loadDisplay(): Result<DisplayContent>

    /**
     * Возвращает закешированный контент.
     */
    suspend fun loadCachedDisplay(): Result<DisplayContent?>

    /**
     * Очищает кеш.
     */
    suspend fun clearCache()
}
