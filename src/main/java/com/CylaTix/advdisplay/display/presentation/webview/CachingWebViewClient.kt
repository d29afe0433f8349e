/*
 * Intercepts WebView requests to serve media and other resources from local caches, and starts
 * background downloads into those caches when a copy is missing. Media URLs containing /storage/
 * go through mediaCacheManager, keyed by ulid and extension, with byte-range support for mp4.
 * Other non-API resources go through resourceCacheManager and are served from it only while the
 * network is unavailable. After each page load, two injected scripts send reload calls and video
 * names back to native code through AndroidBridge, and then onPageLoaded runs. Navigation to the
 * base URL and 401 responses are passed to the host through onReloadIntercepted and on401Received.
 */
package com.CylaTix.advdisplay.display.presentation.webview

import android.util.Log
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.CylaTix.advdisplay.core.data.network.ApiEndpoints
import com.CylaTix.advdisplay.core.utils.NetworkConnectivity
import com.CylaTix.advdisplay.display.data.cache.MediaCacheManager
import com.CylaTix.advdisplay.display.data.cache.ResourceCacheManager
import java.io.File
import java.io.FileInputStream
import java.io.RandomAccessFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Downloads are launched in coroutineScope on Dispatchers.IO, so cancelling that scope cancels any
 * download still running.
 */
class CachingWebViewClient(
    private val mediaCacheManager: MediaCacheManager,
    private val resourceCacheManager: ResourceCacheManager,
    private val networkConnectivity: NetworkConnectivity,
    private val coroutineScope: CoroutineScope,
    private val onPageLoaded: () -> Unit,
    private val on401Received: (String) -> Unit,
    private val onReloadIntercepted: () -> Unit,
) : WebViewClient() {

    /**
     * Compared against the lowercased extension, so "JPG" and "jpg" are both cached.
     */
    private val cachedExtensions = setOf("mp4", "jpg", "jpeg", "png", "gif", "webp")

    companion object {
        private const val TAG = "CachingWebViewClient"
    }

    /**
     * Returning null lets the WebView fetch the request over the network as usual, and every
     * branch that does not serve a cached file ends that way.
     */
    override fun shouldInterceptRequest(
        view: WebView?,
        request: WebResourceRequest?
    ): WebResourceResponse? {
        val url = request?.url?.toString() ?: return null
        val path = request.url?.path ?: ""

        if (url.contains("/storage/", ignoreCase = true)) {
            // URLs that mediaCacheManager cannot split into a ulid and an extension are left to
            // the network.
            val (ulid, ext) = mediaCacheManager.extractFileInfo(url) ?: return null
            if (ext.lowercase() !in cachedExtensions) return null

            // The ulid is tracked on every request, whether it ends in a cache hit or a miss.
            mediaCacheManager.trackRequestedUlid(ulid)

            val cached = mediaCacheManager.getCachedMedia(ulid, ext)
            if (cached != null) {
                Log.d(TAG, "Serving media from cache: $ulid.$ext")
                return serveLocalFile(cached, request)
            }

            // On a miss this load still goes to the network, and the download runs in the
            // background so that later requests for the same ulid can be served from cache.
            mediaCacheManager.registerPendingDownload(url, ulid, ext)
            Log.d(TAG, "Cache miss, background download: $ulid.$ext")
            coroutineScope.launch(Dispatchers.IO) {
                mediaCacheManager.downloadMedia(url, ulid, ext)
            }
            return null
        }

        // API calls and Livewire update calls are never cached or served from cache, so they
        // always reach the server.
        if (!path.startsWith("/api/") && !(path.contains("/livewire") && path.contains("/update"))) {
            // When offline with no cached copy, execution falls through to return null and the
            // WebView reports its usual load failure.
            if (!networkConnectivity.isNetworkAvailable()) {
                val cached = resourceCacheManager.getCached(url)
                if (cached != null) {
                    Log.d(TAG, "Offline — serving resource from cache: $url")
                    // Cached resources are always returned as 200 OK with UTF-8 encoding and the
                    // content type stored with the cache entry.
                    return WebResourceResponse(
                        cached.mimeType,
                        "UTF-8",
                        200,
                        "OK",
                        mapOf("Content-Type" to cached.mimeType),
                        FileInputStream(cached.file)
                    )
                }
            } else {
                // When online, the network copy is always used; a download starts only when
                // nothing is cached yet, so existing entries are not refreshed here.
                val cached = resourceCacheManager.getCached(url)
                if (cached == null) {
                    Log.d(TAG, "Online — background caching resource: $url")
                    coroutineScope.launch(Dispatchers.IO) {
                        resourceCacheManager.downloadAndCache(url)
                    }
                }
            }
        }

        return null
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // A null request returns false, so the WebView handles the navigation itself.
        val url = request?.url?.toString() ?: return false
        // Navigation to the base URL is handed to onReloadIntercepted instead of being loaded.
        if (url.trimEnd('/') == ApiEndpoints.BASE_URL.trimEnd('/')) {
            Log.d(TAG, "Intercepted base URL navigation, triggering reload")
            onReloadIntercepted()
            return true
        }
        return false
    }
    /**
     * Unknown extensions fall back to a generic binary type.
     */
    private fun mimeTypeForExtension(ext: String): String = when (ext.lowercase()) {
        "jpg", "jpeg" -> "image/jpeg"
        "png" -> "image/png"
        "gif" -> "image/gif"
        "webp" -> "image/webp"
        "mp4" -> "video/mp4"
        else -> "application/octet-stream"
    }

    /**
     * Range requests are honored only for files whose extension is exactly "mp4"; everything else
     * gets a full 200 response.
     */
    private fun serveLocalFile(file: File, request: WebResourceRequest): WebResourceResponse {
        val ext = file.extension
        val mimeType = mimeTypeForExtension(ext)
        val rangeHeader = request.requestHeaders["Range"]

        if (rangeHeader != null && ext == "mp4") {
            return serveRangeRequest(file, rangeHeader)
        }

        // Accept-Ranges tells the player it may follow up with Range requests, which take the 206
        // path.
        return WebResourceResponse(
            mimeType,
            null,
            200,
            "OK",
            mapOf(
                "Content-Length" to file.length().toString(),
                "Content-Type" to mimeType,
                "Accept-Ranges" to "bytes"
            ),
            FileInputStream(file)
        )
    }

    /**
     * Handles a single "bytes=start-end" range, where a missing end means the end of the file. For
     * example, "bytes=100-" on a 1000-byte file gives start 100, end 999 and 900 bytes, sent as
     * "bytes 100-999/1000".
     */
    private fun serveRangeRequest(file: File, rangeHeader: String): WebResourceResponse {
        val fileLength = file.length()
        val rangeStr = rangeHeader.removePrefix("bytes=")
        val parts = rangeStr.split("-")
        // A non-numeric start, including the suffix form "bytes=-500", falls back to 0.
        val start = parts[0].toLongOrNull() ?: 0L
        val end = parts.getOrNull(1)?.takeIf { it.isNotEmpty() }?.toLongOrNull() ?: (fileLength - 1)
        val contentLength = end - start + 1

        // The stream below is built on this file's descriptor, so it shares the file position set
        // by seek and begins reading at start.
        val raf = RandomAccessFile(file, "r")
        raf.seek(start)
        val inputStream = object : FileInputStream(raf.fd) {
            // Reads stop at the end of the range, so the body matches its Content-Length.
            private var remaining = contentLength
            override fun read(): Int = if (remaining <= 0) -1 else super.read().also { if (it >= 0) remaining-- }
            override fun read(b: ByteArray): Int = read(b, 0, b.size)
            override fun read(b: ByteArray, off: Int, len: Int): Int {
                if (remaining <= 0) return -1
                return super.read(b, off, minOf(len.toLong(), remaining).toInt()).also { if (it > 0) remaining -= it }
            }
            // Closing the response stream also closes the RandomAccessFile that owns the
            // descriptor.
            override fun close() {
                super.close()
                raf.close()
            }
        }

        return WebResourceResponse(
            "video/mp4",
            null,
            206,
            "Partial Content",
            mapOf(
                "Content-Range" to "bytes $start-$end/$fileLength",
                "Content-Length" to contentLength.toString(),
                "Content-Type" to "video/mp4",
                "Accept-Ranges" to "bytes"
            ),
            inputStream
        )
    }

    /**
     * Runs after every page finish, so both scripts are injected again on each load.
     */
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        Log.d(TAG, "Page finished: $url")
        // Replaces window.location.reload so that a page-initiated reload calls
        // AndroidBridge.refreshDisplay, when that object exists, instead of reloading.
        view?.evaluateJavascript("""
            window.location.reload = function() {
                if (window.AndroidBridge) {
                    AndroidBridge.refreshDisplay();
                }
            };
        """.trimIndent(), null)

        // Report video ULID→name mapping from x-data attributes
        view?.evaluateJavascript("""
            (function() {
                try {
                    var result = {};
                    document.querySelectorAll('[x-data]').forEach(function(el) {
                        var raw = el.getAttribute('x-data');
                        if (!raw || raw.indexOf('items:') === -1) return;
                        
                        var urlRegex = /url:\s*'([^']+)'/g;
                        var nameRegex = /name:\s*'([^']+)'/g;
                        
                        var urls = [];
                        var names = [];
                        var match;
                        
                        while ((match = urlRegex.exec(raw)) !== null) {
                            urls.push(match[1]);
                        }
                        while ((match = nameRegex.exec(raw)) !== null) {
                            names.push(match[1]);
                        }
                        
                        for (var i = 0; i < urls.length; i++) {
                            if (i < names.length) {
                                var parts = urls[i].split('/');
                                var filename = parts[parts.length - 1];
                                var ulid = filename.replace(/\.[^.]+${'$'}/, '');
                                result[ulid] = names[i];
                            }
                        }
                    });
                    if (window.AndroidBridge && Object.keys(result).length > 0) {
                        AndroidBridge.reportVideoNames(JSON.stringify(result));
                    }
                } catch(e) {}
            })();
        """.trimIndent(), null)

        // Called only after both scripts have been queued for evaluation.
        onPageLoaded()
    }

    override fun onReceivedHttpError(
        view: WebView?,
        request: WebResourceRequest?,
        errorResponse: WebResourceResponse?
    ) {
        super.onReceivedHttpError(view, request, errorResponse)
        // Responses with no status code or no request URL are ignored.
        val statusCode = errorResponse?.statusCode ?: return
        val url = request?.url?.toString() ?: return

        // Only 401 reaches the host; every other HTTP error status is dropped here.
        if (statusCode == 401) {
            Log.w(TAG, "401 received: $url")
            on401Received(url)
        }
    }

    /**
     * Failed loads are only logged, with no callback and no retry.
     */
    override fun onReceivedError(
        view: WebView?,
        errorCode: Int,
        description: String?,
        failingUrl: String?
    ) {
        Log.e(TAG, "WebView error ($errorCode): $description$failingUrl")
    }
}
