/*
 * Renders byte counts with 1024-based units; 1536 gives "1KB" (truncated).
 */
package com.CylaTix.advdisplay.display.utils

fun formatBytes(bytes: Long): String = when {
    bytes < 1024L -> "${bytes}B"
    bytes < 1024L * 1024 -> "${bytes / 1024}KB"
    else -> "%.1fMB".format(bytes / (1024.0 * 1024))
}
