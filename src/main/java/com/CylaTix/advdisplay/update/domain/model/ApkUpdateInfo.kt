package com.CylaTix.advdisplay.update.domain.model

/**
 * Domain model representing APK update information from backend
 */
data class ApkUpdateInfo(
    val latestVersion: String,
    val downloadUrl: String,
    val isUpdateAvailable: Boolean
)
