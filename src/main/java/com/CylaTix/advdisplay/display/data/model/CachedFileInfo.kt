/*
 * One cached file's ulid, size and cache flag; name optional, mediaType defaults to unknown.
 */
package com.CylaTix.advdisplay.display.data.model

data class CachedFileInfo(
    val ulid: String,
    val sizeBytes: Long,
    val isServedFromCache: Boolean,
    val displayName: String? = null,
    val mediaType: String = "unknown"
)
