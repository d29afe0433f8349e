package com.CylaTix.advdisplay.display.data.cache

import android.content.Context
import android.util.Log
import java.io.File

/** Manages caching of HTML content to internal storage */
class HtmlCacheManager(private val context: Context) {

    companion object {
        private const val TAG = "HtmlCacheManager"
        private const val CACHE_FILENAME = "display_cache.html"
    }

    /**
     * The file name is fixed, so only one page is ever cached.
     */
    private val cacheFile: File
        get() = File(context.filesDir, CACHE_FILENAME)

    /** Save HTML content to cache file */
    fun saveHtml(html: String) {
        try {
            // writeText replaces the whole file, so each save overwrites the previous page.
            cacheFile.writeText(html, Charsets.UTF_8)
            Log.d(TAG, "HTML cached: ${cacheFile.length()} bytes")
        } catch (e: Exception) {
            // Failures are only logged, so callers get no signal that the cache is stale.
            Log.e(TAG, "Failed to cache HTML", e)
        }
    }

    /** Load cached HTML content */
    fun loadCachedHtml(): String? {
        return try {
            if (cacheFile.exists()) {
                cacheFile.readText(Charsets.UTF_8)
            } else {
                null
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to read cached HTML", e)
            null
        }
    }

    /** Clear the cached HTML file */
    fun clearCache() {
        try {
            if (cacheFile.exists()) {
                cacheFile.delete()
                Log.d(TAG, "HTML cache cleared")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to clear HTML cache", e)
        }
    }

    /** Check if cache file exists and is not empty */
    fun hasCachedHtml(): Boolean {
        // An empty file counts as no cache here, though loadCachedHtml would return an empty
        // string for it.
        return cacheFile.exists() && cacheFile.length() > 0
    }
}
