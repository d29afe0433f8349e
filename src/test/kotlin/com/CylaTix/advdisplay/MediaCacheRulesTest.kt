package com.CylaTix.advdisplay

import com.CylaTix.advdisplay.core.data.network.ApiEndpoints
import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.CylaTix.advdisplay.display.data.cache.MediaCacheManager
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The media cache's rules for what it keeps. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MediaCacheRulesTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val manager = MediaCacheManager(context)
    private val dir = File(context.getExternalFilesDir(null), "video_cache").apply { mkdirs() }

    private fun file(name: String, ageMs: Long) = File(dir, name).apply {
        writeBytes(ByteArray(8))
        setLastModified(System.currentTimeMillis() - ageMs)
    }

    @Test
    fun cleanupDropsPartialFilesAndOldMediaThePageNoLongerUses() {
        val day = 24 * 60 * 60 * 1000L
        val partial = file("A.mp4.tmp", 0)
        val oldUnused = file("OLD.mp4", day + 60_000)
        val oldInUse = file("USED.mp4", day + 60_000)
        val recent = file("NEW.png", 60_000)
        manager.trackRequestedUlid("USED")
        manager.cleanupOrphanedVideos()
        assertFalse(partial.exists())
        assertFalse(oldUnused.exists())
        assertTrue(oldInUse.exists())
        assertTrue(recent.exists())
        assertEquals(listOf("USED", "NEW").sorted(), manager.getCacheStats().filenames.map { it.ulid }.sorted())
    }

    @Test
    fun failedDownloadLeavesNothingCached() = runBlocking {
        StubServerProcess.start()
        assertFalse(manager.downloadMedia("${ApiEndpoints.BASE_URL}storage/MISSING.mp4", "MISSING", "mp4"))
        assertNull(manager.getCachedMedia("MISSING", "mp4"))
        assertEquals(0, manager.getDownloadsInProgressCount())
    }
}
