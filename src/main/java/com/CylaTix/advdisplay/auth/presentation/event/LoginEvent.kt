/*
 * Models login inputs, namely keycode edits, submit and error dismissal, for a handler to process.
 */
package com.CylaTix.advdisplay.auth.presentation.event

// ─── Events — user actions / system callbacks ────────────────────────────────
sealed class LoginEvent {
    data class KeycodeChanged(val value: String) : LoginEvent()

    data object SubmitLogin : LoginEvent()

    data object DismissError : LoginEvent()

}
