/*
 * Combines a remote fetch with a local HTML cache. On a successful fetch, CSS is injected into the
 * HTML, and that injected HTML is both stored and returned. Any other result passes through
 * unchanged and leaves the cache alone. Cached reads wrap the stored HTML without fetching.
 */
package com.CylaTix.advdisplay.display.data.repository

import com.CylaTix.advdisplay.core.domain.model.Result
import com.CylaTix.advdisplay.display.data.cache.HtmlCacheManager
import com.CylaTix.advdisplay.display.data.remote.DisplayRemoteDataSource
import com.CylaTix.advdisplay.display.domain.model.DisplayContent
import com.CylaTix.advdisplay.display.domain.repository.DisplayRepository
import com.CylaTix.advdisplay.display.utils.CssInjector

class DisplayRepositoryImpl(
    private val remoteDataSource: DisplayRemoteDataSource,
    private val htmlCacheManager: HtmlCacheManager
) : DisplayRepository {

    override suspend fun loadDisplay(): Result<DisplayContent> =
        when (val res = remoteDataSource.fetchDisplay()) {
            is Result.Success -> {
                val injectedHtml = CssInjector.inject(res.data.html)
                val content = res.data.copy(html = injectedHtml)
                // The cache holds the already injected HTML, so a later cached load returns the
                // same markup without injecting again.
                htmlCacheManager.saveHtml(injectedHtml)
                Result.Success(content)
            }
            else -> res
        }

    override suspend fun loadCachedDisplay(): Result<DisplayContent?> {
        val cached = htmlCacheManager.loadCachedHtml()
        return if (cached != null) {
            Result.Success(DisplayContent(cached, isFromCache = true))
        } else {
            // An empty cache counts as success with null, not as an error, so callers must check
            // for null.
            Result.Success(null)
        }
    }

    override suspend fun clearCache() {
        htmlCacheManager.clearCache()
    }
}
