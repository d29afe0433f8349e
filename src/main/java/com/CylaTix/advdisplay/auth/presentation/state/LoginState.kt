/*
 * Login form state with derived submit and error flags.
 */
package com.CylaTix.advdisplay.auth.presentation.state

data class LoginState(
    val keycode: String = "",
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val appVersion: String = "",
) {
    /**
     * A blank or whitespace-only keycode, or a login in progress, disables submit.
     */
    val canSubmit: Boolean get() = keycode.isNotBlank() && !isLoading
    val hasError: Boolean get() = errorMessage != null
}
