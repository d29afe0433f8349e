package com.CylaTix.advdisplay

import com.CylaTix.advdisplay.core.data.network.ApiEndpoints
import com.CylaTix.advdisplay.display.data.cache.MediaCacheManager
import com.CylaTix.advdisplay.display.data.cache.ResourceCacheManager
import com.CylaTix.advdisplay.display.presentation.webview.WebViewBridge
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Job 4: media and resource caching inside the page, through the WebView's own client. */
class PageCachingJobTest : AppTestBase() {

    private val video = "01HZX3K8Q2M4N6P8R0T2V4W6Y8"
    private fun client() = shadowOf(webView()!!).webViewClient
    private fun media() = koin<MediaCacheManager>()

    @Test
    fun storageMediaIsDownloadedOnceThenServedFromCacheWithRanges() {
        launchSignedIn()
        val url = "${ApiEndpoints.BASE_URL}storage/$video.mp4"
        assertNull(client().shouldInterceptRequest(webView(), request(url)))
        waitUntil { media().getCachedMedia(video, "mp4") != null }

        val whole = client().shouldInterceptRequest(webView(), request(url))!!
        assertEquals(200, whole.statusCode)
        assertEquals("video/mp4", whole.mimeType)
        assertEquals(4096, whole.data.readBytes().size)

        val tail = client().shouldInterceptRequest(webView(), request(url, mapOf("Range" to "bytes=100-")))!!
        assertEquals(206, tail.statusCode)
        assertEquals("bytes 100-4095/4096", tail.responseHeaders["Content-Range"])
        assertEquals(3996, tail.data.readBytes().size)

        val head = client().shouldInterceptRequest(webView(), request(url, mapOf("Range" to "bytes=0-99")))!!
        assertEquals("bytes 0-99/4096", head.responseHeaders["Content-Range"])
        assertEquals("100", head.responseHeaders["Content-Length"])
        assertEquals(100, head.data.readBytes().size)
    }

    @Test
    fun afterPageLoadPendingDownloadsAreRetriedAndVideoNamesReported() {
        launchSignedIn()
        val ulid = "01HZX3KANEWMEDIA0000000000"
        val url = "${ApiEndpoints.BASE_URL}storage/$ulid.png"
        client().shouldInterceptRequest(webView(), request(url))
        // The server does not have the file yet, so that download fails and stays pending.
        Thread.sleep(500)
        assertNull(media().getCachedMedia(ulid, "png"))
        File(StubServerProcess.dataDir, "public/storage/01HZX3K9A1B3C5D7E9F1G3H5J7.png")
            .copyTo(File(StubServerProcess.dataDir, "public/storage/$ulid.png"))

        client().onPageFinished(webView(), ApiEndpoints.BASE_URL)
        waitUntil { media().getCachedMedia(ulid, "png") != null }

        val bridge = shadowOf(webView()!!).getJavascriptInterface("AndroidBridge") as WebViewBridge
        bridge.reportVideoNames("""{"$ulid":"New banner"}""")
        val file = media().getCacheStats().filenames.single { it.ulid == ulid }
        assertEquals("New banner", file.displayName)
        assertTrue(file.isServedFromCache)
    }

    @Test
    fun pageResourcesAreCachedOnlineAndServedOffline() {
        launchSignedIn()
        val url = "${ApiEndpoints.BASE_URL}assets/display.css"
        assertNull(client().shouldInterceptRequest(webView(), request(url)))
        waitUntil { koin<ResourceCacheManager>().getCached(url) != null }

        setOnline(false)
        val served = client().shouldInterceptRequest(webView(), request(url))
        assertNotNull(served)
        assertEquals("text/css", served!!.mimeType)
        assertTrue(served.data.readBytes().decodeToString().startsWith("body {"))
        assertEquals(1, koin<ResourceCacheManager>().getStats().first)
    }
}
