/*
 * Drives a display screen that shows server-supplied HTML, falling back to cached HTML when the
 * network is down or the load fails. Persistent UI data lives in a StateFlow of DisplayState.
 * One-shot navigation goes through a buffered channel of DisplayEffect. Construction reads the app
 * version, starts a load and then begins watching connectivity. A 401 from the load, an explicit
 * logout or a restart all end by sending NavigateToLogin.
 */
package com.CylaTix.advdisplay.display.presentation.viewmodel

import android.content.Context
import android.content.pm.PackageManager
import android.webkit.CookieManager
import android.webkit.WebStorage
import android.webkit.WebView
import com.CylaTix.advdisplay.core.domain.model.AppError
import com.CylaTix.advdisplay.core.domain.model.Result
import com.CylaTix.advdisplay.core.presentation.BaseViewModel
import com.CylaTix.advdisplay.core.utils.NetworkConnectivity
import com.CylaTix.advdisplay.display.application.usecase.ClearAuthSessionUseCase
import com.CylaTix.advdisplay.display.application.usecase.LoadCachedDisplayUseCase
import com.CylaTix.advdisplay.display.application.usecase.LoadDisplayUseCase
import com.CylaTix.advdisplay.display.application.usecase.PerformLogoutUseCase
import com.CylaTix.advdisplay.display.data.cache.HtmlCacheManager
import com.CylaTix.advdisplay.display.data.cache.MediaCacheManager
import com.CylaTix.advdisplay.display.data.cache.ResourceCacheManager
import com.CylaTix.advdisplay.display.data.model.CacheStats
import com.CylaTix.advdisplay.display.presentation.effect.DisplayEffect
import com.CylaTix.advdisplay.display.presentation.event.DisplayEvent
import com.CylaTix.advdisplay.display.presentation.state.DisplayState
import com.CylaTix.advdisplay.update.domain.model.result.UpdateCheckResult
import com.CylaTix.advdisplay.update.domain.service.AppUpdateService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class DisplayViewModel(
    private val loadDisplayUseCase: LoadDisplayUseCase,
    private val loadCachedDisplayUseCase: LoadCachedDisplayUseCase,
    private val clearAuthSessionUseCase: ClearAuthSessionUseCase,
    private val performLogoutUseCase: PerformLogoutUseCase,
    private val htmlCacheManager: HtmlCacheManager,
    private val mediaCacheManager: MediaCacheManager,
    private val resourceCacheManager: ResourceCacheManager,
    val networkConnectivity: NetworkConnectivity,
    private val appUpdateService: AppUpdateService,
    private val context: Context,
) : BaseViewModel() {

    /**
     * Every change goes through update with copy, so concurrent coroutines each apply their change
     * atomically to the latest state.
     */
    private val _state = MutableStateFlow(DisplayState())
    val state: StateFlow<DisplayState> = _state.asStateFlow()

    /**
     * Buffered, so send only suspends once the buffer is full, and receiveAsFlow hands each effect
     * to a single collector rather than replaying it.
     */
    private val _effects = Channel<DisplayEffect>(Channel.BUFFERED)
    val effects: Flow<DisplayEffect> = _effects.receiveAsFlow()

    init {
        loadAppVersion()
        loadDisplay()

        observeNetwork()
    }

    /**
     * A back press never leaves the screen; it only raises the admin dialog.
     */
    fun handleEvent(event: DisplayEvent) {
        when (event) {
            is DisplayEvent.LoadDisplay    -> loadDisplay()
            is DisplayEvent.OnPageFinished -> onPageFinished()
            is DisplayEvent.On401Received  -> handle401()
            is DisplayEvent.OnBackPressed  -> _state.update { it.copy(showAdminDialog = true) }
            is DisplayEvent.DismissAdminDialog -> _state.update { it.copy(showAdminDialog = false) }
            is DisplayEvent.DismissError   -> _state.update { it.copy(errorMessage = null) }
        }
    }


    private fun loadAppVersion() {
        val version = try {
            // A null versionName and a missing package both give "Unknown".
            context.packageManager
                .getPackageInfo(context.packageName, 0)
                .versionName ?: "Unknown"
        } catch (e: PackageManager.NameNotFoundException) {
            "Unknown"
        }

        _state.update { it.copy(appVersion = version) }
    }

    private fun loadDisplay() {
        scope.launch {
            _state.update { it.copy(isLoading = true, errorMessage = null) }

            // Resets the media manager's requested ids before each load.
            mediaCacheManager.resetRequestedUlids()

            // When offline, no network request is made and the cache is tried with a fixed
            // message.
            if (!networkConnectivity.isNetworkAvailable()) {
                loadFromCache("No internet connection")
                return@launch
            }

            when (val result = loadDisplayUseCase()) {
                is Result.Success -> _state.update {
                    it.copy(html = result.data.html, isLoading = false, isOffline = false)
                }
                is Result.Error -> {
                    // Unauthorized skips the cache fallback, so stale content is not shown after
                    // the session is rejected.
                    if (result.error is AppError.Unauthorized) {
                        handle401()
                        return@launch
                    }
                    loadFromCache(result.error.message)
                }
                is Result.Loading -> Unit
            }
        }
    }

    /**
     * Only a successful non-null cache read replaces html and sets isOffline; otherwise the
     * previous html stays and only an error message is set.
     */
    private suspend fun loadFromCache(networkErrorMsg: String?) {
        when (val cached = loadCachedDisplayUseCase()) {
            is Result.Success -> if (cached.data != null) {
                _state.update {
                    it.copy(html = cached.data, isLoading = false, isOffline = true)
                }
            } else {
                _state.update {
                    it.copy(
                        isLoading = false,
                        errorMessage = "No cached content available.\n$networkErrorMsg",
                    )
                }
            }
            is Result.Error -> _state.update {
                it.copy(isLoading = false, errorMessage = networkErrorMsg)
            }
            is Result.Loading -> Unit
        }
    }


    /**
     * Recomputed on every read: media stats with the resource count and byte total from the
     * resource cache copied in.
     */
    val cacheStats: CacheStats
        get() {
            val video = mediaCacheManager.getCacheStats()
            val (resCount, resBytes) = resourceCacheManager.getStats()
            return video.copy(resourceCount = resCount, resourceSizeBytes = resBytes)
        }

    val downloadsInProgress: Int get() = mediaCacheManager.getDownloadsInProgressCount()

    /**
     * Retries pending downloads before removing orphaned videos, both in one coroutine.
     */
    private fun onPageFinished() {
        scope.launch {
            mediaCacheManager.retryPendingDownloads()
            mediaCacheManager.cleanupOrphanedVideos()
        }
    }

    /**
     * Clears the session before navigating, so the login screen starts without credentials.
     */
    private fun handle401() {
        scope.launch {
            clearAuthSessionUseCase()
            _state.update { it.copy(isLoading = false) }
            _effects.send(DisplayEffect.NavigateToLogin)
        }
    }

    fun clearCacheAndLogout() {
        scope.launch {
            // A failing server logout is ignored so the local wipe below still runs.
            try {
                performLogoutUseCase()
            } catch (_: Exception) {}

            htmlCacheManager.clearCache()
            mediaCacheManager.clearAllVideos()
            resourceCacheManager.clearCache()
            clearAuthSessionUseCase()

            // WebView must be created on the main thread; clearing through a throwaway instance
            // empties the WebView cache shared by the process, and WebStorage and CookieManager
            // are process-wide as well.
            withContext(Dispatchers.Main) {
                val dummyWebView = WebView(context)
                dummyWebView.clearCache(true)
                dummyWebView.clearFormData()
                dummyWebView.clearHistory()
                dummyWebView.clearSslPreferences()
                dummyWebView.destroy()

                WebStorage.getInstance().deleteAllData()

                CookieManager.getInstance().removeAllCookies(null)
            }

            // Navigation happens only after every cache and WebView store above has been cleared.
            _effects.send(DisplayEffect.NavigateToLogin)
        }
    }

    /**
     * Unlike clearCacheAndLogout, caches are kept and navigation waits for performLogoutUseCase to
     * return.
     */
    fun logout() {
        scope.launch {
            performLogoutUseCase()
            _effects.send(DisplayEffect.NavigateToLogin)
        }
    }

    /**
     * Only sends NavigateToLogin; state and caches are left as they are.
     */
    fun restart() {
        scope.launch {
            _effects.send(DisplayEffect.NavigateToLogin)
        }
    }


    /**
     * Success calls onResult with the update result and a null message; Error calls it with null
     * and the error message; Loading never calls it.
     */
    fun checkForUpdate(onResult: (UpdateCheckResult?, String?) -> Unit) {
        scope.launch {
            when (val result = appUpdateService.checkForUpdate()) {
                is Result.Success -> onResult(result.data, null)
                is Result.Error   -> onResult(null, result.error.message)
                is Result.Loading -> {}
            }
        }
    }
/**
 * Runs at once on the caller's thread, without a coroutine.
 */
fun downloadUpdate(url: String) {
    appUpdateService.downloadAndInstall(url)
}



override fun onCleared() {
    super.onCleared()
    // Runs after super.onCleared(), so the update service is released only when the view model
    // itself is torn down.
    appUpdateService.cleanup()
}

/**
 * Each availability change overwrites isOffline, whichever source supplied the current html;
 * collection lasts as long as the scope.
 */
private fun observeNetwork() {
    scope.launch {
        networkConnectivity.observeNetworkAvailability().collect { isAvailable ->
            _state.update { it.copy(isOffline = !isAvailable) }
        }
    }
}

}
