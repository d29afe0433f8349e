package com.CylaTix.advdisplay.auth.data.dto.request

import com.google.gson.annotations.SerializedName

/**
 * Login request body.
 */
data class LoginRequest(
    @SerializedName("keycode") val keycode: String,
    @SerializedName("deviceId") val deviceId: String
)
