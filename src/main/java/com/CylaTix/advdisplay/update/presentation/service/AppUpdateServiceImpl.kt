package com.CylaTix.advdisplay.update.presentation.service

import android.content.Context
import android.content.pm.PackageManager
import com.CylaTix.advdisplay.core.domain.model.Result
import com.CylaTix.advdisplay.update.domain.model.result.UpdateCheckResult
import com.CylaTix.advdisplay.update.domain.repository.UpdateRepository
import com.CylaTix.advdisplay.update.domain.service.AppUpdateService
import com.CylaTix.advdisplay.update.presentation.manager.UpdateManager

/**
 * Implementation of AppUpdateService interface.
 * Handles version checking and APK download/installation.
 */
class AppUpdateServiceImpl(
    private val updateRepository: UpdateRepository,
    private val updateManager: UpdateManager,
    private val context: Context
) : AppUpdateService {

    /**
     * Checks if a new version is available.
     *
     * Flow:
     * 1. Gets current version from PackageManager
     * 2. Gets latest version from UpdateRepository
     * 3. Maps the repository result to UpdateCheckResult
     *
     * @return Result<UpdateCheckResult>
     */
    override suspend fun checkForUpdate(): Result<UpdateCheckResult> {
        // 1. Get current app version from PackageManager
        val currentVersion = try {
            // versionName may be null; both that case and a missing package fall back to "0.0.0",
            // which is then sent to the repository as the current version.
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "0.0.0"
        } catch (e: PackageManager.NameNotFoundException) {
            "0.0.0"
        }

        // 2. Get latest version from repository
        return when (val result = updateRepository.checkForUpdate(currentVersion)) {
            is Result.Success -> {
                val apkInfo = result.data
                // isUpdateAvailable comes from the repository as is; no version comparison is done
                // here.
                Result.Success(
                    UpdateCheckResult(
                        currentVersion = currentVersion,
                        serverVersion = apkInfo.latestVersion,
                        downloadUrl = apkInfo.downloadUrl,
                        isUpdateAvailable = apkInfo.isUpdateAvailable
                    )
                )
            }
            is Result.Error -> Result.Error(result.error)
            // Loading passes through unchanged.
            Result.Loading -> Result.Loading
        }
    }

    /**
     * Downloads and installs the APK.
     *
     * @param url APK file download URL
     */
    override fun downloadAndInstall(url: String) {
        // The download receiver is held by UpdateManager; call cleanup when the caller's lifecycle
        // ends.
        updateManager.downloadAndInstall(url)
    }

    /**
     * Cleans up resources.
     */
    override fun cleanup() {
        updateManager.cleanup()
    }
}
