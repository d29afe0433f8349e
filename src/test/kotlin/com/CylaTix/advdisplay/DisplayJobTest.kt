package com.CylaTix.advdisplay

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.CylaTix.advdisplay.display.data.cache.HtmlCacheManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Job 3: the display page fetched, injected, cached and shown; offline and 401 paths. */
class DisplayJobTest : AppTestBase() {

    @Test
    fun pageIsFetchedWithCssInjectedCachedAndShown() {
        launchSignedIn()
        val page = loadedPage()!!
        assertTrue(page.contains("data-injected=\"tailwind-critical\"") && page.indexOf("<style") < page.indexOf("</head>"))
        assertEquals(page, koin<HtmlCacheManager>().loadCachedHtml())
    }

    @Test
    fun withoutNetworkTheCachedPageIsShownMarkedOffline() {
        HtmlCacheManager(context).saveHtml("<html><head></head><body>cached page</body></html>")
        setOnline(false)
        launchSignedIn()
        assertTrue(loadedPage()!!.contains("cached page"))
        pressBack()
        waitForText("Offline")
    }

    @Test
    fun withoutNetworkOrCacheTheErrorCardRetriesOnceOnline() {
        setOnline(false)
        prefs.putString("token", StubServerProcess.tokenFor("LOBBY01"))
        launch()
        waitForText("No cached content available.\nNo internet connection")
        setOnline(true)
        rule.onNodeWithText("Retry").performClick()
        waitForPage("Welcome loop")
    }

    @Test
    fun unauthorizedClearsSessionAndReturnsToLogin() {
        prefs.putString("token", "revoked-token")
        launch()
        waitForText("Connect")
        assertNull(prefs.getString("token"))
    }

    @Test
    fun networkChangesUpdateTheOfflineFlag() {
        launchSignedIn()
        setOnline(false)
        pressBack()
        waitForText("Offline")
        setOnline(true)
        waitForTextGone("Offline")
    }
}
