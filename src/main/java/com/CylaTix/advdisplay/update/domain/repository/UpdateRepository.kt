package com.CylaTix.advdisplay.update.domain.repository

import com.CylaTix.advdisplay.core.domain.model.Result
import com.CylaTix.advdisplay.update.domain.model.ApkUpdateInfo

/**
 * Repository interface for checking app updates.
 */
interface UpdateRepository {

    /**
     * Checks if a new version is available.
     *
     * @param currentVersion Current app version
     * @return Result<ApkUpdateInfo> with update information or error
     */
    suspend fun checkForUpdate(currentVersion: String): Result<ApkUpdateInfo>
}
