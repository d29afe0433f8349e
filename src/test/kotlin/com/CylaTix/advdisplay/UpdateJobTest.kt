package com.CylaTix.advdisplay

import com.CylaTix.advdisplay.core.data.network.ApiEndpoints
import android.app.DownloadManager
import android.content.Intent
import android.os.Environment
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.CylaTix.advdisplay.update.presentation.manager.UpdateManager
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Job 7: Update APK from the admin dialog, the download and the installer. */
class UpdateJobTest : AppTestBase() {

    private fun serverApkVersion(version: String) =
        File(StubServerProcess.dataDir, "apk.properties").writeText("version=$version\nfile=files/advdisplay-update.apk\n")

    @Test
    fun newerVersionIsDownloadedAndCheckedBeforeInstalling() {
        serverApkVersion("2.0.0")
        launchSignedIn()
        adminAction("Update APK")
        waitForText("Installed: v1.0.0\nAvailable: v2.0.0")
        rule.onNodeWithText("Download Now").performClick()
        rule.waitForIdle()

        val downloads = shadowOf(context.getSystemService(DownloadManager::class.java))
        assertEquals(1, downloads.requestCount)
        assertEquals("${ApiEndpoints.BASE_URL}files/advdisplay-update.apk", shadowOf(downloads.getRequest(0)).uri.toString())

        val complete = Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L)
        assertTrue(shadowOf(context as android.app.Application).hasReceiverForIntent(complete))
        context.sendBroadcast(complete)
        rule.waitForIdle()
        // The downloaded file is not signed by this app, so the installer is not opened.
        assertNull(shadowOf(context as android.app.Application).nextStartedActivity)
        assertFalse(shadowOf(context as android.app.Application).hasReceiverForIntent(complete))
    }

    @Test
    fun sameVersionSaysAlreadyLatest() {
        serverApkVersion("1.0.0")
        launchSignedIn()
        adminAction("Update APK")
        waitForText("Already latest")
        waitForText("Installed: v1.0.0\nServer: v1.0.0")
    }

    @Test
    fun failedCheckShowsTheErrorDialog() {
        File(StubServerProcess.dataDir, "apk.properties").delete()
        launchSignedIn()
        adminAction("Update APK")
        waitForText("Update error")
    }

    @Test
    fun installerOpensTheApkThroughTheFileProvider() {
        launch()
        val apk = File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "advdisplay-update.apk")
        UpdateManager(context).installApk(apk)
        val install = shadowOf(context as android.app.Application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("content://com.CylaTix.advdisplay.fileprovider/downloads/advdisplay-update.apk", install.dataString)
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }
}
