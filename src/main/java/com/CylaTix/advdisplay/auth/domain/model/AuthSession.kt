/*
 * Bundles a session's token, keycode and device id from login.
 */
package com.CylaTix.advdisplay.auth.domain.model

data class AuthSession(
    val token: String,
    val keycode: String,
    val deviceId: String,
)
