/*
 * Two launch tests that differ only in whether a token is stored first. With none, the login
 * prompt and the Connect button must appear. With one, the WebView must have been loaded with
 * ApiEndpoints.BASE_URL as its base, and Connect must be absent.
 */
package com.CylaTix.advdisplay

import androidx.compose.ui.test.onNodeWithText
import com.CylaTix.advdisplay.core.data.network.ApiEndpoints
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Job 1: the start, and CheckAuthUseCase picking the first screen. */
class AppStartRoutingTest : AppTestBase() {

    @Test
    fun withoutStoredTokenTheFirstScreenIsLogin() {
        launch()
        waitForText("Enter the identifier code to connect this device")
        rule.onNodeWithText("Connect").assertExists()
    }

    @Test
    fun withStoredTokenTheFirstScreenIsDisplay() {
        launchSignedIn()
        assertEquals(ApiEndpoints.BASE_URL, shadowOf(webView()!!).lastLoadDataWithBaseURL.baseUrl)
        rule.onNodeWithText("Connect").assertDoesNotExist()
    }
}
