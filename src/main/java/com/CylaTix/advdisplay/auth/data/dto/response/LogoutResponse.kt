package com.CylaTix.advdisplay.auth.data.dto.response

import com.google.gson.annotations.SerializedName

/**
 * Logout response from POST /api/logout.
 */
data class LogoutResponse(
    @SerializedName("message") val message: String?
)
