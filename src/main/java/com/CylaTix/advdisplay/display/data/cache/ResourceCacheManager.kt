/*
 * Downloads single URLs with its own OkHttpClient and stores each body under the app's files
 * directory, keyed by a SHA-256 hex digest of the URL. getCached returns a hit only when both the
 * data file and its .type file exist. downloadAndCache writes a .tmp file and the type file first,
 * then renames the data into place. getStats and clearCache work on the whole directory.
 */
package com.CylaTix.advdisplay.display.data.cache

import android.content.Context
import android.util.Log
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Caches the page's other resources (styles, scripts, fonts, images outside /storage/) so they can
 * be served while offline. Each URL is kept as a file named by its hash, with its MIME type beside
 * it.
 */
class ResourceCacheManager(private val context: Context) {

    data class CachedResource(val file: File, val mimeType: String)

    private val httpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .build()

    /**
     * Recomputed on each access and created when missing, so later writes still work after
     * clearCache or after the folder is wiped from outside.
     */
    private val cacheDir: File
        get() = File(context.filesDir, CACHE_DIR).also { if (!it.exists()) it.mkdirs() }

    /**
     * The key is always 64 lowercase hex characters with no dot; getStats relies on this to tell
     * data files apart from .type and .tmp files.
     */
    private fun keyOf(url: String): String =
        MessageDigest.getInstance("SHA-256").digest(url.toByteArray()).joinToString("") { "%02x".format(it) }

    fun getCached(url: String): CachedResource? {
        val key = keyOf(url)
        val file = File(cacheDir, key)
        val type = File(cacheDir, "$key$TYPE_SUFFIX")
        // A data file without its type file, or a type file without its data, counts as a miss.
        return if (file.exists() && type.exists()) CachedResource(file, type.readText()) else null
    }

    fun downloadAndCache(url: String) {
        val key = keyOf(url)
        val tmp = File(cacheDir, "$key.tmp")
        try {
            httpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
                val body = response.body
                // A failed status or a missing body returns before any file is written, so an
                // earlier cached copy of the URL stays as it was.
                if (!response.isSuccessful || body == null) {
                    Log.e(TAG, "Resource download failed (${response.code}): $url")
                    return
                }
                body.byteStream().use { input -> tmp.outputStream().use { input.copyTo(it) } }
                // Parameters such as charset are dropped, so a body sent as text/css;
                // charset=utf-8 is stored as text/css; without a Content-Type the generic binary
                // type is stored.
                val mimeType = body.contentType()?.let { "${it.type}/${it.subtype}" } ?: DEFAULT_MIME
                File(cacheDir, "$key$TYPE_SUFFIX").writeText(mimeType)
                // The data file appears last, so getCached never sees it without its type.
                if (!tmp.renameTo(File(cacheDir, key))) tmp.delete()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error caching resource $url", e)
            // Any exception, a timeout included, is logged rather than rethrown, and the partial
            // .tmp file is removed.
            tmp.delete()
        }
    }

    /** Count and total bytes of the cached resources. */
    fun getStats(): Pair<Int, Long> {
        // Only names without a dot are counted, which leaves out .type and .tmp files; for two
        // cached URLs of 1000 and 500 bytes this gives 2 to 1500.
        val files = cacheDir.listFiles()?.filter { '.' !in it.name } ?: emptyList()
        return files.size to files.sumOf { it.length() }
    }

    fun clearCache() {
        // Removes data, type and leftover .tmp files alike; when listFiles returns null, nothing
        // happens.
        cacheDir.listFiles()?.forEach { it.delete() }
    }

    companion object {
        private const val TAG = "ResourceCacheManager"
        private const val CACHE_DIR = "resource_cache"
        private const val TYPE_SUFFIX = ".type"
        private const val DEFAULT_MIME = "application/octet-stream"
    }
}
