/*
 * A closed set of error kinds that callers can match exhaustively. Each kind carries the text
 * shown to the user, and only NoInternet and Timeout have default text.
 */
package com.CylaTix.advdisplay.core.domain.model

/**
 * Errors the app shows or acts on; [message] is the text given to the user.
 */
sealed class AppError(open val message: String) {
    data class Unknown(override val message: String) : AppError(message)
    data class ServerError(override val message: String) : AppError(message)
    data class Unauthorized(override val message: String) : AppError(message)
    data class NoInternet(override val message: String = "No internet connection") : AppError(message)
    data class Timeout(override val message: String = "Request timed out") : AppError(message)
    data class NetworkError(override val message: String) : AppError(message)
}
