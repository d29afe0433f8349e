package com.CylaTix.advdisplay.update.domain.service

import com.CylaTix.advdisplay.core.domain.model.Result
import com.CylaTix.advdisplay.update.domain.model.result.UpdateCheckResult

/**
 * Domain service interface for checking app updates.
 *
 * Provides:
 * - version checking from the server
 * - download and installation
 *
 * Uses Result<UpdateCheckResult> for clear success/error handling.
 */
interface AppUpdateService {

    /**
     * Checks if a new version is available.
     *
     * @return Result<UpdateCheckResult>:
     *         - Success with version data (UpdateCheckResult)
     *         - Error when the check failed
     */
    suspend fun checkForUpdate(): Result<UpdateCheckResult>

    /**
     * Downloads APK and starts installation.
     *
     * @param url APK file download URL
     */
    fun downloadAndInstall(url: String)

    /**
     * Cleans up resources used by update service.
     */
    fun cleanup()
}
