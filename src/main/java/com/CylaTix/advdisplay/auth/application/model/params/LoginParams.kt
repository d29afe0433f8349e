/*
 * Carries the keycode and device ID that LoginUseCase checks.
 */
package com.CylaTix.advdisplay.auth.application.model.params

data class LoginParams(
    val keycode: String,
    val deviceId: String
)
