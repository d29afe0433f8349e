/*
 * Gson maps the JSON fields version and download_url onto this update response.
 */
package com.CylaTix.advdisplay.update.data.dto.response

import com.google.gson.annotations.SerializedName

data class ApkResponse(
    @SerializedName("version")      val version: String,
    @SerializedName("download_url") val downloadUrl: String
)
