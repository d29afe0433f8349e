/*
 * Fetches the latest APK metadata through UpdateApi and turns it into a Result. A success carries
 * ApkUpdateInfo, whose update flag comes from comparing the current version with the server's
 * version. A non-2xx status, an empty body and network exceptions each become a typed AppError.
 */
package com.CylaTix.advdisplay.update.data.repository

import com.CylaTix.advdisplay.core.domain.model.AppError
import com.CylaTix.advdisplay.core.domain.model.Result
import com.CylaTix.advdisplay.update.data.api.UpdateApi
import com.CylaTix.advdisplay.update.domain.model.ApkUpdateInfo
import com.CylaTix.advdisplay.update.domain.repository.UpdateRepository
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.CancellationException

class UpdateRepositoryImpl(
    private val updateApi: UpdateApi
) : UpdateRepository {

    override suspend fun checkForUpdate(currentVersion: String): Result<ApkUpdateInfo> {
        return try {
            val response = updateApi.getLatestApk()
            if (response.isSuccessful) {
                // A successful status with no body is still reported as a server error, not as a
                // success.
                val body = response.body()
                    ?: return Result.Error(AppError.ServerError("Empty APK response"))
                // The flag is true only when the server version is strictly newer. For example,
                // current "1.2" against latest "1.2.1" pads to 0 against 1 at the third segment,
                // returns -1, and so marks an update as available.
                val updateAvailable = compareVersions(currentVersion, body.version) < 0
                Result.Success(
                    ApkUpdateInfo(
                        body.version,
                        body.downloadUrl,
                        updateAvailable,
                    )
                )
            } else {
                // The HTTP status code is kept in the message so that different server failures
                // can be told apart.
                Result.Error(AppError.ServerError("Failed to check for updates (${response.code()})"))
            }
        } catch (e: UnknownHostException) {
            Result.Error(AppError.NoInternet("Cannot reach update server"))
        } catch (e: SocketTimeoutException) {
            Result.Error(AppError.Timeout("Update check timed out"))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.Error(AppError.NetworkError(e.message ?: "Update check failed"))
        }
    }

    /**
     * Returns a negative number if [current] < [latest], 0 if equal, positive if current > latest.
     * Compares dot-separated numeric version strings (e.g. "1.2.3" vs "1.3.0").
     */
    private fun compareVersions(current: String, latest: String): Int {
        // Non-numeric segments such as "rc1" count as 0, so "1.x" compares equal to "1.0".
        val cur = current.split(".").map { it.toIntOrNull() ?: 0 }
        val lat = latest.split(".").map { it.toIntOrNull() ?: 0 }
        // The shorter version is padded with zeros, so "1.2" and "1.2.0" compare equal and give no
        // update.
        val len = maxOf(cur.size, lat.size)
        for (i in 0 until len) {
            val c = cur.getOrElse(i) { 0 }
            val l = lat.getOrElse(i) { 0 }
            if (c < l) return -1
            if (c > l) return 1
        }
        return 0
    }
}
