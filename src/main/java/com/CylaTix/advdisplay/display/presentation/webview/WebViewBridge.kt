/*
 * Exposes two JavaScript-callable methods that forward page events to Kotlin callbacks: a refresh
 * request, and a JSON object of ulid-to-name pairs decoded into a map.
 */
package com.CylaTix.advdisplay.display.presentation.webview

import android.webkit.JavascriptInterface
import org.json.JSONObject

class WebViewBridge(
    private val onRefreshRequested: () -> Unit,
    private val onVideoNamesReceived: (Map<String, String>) -> Unit = {},
) {
    @JavascriptInterface
    fun refreshDisplay() {
        onRefreshRequested()
    }

    @JavascriptInterface
    fun reportVideoNames(json: String) {
        // Malformed JSON throws inside the try, so the report is dropped silently and
        // onVideoNamesReceived is not called.
        try {
            val obj = JSONObject(json)
            val map = mutableMapOf<String, String>()
            val keys = obj.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                map[key] = obj.getString(key)
            }
            onVideoNamesReceived(map)
        } catch (_: Exception) {}
    }
}
