package com.CylaTix.advdisplay.update.presentation.manager

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.util.Log
import androidx.core.content.FileProvider
import java.io.File

/**
 * Manager class for APK download and installation.
 * Works with Android DownloadManager to download APK files.
 *
 * Example usage:
 * val updateManager = UpdateManager(context)
 * updateManager.downloadAndInstall(apkUrl)
 * // Later, in onDestroy():
 * updateManager.cleanup()
 */
class UpdateManager(private val context: Context) {

    private var downloadReceiver: BroadcastReceiver? = null

    companion object {
        private const val TAG = "UpdateManager"
    }

    /**
     * Download and install APK from given URL.
     *
     * @param apkUrl URL of the APK file to download
     */
    fun downloadAndInstall(apkUrl: String) {
        val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val apkFileName = apkUrl.substringAfterLast("/")

        val request = DownloadManager.Request(Uri.parse(apkUrl)).apply {
            setTitle("Downloading Update")
            setDescription("Please wait while the update is being downloaded\u2026")
            setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            setDestinationInExternalFilesDir(
                context,
                Environment.DIRECTORY_DOWNLOADS,
                apkFileName
            )
            setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
        }

        // Delete old APK file if it exists
        val destinationFile = File(
            context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
            apkFileName
        )
        // A leftover file with the same name is removed first so the download can be written under
        // the name destinationFile expects.
        if (destinationFile.exists()) {
            destinationFile.delete()
        }

        val downloadId = downloadManager.enqueue(request)
        Log.d(TAG, "Download enqueued: $downloadId for $apkFileName")

        // A receiver left by an earlier call is unregistered, so only this download installs.
        cleanup()
        downloadReceiver = object : BroadcastReceiver() {
            override fun onReceive(ctx: Context, intent: Intent) {
                val completedDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
                // The broadcast fires for every download finishing on the device, so only this
                // enqueued id is handled; -1 is the fallback when the extra is missing.
                if (completedDownloadId == downloadId) {
                    Log.d(TAG, "Download complete: $completedDownloadId")
                    // Install only when the downloaded file has this app's package name and
                    // matching certificates; a mismatched APK is logged and left on disk.
                    if (isSignedByThisApp(destinationFile)) {
                        installApk(destinationFile)
                    } else {
                        Log.e(TAG, "Downloaded APK does not match this app's package or signing certificate")
                    }
                    // The receiver acts once: it is unregistered after the first matching
                    // broadcast, whether or not installation ran.
                    cleanup()
                }
            }
        }

        // Register receiver with appropriate flags for different Android versions
        // Android 13 (TIRAMISU) requires an explicit export flag; the broadcast comes from the system download provider
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(
                downloadReceiver,
                IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
                Context.RECEIVER_EXPORTED
            )
        } else {
            @Suppress("UnspecifiedRegisterReceiverFlag")
            context.registerReceiver(downloadReceiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        }
    }

    /**
     * Install APK file using FileProvider for Android N+ compatibility.
     *
     * @param apkFile File to install
     */
    fun installApk(apkFile: File) {
        try {
            val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The authority must match the FileProvider authority declared for this app, or
                // getUriForFile throws.
                FileProvider.getUriForFile(context, context.packageName + ".fileprovider", apkFile)
            } else {
                Uri.fromFile(apkFile)
            }

            Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, "application/vnd.android.package-archive")
                // NEW_TASK lets a non-Activity context start the installer, and the read grant
                // lets it open the content URI.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION
                context.startActivity(this)
            }
        } catch (e: Exception) {
            // Failures are only logged; the caller gets no signal.
            Log.e(TAG, "Failed to install APK", e)
        }
    }

    /**
     * Checks that the APK has this app's package name and is signed with its certificate.
     */
    @Suppress("DEPRECATION")
    private fun isSignedByThisApp(apkFile: File): Boolean {
        return try {
            val packageManager = context.packageManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val flags = PackageManager.GET_SIGNING_CERTIFICATES
                val archive = packageManager.getPackageArchiveInfo(apkFile.absolutePath, flags)
                val archiveSigning = archive?.signingInfo
                val installedSigning = packageManager.getPackageInfo(context.packageName, flags).signingInfo
                if (archive?.packageName != context.packageName || archiveSigning == null || installedSigning == null) {
                    return false
                }
                val installedCerts = installedSigning.apkContentsSigners ?: return false
                // An empty installed signer list always fails, so two empty sets can never count
                // as a match.
                if (installedCerts.isEmpty()) return false
                // With several signers, the archive's signer set must equal the installed set
                // exactly.
                if (archiveSigning.hasMultipleSigners()) {
                    archiveSigning.apkContentsSigners.toSet() == installedCerts.toSet()
                } else {
                    // With one signer, every installed certificate must appear in the archive's
                    // signing history, so an update signed with a rotated key still passes.
                    val archiveCerts = archiveSigning.signingCertificateHistory ?: return false
                    installedCerts.all { it in archiveCerts }
                }
            } else {
                val flags = PackageManager.GET_SIGNATURES
                val archive = packageManager.getPackageArchiveInfo(apkFile.absolutePath, flags)
                val installedCerts = packageManager.getPackageInfo(context.packageName, flags).signatures
                val archiveCerts = archive?.signatures
                archive?.packageName == context.packageName &&
                    !installedCerts.isNullOrEmpty() &&
                    !archiveCerts.isNullOrEmpty() &&
                    archiveCerts.toSet() == installedCerts.toSet()
            }
        } catch (e: Exception) {
            // Any error while reading signatures counts as a mismatch, so nothing is installed.
            Log.e(TAG, "Failed to read APK signature", e)
            false
        }
    }

    /**
     * Cleanup receiver when not needed anymore.
     */
    fun cleanup() {
        try {
            // unregisterReceiver throws if the receiver is not registered, so cleanup can safely
            // be called more than once.
            downloadReceiver?.let { context.unregisterReceiver(it) }
        } catch (e: IllegalArgumentException) {
            // Receiver was not registered
        }
        downloadReceiver = null
    }
}
