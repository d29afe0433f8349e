package com.CylaTix.advdisplay.update.domain.model.result

/**
 * Data class representing the result of an update check.
 * Used by AppUpdateService to return combined version information.
 *
 * Contains:
 * - Current app version
 * - Server version
 * - Download URL for update
 * - Whether an update is available
 */
data class UpdateCheckResult(
    val currentVersion: String,
    val serverVersion: String,
    val downloadUrl: String,
    val isUpdateAvailable: Boolean
)
