/*
 * Models the update dialog as exactly one of five states: hidden, checking, update available,
 * already latest, or failed with a message.
 */
package com.CylaTix.advdisplay.display.presentation.state

import com.CylaTix.advdisplay.update.domain.model.result.UpdateCheckResult

sealed class UpdateDialogState {
    data object Hidden   : UpdateDialogState()
    data object Checking : UpdateDialogState()

    data class Available(
        val result: UpdateCheckResult,
    ) : UpdateDialogState()

    /**
     * Carries both the current and the server version strings.
     */
    data class AlreadyLatest(
        val currentVersion: String,
        val serverVersion: String,
    ) : UpdateDialogState()

    data class Error(
        val message: String,
    ) : UpdateDialogState()
}
