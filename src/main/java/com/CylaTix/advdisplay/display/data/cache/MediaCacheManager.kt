/*
 * Caches media files in a directory under the app's external files folder, each named by ULID and
 * extension. downloadMedia streams an OkHttp response into a ".tmp" file, checks it against
 * Content-Length and moves it to its final name. URLs that callers record with
 * registerPendingDownload are retried by retryPendingDownloads with a growing delay. Concurrent
 * sets track which ULIDs are downloading and which were requested. The requested set feeds
 * getCacheStats and shields files from cleanupOrphanedVideos, so callers must track current ULIDs
 * before cleanup runs.
 */
package com.CylaTix.advdisplay.display.data.cache

import android.content.Context
import android.util.Log
import com.CylaTix.advdisplay.display.data.model.CacheStats
import com.CylaTix.advdisplay.display.data.model.CachedFileInfo
import java.io.File
import java.io.FileOutputStream
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

class MediaCacheManager(private val context: Context) {

    private val httpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build()


    /**
     * Filled by trackRequestedUlid and emptied only by resetRequestedUlids; a file whose ULID is
     * absent here counts as orphaned once it passes the grace period.
     */
    private val requestedUlids = Collections.newSetFromMap(ConcurrentHashMap<String, Boolean>())
    /**
     * Holds the ULIDs currently inside downloadMedia, so a second call for the same ULID returns
     * false instead of downloading twice.
     */
    private val downloadsInProgress = Collections.newSetFromMap(ConcurrentHashMap<String, Boolean>())
    /**
     * Keyed by URL, with the ULID and extension to retry; entries leave only on a successful or
     * already-cached download, or in clearAllVideos.
     */
    private val pendingDownloads = ConcurrentHashMap<String, Pair<String, String>>()
    private val ulidToName = ConcurrentHashMap<String, String>()

    /**
     * Built again on every access, creating the folder if it was deleted.
     */
    private val cacheDir: File
        get() = File(context.getExternalFilesDir(null), CACHE_DIR).also { if (!it.exists()) it.mkdirs() }


    /**
     * A zero-length file is treated as not cached.
     */
    fun getCachedMedia(ulid: String, ext: String): File? {
        val file = File(cacheDir, "$ulid.$ext")
        return if (file.exists() && file.length() > 0) file else null
    }

    fun trackRequestedUlid(ulid: String) {
        requestedUlids.add(ulid)
    }


    fun trackVideoName(ulid: String, name: String) {
        ulidToName[ulid] = name
    }

    fun getVideoName(ulid: String): String? {
        return ulidToName[ulid]
    }

    /**
     * For "a/b/clip.tar.gz" the filename is "clip.tar.gz", giving ("clip.tar", "gz"); for
     * "a/b/clip" the extension is empty, so the result is null.
     */
    fun extractFileInfo(url: String): Pair<String, String>? {
        val filename = url.substringAfterLast("/")
        val ext = filename.substringAfterLast(".", "")
        val ulid = filename.substringBeforeLast(".")

        return if (ulid.isNotBlank() && ext.isNotBlank()) {
            ulid to ext
        } else {
            null
        }
    }


    fun registerPendingDownload(url: String, ulid: String, ext: String) {
        pendingDownloads[url] = ulid to ext
    }


    /**
     * Returns true only when the file is already cached or was written and moved successfully; a
     * duplicate call for a busy ULID returns false.
     */
    suspend fun downloadMedia(url: String, ulid: String, ext: String): Boolean {
        if (downloadsInProgress.contains(ulid)) {
            Log.d(TAG, "Download already in progress: $ulid")
            return false
        }

        downloadsInProgress.add(ulid)

        return withContext(Dispatchers.IO) {
            val tmp = File(cacheDir, "$ulid.$ext.tmp")
            val out = File(cacheDir, "$ulid.$ext")

            try {

                // A non-empty file under the final name counts as done, with no network call.
                if (out.exists() && out.length() > 0L) {
                    Log.d(TAG, "Already cached: $ulid.$ext")
                    pendingDownloads.remove(url)
                    return@withContext true
                }

                val request = Request.Builder().url(url).build()
                // execute() blocks the thread, which is why this runs on Dispatchers.IO.
                val response = httpClient.newCall(request).execute()

                if (!response.isSuccessful) {
                    Log.e(TAG, "Download failed for $ulid: ${response.code}")
                    response.close()
                    return@withContext false
                }


                // If the header is missing or not a number, the size check below is skipped.
                val expectedSize = response.header("Content-Length")?.toLongOrNull()

                // Writing to the tmp name keeps a partly written file from appearing under the
                // final name, where getCachedMedia would accept it once it is non-empty.
                response.body?.byteStream()?.use { input ->
                    FileOutputStream(tmp).use { output ->
                        input.copyTo(output)
                    }
                } ?: run {
                    Log.e(TAG, "Empty response body for $ulid")
                    return@withContext false
                }


                if (expectedSize != null && tmp.length() != expectedSize) {
                    Log.e(TAG, "Size mismatch for $ulid: expected=$expectedSize, got=${tmp.length()}")
                    tmp.delete()
                    return@withContext false
                }

                if (!moveFile(tmp, out)) {
                    Log.e(TAG, "Failed to move tmp file for $ulid")
                    tmp.delete()
                    return@withContext false
                }

                Log.d(TAG, "Cached media: $ulid.$ext (${out.length()} bytes)")
                pendingDownloads.remove(url)
                true

            } catch (e: Exception) {
                Log.e(TAG, "Error downloading media $ulid", e)
                tmp.delete()
                false
            } finally {
                // Runs on every return path, including the early ones, so the ULID never stays
                // locked.
                downloadsInProgress.remove(ulid)
            }
        }
    }

    suspend fun retryPendingDownloads() {
        if (pendingDownloads.isEmpty()) return

        // Iterates over a copy because downloadMedia removes entries from the live map during the
        // loop.
        val toRetry = HashMap(pendingDownloads)
        Log.d(TAG, "Retrying ${toRetry.size} pending downloads")

        for ((url, info) in toRetry) {
            val (ulid, ext) = info

            // Already cached?
            if (getCachedMedia(ulid, ext) != null) {
                pendingDownloads.remove(url)
                continue
            }

            // Retry with a delay that grows linearly per attempt
            var success = false
            // When every attempt fails, the waits are 2000 ms after attempt 1 and 4000 ms after
            // attempt 2, with no wait after the last, so at most 6000 ms of delay per entry.
            for (attempt in 1..MAX_RETRY_ATTEMPTS) {
                if (success) break

                Log.d(TAG, "Retry attempt $attempt/$MAX_RETRY_ATTEMPTS for $ulid")
                success = downloadMedia(url, ulid, ext)

                if (!success && attempt < MAX_RETRY_ATTEMPTS) {
                    delay(RETRY_DELAY_MS * attempt)
                }
            }
        }
    }

    /**
     * Move file, falling back to copy when rename fails
     */
    private fun moveFile(src: File, dst: File): Boolean {
        // Try rename first (fast)
        if (src.renameTo(dst)) return true

        // Fallback: copy + verify + delete
        return try {
            // Used only when rename fails. The copy counts as moved only if the destination length
            // equals the source length; otherwise the partial destination is deleted.
            src.inputStream().use { input ->
                dst.outputStream().use { output ->
                    input.copyTo(output)
                }
            }
            if (dst.length() == src.length()) {
                src.delete()
                true
            } else {
                dst.delete()
                false
            }
        } catch (e: Exception) {
            Log.e(TAG, "moveFile fallback failed", e)
            dst.delete()
            false
        }
    }


    fun getCacheStats(): CacheStats {
        // Only these extensions are counted, so tmp files and other names stay out of the stats;
        // the filter is case-sensitive even though the type mapping below lowercases.
        val validExts = setOf("mp4", "jpg", "jpeg", "png", "gif", "webp")
        val files = cacheDir.listFiles()?.filter { it.extension in validExts } ?: emptyList()

        val fileDetails = files.map { file ->
            val ulid = file.nameWithoutExtension
            CachedFileInfo(
                ulid = ulid,
                sizeBytes = file.length(),
                isServedFromCache = requestedUlids.contains(ulid),
                displayName = ulidToName[ulid],
                mediaType = when (file.extension.lowercase()) {
                    "mp4" -> "video"
                    "gif" -> "gif"
                    "jpg", "jpeg", "png", "webp" -> "image"
                    else -> "other"
                }
            )
        }

        return CacheStats(
            cachedCount = files.size,
            totalSizeBytes = files.sumOf { it.length() },
            filenames = fileDetails
        )
    }

    fun getActiveRequestCount(): Int = requestedUlids.size

    fun getDownloadsInProgressCount(): Int = downloadsInProgress.size

    /**
     * Tmp files are deleted unconditionally. Any other file is deleted when its ULID (name minus
     * last extension) is not in requestedUlids and its last-modified time is more than
     * GRACE_PERIOD_MS ago.
     */
    fun cleanupOrphanedVideos() {
        try {
            val files = cacheDir.listFiles() ?: return
            val currentTime = System.currentTimeMillis()

            for (file in files) {
                // Always cleanup tmp files
                if (file.name.endsWith(".tmp")) {
                    file.delete()
                    continue
                }

                // Cleanup orphaned videos (not requested + older than grace period)
                val ulid = file.nameWithoutExtension
                val age = currentTime - file.lastModified()

                if (!requestedUlids.contains(ulid) && age > GRACE_PERIOD_MS) {
                    file.delete()
                    Log.d(TAG, "Deleted orphaned video: ${file.name}")
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Cleanup failed", e)
        }
    }

    /**
     * After this, cleanupOrphanedVideos treats every cached file as orphaned once it is older than
     * the grace period.
     */
    fun resetRequestedUlids() {
        requestedUlids.clear()
    }
    /**
     * Deletes every file in the folder and drops pending retries, but leaves requestedUlids and
     * the name map intact.
     */
    fun clearAllVideos() {
        try {
            cacheDir.listFiles()?.forEach { it.delete() }
            pendingDownloads.clear()
            Log.d(TAG, "All video cache cleared")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to clear video cache", e)
        }
    }

    companion object {
        private const val TAG = "VideoCacheManager"
        private const val CACHE_DIR = "video_cache"
        /**
         * Equals 86,400,000 ms.
         */
        private const val GRACE_PERIOD_MS = 24 * 60 * 60 * 1000L // 24 hours
        private const val MAX_RETRY_ATTEMPTS = 3
        /**
         * Multiplied by the attempt number in retryPendingDownloads.
         */
        private const val RETRY_DELAY_MS = 2000L
    }
}
