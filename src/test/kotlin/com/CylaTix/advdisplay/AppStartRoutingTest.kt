package com.CylaTix.advdisplay

import android.webkit.WebView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.CylaTix.advdisplay.app.MainActivity
import com.CylaTix.advdisplay.core.data.network.ApiEndpoints
import com.CylaTix.advdisplay.core.storage.PreferencesManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStartRoutingTest {
    @get:Rule val rule = createEmptyComposeRule()

    @Before fun startServer() = StubServerProcess.start()

    @After fun tearDown() { stopKoin() }

    @Test
    fun withoutStoredTokenTheFirstScreenIsLogin() {
        ActivityScenario.launch(MainActivity::class.java)
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Enter the identifier code to connect this device").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Connect").assertExists()
    }

    @Test
    fun withStoredTokenTheFirstScreenIsDisplay() {
        PreferencesManager(ApplicationProvider.getApplicationContext())
            .putString("token", StubServerProcess.tokenFor("LOBBY01"))
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        var webView: WebView? = null
        rule.waitUntil(10_000) {
            scenario.onActivity { webView = it.findWebView() }
            webView?.let { shadowOf(it).lastLoadDataWithBaseURL } != null
        }
        val load = shadowOf(webView!!).lastLoadDataWithBaseURL
        assertEquals(ApiEndpoints.BASE_URL, load.baseUrl)
        assertTrue(load.data.contains("Welcome loop"))
    }
}
