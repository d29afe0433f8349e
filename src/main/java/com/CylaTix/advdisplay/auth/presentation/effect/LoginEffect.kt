/*
 * Lists one-off login effects; the only one navigates to the display.
 */
package com.CylaTix.advdisplay.auth.presentation.effect

sealed class LoginEffect {

    data object NavigateToDisplay : LoginEffect()
}
