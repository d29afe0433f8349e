/*
 * Robolectric tests that drive the running app through its admin dialog. Each test signs in
 * through launchSignedIn, presses Back or calls adminAction, then checks screen text, stored
 * preferences, cache folders and StubServerProcess. Together they cover the dialog's contents and
 * idle timeout, the password check, and the Clear Cache & Reset, Back to Menu, Force Stop and
 * Restart actions.
 */
package com.CylaTix.advdisplay

import com.CylaTix.advdisplay.core.data.network.ApiEndpoints
import android.content.Intent
import android.provider.Settings
import androidx.compose.ui.test.hasText
import com.CylaTix.advdisplay.app.MainActivity
import com.CylaTix.advdisplay.display.data.cache.HtmlCacheManager
import com.CylaTix.advdisplay.display.data.cache.MediaCacheManager
import com.CylaTix.advdisplay.display.data.cache.ResourceCacheManager
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Job 6: the admin dialog behind Back, and its password-guarded actions. */
class AdminJobTest : AppTestBase() {

    @Test
    fun backOpensDialogWithCacheStatsAndItClosesAfterAMinuteIdle() {
        launchSignedIn()
        // A 2048-byte file in video_cache is what the dialog should count as one cached file of
        // 2KB; its base name is the id passed to trackVideoName below.
        File(context.getExternalFilesDir(null), "video_cache/01HZX3K8Q2M4N6P8R0T2V4W6Y8.mp4").apply {
            parentFile!!.mkdirs()
            writeBytes(ByteArray(2048))
        }
        // Gives that id a display name, so its row is expected to read Welcome loop instead of the
        // id.
        koin<MediaCacheManager>().trackVideoName("01HZX3K8Q2M4N6P8R0T2V4W6Y8", "Welcome loop")
        pressBack()
        waitForText("Admin Options")
        waitForText("Media cache: 1 files (2KB)")
        waitForText("Welcome loop · video · 2KB · not in use")
        waitForText("Downloads in progress: 0")
        waitForText("Resources: 0 files (0B)")
        waitForText("v1.0.0")
        // Moves the test clock 61 seconds, just past one minute with no input, after which the
        // dialog must be gone.
        rule.mainClock.advanceTimeBy(61_000)
        waitForTextGone("Admin Options")
    }

    @Test
    fun wrongPasswordRunsNothing() {
        launchSignedIn()
        // LOBBY02 differs from the LOBBY01 that launchSignedIn stores, so the check fails.
        adminAction("Back to Menu", password = "LOBBY02")
        waitForText("Wrong password")
        // The dialog stays open and the token survives, which shows that no action ran.
        rule.onNode(hasText("Admin Options")).assertExists()
        assertNotNull(prefs.getString("token"))
    }

    @Test
    fun clearCacheAndResetWipesCachesAndSessionAndReturnsToLogin() {
        launchSignedIn()
        val media = File(context.getExternalFilesDir(null), "video_cache/01HZX3K8Q2M4N6P8R0T2V4W6Y8.mp4")
        media.parentFile!!.mkdirs()
        media.writeBytes(ByteArray(16))
        // Caches one resource through the same call the app uses, so the reset is checked against
        // a resource cache that is not empty.
        koin<ResourceCacheManager>().downloadAndCache("${ApiEndpoints.BASE_URL}assets/display.css")
        adminAction("Clear Cache & Reset")
        waitForText("Connect")
        // After the reset, the token and keycode are gone, the HTML cache is empty, the media file
        // is deleted and the resource count is zero.
        assertNull(prefs.getString("token"))
        assertNull(prefs.getString("codes"))
        assertNull(koin<HtmlCacheManager>().loadCachedHtml())
        assertTrue(!media.exists())
        assertEquals(0, koin<ResourceCacheManager>().getStats().first)
    }

    @Test
    fun backToMenuLogsOutAtTheServerAndReturnsToLogin() {
        launchSignedIn()
        // The token and the WebView are captured first, because both are gone once the screen
        // changes.
        val token = prefs.getString("token")!!
        val page = webView()!!
        adminAction("Back to Menu")
        waitForText("Connect")
        // The page left with the screen: its WebView was destroyed, not left running.
        assertTrue(shadowOf(page).wasDestroyCalled())
        assertNull(prefs.getString("token"))
        // The server revoked the token: using it again is refused.
        assertEquals(401, StubServerProcess.displayStatus(token))
    }

    @Test
    fun forceStopOpensAppSettingsAndRestartStartsTheActivityAgain() {
        launchSignedIn()
        adminAction("Force Stop")
        waitForTextGone("Admin Options")
        var settings: Intent? = null
        // nextStartedActivity takes the intent off the shadow's queue, so it can be read only
        // once.
        scenario.onActivity { settings = shadowOf(it).nextStartedActivity }
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings!!.action)
        assertEquals("package:com.CylaTix.advdisplay", settings!!.dataString)

        adminAction("Restart")
        var restarted: Intent? = null
        var finishing = false
        waitUntil {
            // Polls until the restart intent appears, keeping the first one found, because reading
            // it removes it from the queue.
            scenario.onActivity { restarted = restarted ?: shadowOf(it).nextStartedActivity; finishing = it.isFinishing }
            restarted != null
        }
        // The old activity must be finishing as the new one starts.
        assertTrue(finishing)
        assertEquals(MainActivity::class.java.name, restarted!!.component!!.className)
    }
}
