/*
 * Base for use cases: subclasses implement execute, and callers invoke the object, which runs
 * execute on the dispatcher and wraps the outcome in a Result. Errors are turned into AppError by
 * mapException, which subclasses may override. getResultOrThrow lets execute unwrap a nested
 * Result and rethrow its error, so the outer invoke maps it back to the same AppError.
 */
package com.CylaTix.advdisplay.core.application.usecase

import com.CylaTix.advdisplay.core.domain.model.AppError
import com.CylaTix.advdisplay.core.domain.model.Result
import com.CylaTix.advdisplay.core.domain.model.exception.AppErrorException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

abstract class BaseUseCase<in P, out R> {

    /**
     * Defaults to IO, and subclasses override it to run execute on another dispatcher.
     */
    protected open val dispatcher: CoroutineDispatcher = Dispatchers.IO

    /**
     * Exceptions from execute come back as Result.Error instead of being thrown. Cancellation and
     * Throwables that are not Exceptions still propagate.
     */
    suspend operator fun invoke(params: P): Result<R> {
        return try {
            withContext(dispatcher) {
                Result.Success(execute(params))
            }
        } catch (e: CancellationException) {
            // CancellationException is itself an Exception, so without this catch the next branch
            // would turn it into a Result.Error.
            throw e
        } catch (e: Exception) {
            Result.Error(mapException(e))
        }
    }

    abstract suspend fun execute(params: P): R

    protected fun <T> getResultOrThrow(result: Result<T>): T {
        return when (result) {
            is Result.Success -> result.data
            is Result.Error -> throw AppErrorException(result.error)
            is Result.Loading -> throw IllegalStateException("Unexpected loading state")
        }
    }

    protected open fun mapException(exception: Exception): AppError {
        // For example, an IllegalArgumentException with a null message becomes
        // AppError.Unknown("Invalid input").
        return when (exception) {
            is AppErrorException -> exception.appError
            is IllegalArgumentException -> AppError.Unknown(message = exception.message ?: "Invalid input")
            else -> AppError.Unknown(message = exception.message ?: "An error occurred")
        }
    }
}
