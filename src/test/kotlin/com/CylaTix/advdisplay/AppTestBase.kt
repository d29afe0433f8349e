/*
 * Shared harness for the app tests. Each test starts with StubServerProcess running and reset,
 * launches MainActivity into scenario, and works through the Compose rule. Preferences come from a
 * fresh PreferencesManager, which reads the same file as the app, and Koin beans come from
 * GlobalContext. Helpers wait for text or for the WebView's page, find that WebView, switch
 * connectivity through Robolectric shadows, drive the admin dialog and build WebResourceRequest
 * values.
 */
package com.CylaTix.advdisplay

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.CylaTix.advdisplay.app.MainActivity
import com.CylaTix.advdisplay.core.storage.PreferencesManager
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The app launched as a user starts it, under Robolectric, against the server replacement. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    /**
     * An empty compose rule attaches to whatever activity the test launches, so launch must run
     * before any node query.
     */
    @get:Rule val rule = createEmptyComposeRule()

    val context: Context get() = ApplicationProvider.getApplicationContext()
    val prefs get() = PreferencesManager(context)
    lateinit var scenario: ActivityScenario<MainActivity>

    @Before fun startServer() {
        StubServerProcess.start()
        StubServerProcess.reset()
    }

    /**
     * Koin is stopped after each test so the next launch can start it again.
     */
    @After fun tearDown() { stopKoin() }

    /**
     * Reads a bean from the Koin instance the app started, so it works only after launch.
     */
    inline fun <reified T : Any> koin(): T = GlobalContext.get().get()

    fun launch() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    /** Launches as a device that signed in with [keycode] earlier, and waits for its page. */
    fun launchSignedIn(keycode: String = "LOBBY01") {
        // Both values are written before launch, so the app finds a signed-in device on its first
        // read; the stored keycode is also what the admin password is checked against.
        prefs.putString("token", StubServerProcess.tokenFor(keycode))
        prefs.putString("codes", keycode)
        launch()
        waitForPage()
    }

    /**
     * Polls until at least one node with exactly this text exists, failing after ten seconds by
     * default.
     */
    fun waitForText(text: String, timeoutMs: Long = 10_000) =
        rule.waitUntil(timeoutMs) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Uses a fixed five-second limit, shorter than the default limit of waitForText.
     */
    fun waitForTextGone(text: String) =
        rule.waitUntil(5_000) { rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty() }

    fun waitUntil(condition: () -> Boolean) = rule.waitUntil(10_000, condition)

    fun webView(): WebView? {
        var found: WebView? = null
        // onActivity runs on the main thread, so the result is passed out through a local
        // variable.
        scenario.onActivity { found = it.window.decorView.findWebView() }
        return found
    }

    /**
     * Null when there is no WebView yet, or when it has not been given page data.
     */
    fun loadedPage(): String? = webView()?.let { shadowOf(it).lastLoadDataWithBaseURL?.data }

    /** Waits until the WebView has been given a page that contains [marker]. */
    fun waitForPage(marker: String = "</head>") = waitUntil { loadedPage()?.contains(marker) == true }

    fun setOnline(online: Boolean) {
        // When no network is active, the first known network is used, so the callbacks always
        // receive a Network.
        val cm = context.getSystemService(ConnectivityManager::class.java)!!
        val network = cm.activeNetwork ?: cm.allNetworks.first()
        // Both the shadow's default-network flag and every registered callback are updated,
        // covering code that polls and code that listens.
        shadowOf(cm).setDefaultNetworkActive(online)
        shadowOf(cm).networkCallbacks.forEach { if (online) it.onAvailable(network) else it.onLost(network) }
    }

    /**
     * Goes through the dispatcher so that any registered back callback handles the press.
     */
    fun pressBack() = scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }

    /** Opens the admin dialog, picks [action] and answers the password prompt with [password]. */
    fun adminAction(action: String, password: String = "LOBBY01") {
        pressBack()
        waitForText("Admin Options")
        // Scrolls to the action first, since it may sit below the visible part of the dialog.
        rule.onNodeWithText(action).performScrollTo().performClick()
        waitForText("Admin password")
        // onNode fails unless exactly one node accepts text input, so the password prompt must be
        // the only text field on screen.
        rule.onNode(hasSetTextAction()).performTextInput(password)
        rule.onNodeWithText("OK").performClick()
    }

    /**
     * Builds a fixed GET request for the given url and headers that is not main-frame, not a
     * redirect and has no gesture.
     */
    fun request(url: String, headers: Map<String, String> = emptyMap()) = object : WebResourceRequest {
        override fun getUrl() = android.net.Uri.parse(url)
        override fun isForMainFrame() = false
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = headers
    }
}

/**
 * Searches the view tree depth-first and returns the first WebView it finds, or null when there is
 * none.
 */
private fun View.findWebView(): WebView? = when (this) {
    is WebView -> this
    is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).findWebView() }
    else -> null
}
