package com.CylaTix.advdisplay.auth.data.dto.response

import com.google.gson.annotations.SerializedName

/**
 * Login response from POST /api/login.
 */
data class LoginResponse(
    @SerializedName("token") val token: String?,
    @SerializedName("message") val message: String
)
