package com.CylaTix.advdisplay

import android.webkit.JsResult
import android.webkit.WebResourceResponse
import com.CylaTix.advdisplay.core.data.network.ApiEndpoints
import com.CylaTix.advdisplay.display.presentation.webview.WebViewBridge
import java.io.File
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Job 5: reloads the page asks for, and a 401 on a page request. */
class ReloadJobTest : AppTestBase() {

    private fun serveNewPage(marker: String) {
        val page = File(StubServerProcess.dataDir, "pages/lobby.html")
        page.writeText(page.readText().replace("<body>", "<body><p>$marker</p>"))
    }

    @Test
    fun pageDrivenReloadsFetchTheDisplayAgain() {
        launchSignedIn()
        val webView = webView()!!

        serveNewPage("after refreshDisplay")
        (shadowOf(webView).getJavascriptInterface("AndroidBridge") as WebViewBridge).refreshDisplay()
        waitForPage("after refreshDisplay")

        serveNewPage("after base URL")
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, request(ApiEndpoints.BASE_URL.trimEnd('/'))))
        waitForPage("after base URL")
        assertFalse(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, request("${ApiEndpoints.BASE_URL}other")))

        serveNewPage("after expired")
        var confirmed = false
        val result = JsResult { confirmed = it.result }
        assertTrue(shadowOf(webView).webChromeClient.onJsConfirm(webView, null, "Your session expired. Reload?", result))
        assertTrue(confirmed)
        waitForPage("after expired")
        assertFalse(shadowOf(webView).webChromeClient.onJsConfirm(webView, null, "Delete?", JsResult { }))
    }

    @Test
    fun unauthorizedPageRequestReturnsToLogin() {
        launchSignedIn()
        val webView = webView()!!
        val denied = WebResourceResponse("application/json", "UTF-8", 401, "Unauthorized", emptyMap(), null)
        shadowOf(webView).webViewClient.onReceivedHttpError(webView, request("${ApiEndpoints.BASE_URL}api/ping"), denied)
        waitForText("Connect")
        assertNull(prefs.getString("token"))
    }
}
