package com.CylaTix.advdisplay.auth.data.dto.response

import com.google.gson.annotations.SerializedName

/**
 * Generic error response body from the server.
 */
data class ErrorResponse(
    @SerializedName("message") val message: String?
)
