/*
 * A three-state result type; getOrNull returns the data only for Success, and null for both Error
 * and Loading.
 */
package com.CylaTix.advdisplay.core.domain.model

/**
 * Outcome of a use case or repository call: failures travel as values, not exceptions.
 */
sealed class Result<out T> {
    data class Success<out T>(val data: T) : Result<T>()
    data class Error(val error: AppError) : Result<Nothing>()
    data object Loading : Result<Nothing>()

    fun getOrNull(): T? = (this as? Success)?.data
}
