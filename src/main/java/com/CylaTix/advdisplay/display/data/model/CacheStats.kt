/*
 * Bundles cache totals and per-file entries; resource count and size default to zero.
 */
package com.CylaTix.advdisplay.display.data.model

data class CacheStats(
    val cachedCount: Int,
    val totalSizeBytes: Long,
    val filenames: List<CachedFileInfo>,
    val resourceCount: Int = 0,
    val resourceSizeBytes: Long = 0
)
