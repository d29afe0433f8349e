/*
 * Immutable state of the display screen, from which derived flags are computed.
 */
package com.CylaTix.advdisplay.display.presentation.state

/**
 * Единственный источник истины для DisplayScreen.
 */
data class DisplayState(
    val html: String? = null,
    val isLoading: Boolean = true,
    val isOffline: Boolean = false,
    val errorMessage: String? = null,
    val showAdminDialog: Boolean = false,
    val appVersion: String = "",
) {
    val hasContent get() = html != null
    /**
     * An error counts only when no HTML is held, so loaded content takes priority over an error
     * message.
     */
    val hasError: Boolean get() = errorMessage != null && html == null
}
