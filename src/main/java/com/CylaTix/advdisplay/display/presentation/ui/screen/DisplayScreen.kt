/*
 * Renders the display screen: a full-screen WebView showing HTML from the view model's state, with
 * a loading overlay and an error card drawn over it, plus admin and update dialogs. State flows
 * one way from viewModel.state into composition, while taps, back presses and page activity flow
 * back as DisplayEvent values passed to handleEvent. One-shot DisplayEffect values arrive on a
 * separate stream that is collected for as long as the screen is composed. The WebView reaches the
 * cache managers through CachingWebViewClient and the page's script through WebViewBridge, so page
 * loads, 401 responses and refresh requests all become events. The update check is local Compose
 * state, moved from Checking to a result state by the callback given to checkForUpdate.
 */
package com.CylaTix.advdisplay.display.presentation.ui.screen

import android.content.Context
import android.os.Build
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.runtime.LaunchedEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.compose.foundation.layout.Spacer
import com.CylaTix.advdisplay.core.data.network.ApiEndpoints
import com.CylaTix.advdisplay.display.data.cache.MediaCacheManager
import com.CylaTix.advdisplay.display.data.cache.ResourceCacheManager
import com.CylaTix.advdisplay.display.presentation.effect.DisplayEffect
import com.CylaTix.advdisplay.display.presentation.event.DisplayEvent
import com.CylaTix.advdisplay.display.presentation.state.UpdateDialogState
import com.CylaTix.advdisplay.display.presentation.ui.component.AdminOptionsDialog
import com.CylaTix.advdisplay.display.presentation.ui.component.UpdateAlreadyLatestDialog
import com.CylaTix.advdisplay.display.presentation.ui.component.UpdateAvailableDialog
import com.CylaTix.advdisplay.display.presentation.ui.component.UpdateCheckingDialog
import com.CylaTix.advdisplay.display.presentation.ui.component.UpdateErrorDialog
import com.CylaTix.advdisplay.display.presentation.viewmodel.DisplayViewModel
import com.CylaTix.advdisplay.display.presentation.webview.CachingWebViewClient
import com.CylaTix.advdisplay.display.presentation.webview.WebViewBridge

/**
 * onNavigateToLogin runs only when a NavigateToLogin effect arrives, while onForceStop and
 * onRestart run only from admin dialog actions, after that dialog has been dismissed.
 */
@Composable
fun DisplayScreen(
    viewModel: DisplayViewModel,
    mediaCacheManager: MediaCacheManager,
    resourceCacheManager: ResourceCacheManager,
    onNavigateToLogin: () -> Unit,
    onForceStop: () -> Unit,
    onRestart: () -> Unit
) {
    // Collection follows the lifecycle, and because state is delegated with by, lambdas such as
    // update read the latest value each time they run.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // This scope belongs to this composition and is handed to CachingWebViewClient, so coroutines
    // launched there are cancelled when DisplayScreen leaves composition.
    val coroutineScope = rememberCoroutineScope()

    // Holds the live view so the ReloadWebView effect can reach it; it is null before the factory
    // runs and after onRelease.
    var webViewInstance by remember { mutableStateOf<WebView?>(null) }

    // ── Last loaded HTML, so the WebView only reloads when it changes ─
    var loadedHtml by remember { mutableStateOf<String?>(null) }

    // ── Admin dialog data ─────────────────────────────────────
    val cacheStats       = viewModel.cacheStats
    // cacheStats is read again on every recomposition of this screen.
    val downloadsInProgress = viewModel.downloadsInProgress

    // ── Update dialog state ───────────────────────────────────
    var updateDialogState by remember { mutableStateOf<UpdateDialogState>(UpdateDialogState.Hidden) }

    // ── Effects ───────────────────────────────────────────────
    LaunchedEffect(Unit) {
        // Keyed on Unit, this collector starts once and runs until the screen leaves composition.
        // ReloadWebView is dropped by the safe call while no WebView exists, and ShowToast is
        // consumed without showing anything.
        viewModel.effects.collect { effect ->
            when (effect) {
                is DisplayEffect.ReloadWebView -> webViewInstance?.reload()
                is DisplayEffect.NavigateToLogin -> onNavigateToLogin()
                is DisplayEffect.ShowToast -> Unit
            }
        }
    }

    // ── Back button handler: opens the admin dialog ───────────
    BackHandler(enabled = true) {
        // The handler is always enabled, so system back never pops this screen; the view model's
        // handling of OnBackPressed decides what happens.
        viewModel.handleEvent(DisplayEvent.OnBackPressed)
    }

    // ── Root container ────────────────────────────────────────
    Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {

        // ── WebView ───────────────────────────────────────────
        if (state.hasContent) {
            // The factory runs each time this enters composition, which happens whenever
            // hasContent becomes true. Leaving composition destroys that WebView in onRelease.
            AndroidView(
                factory = { ctx: Context ->
                    WebView(ctx).apply {
                        // MATCH_PARENT makes the view fill the AndroidView, which in turn fills
                        // the black root Box.
                        layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )

                        // JavaScript bridge exposed to the page as "AndroidBridge"
                        addJavascriptInterface(
                            WebViewBridge(
                                onRefreshRequested     = { viewModel.handleEvent(DisplayEvent.LoadDisplay) },
                                onVideoNamesReceived   = { mapping ->
                                    mapping.forEach { (ulid, name) ->
                                        mediaCacheManager.trackVideoName(ulid, name)
                                    }
                                }
                            ), "AndroidBridge"
                        )

                        // Only confirm() dialogs are overridden; alert() and other dialogs keep
                        // the default WebChromeClient behaviour.
                        webChromeClient = object : WebChromeClient() {
                            // Auto-confirm JS confirm() dialogs mentioning "expired"
                            // and reload the display.
                            override fun onJsConfirm(
                                view: WebView?, url: String?, message: String?,
                                result: JsResult?
                            ): Boolean {
                                // contains is case-sensitive: "Session expired" matches, but
                                // "Session Expired" falls through to the default handling.
                                if (message?.contains("expired") == true) {
                                    // Resolving the JsResult answers the page's pending confirm()
                                    // call with true before the display reloads, and returning
                                    // true tells the WebView the dialog was handled here.
                                    result?.confirm()
                                    viewModel.handleEvent(DisplayEvent.LoadDisplay)
                                    return true
                                }
                                // Any other message, including a null one, gets the default
                                // handling.
                                return super.onJsConfirm(view, url, message, result)
                            }
                        }

                        // The three callbacks turn page activity into events: a finished load
                        // sends OnPageFinished, a 401 sends On401Received with its URL, and an
                        // intercepted reload sends LoadDisplay.
                        webViewClient = CachingWebViewClient(
                            mediaCacheManager = mediaCacheManager,
                            resourceCacheManager = resourceCacheManager,
                            networkConnectivity = viewModel.networkConnectivity,
                            coroutineScope = coroutineScope,
                            onPageLoaded = { viewModel.handleEvent(DisplayEvent.OnPageFinished) },
                            on401Received = { url -> viewModel.handleEvent(DisplayEvent.On401Received(url)) },
                            onReloadIntercepted = { viewModel.handleEvent(DisplayEvent.LoadDisplay) }
                        )

                        // JavaScript must be on for the page to call AndroidBridge, media can
                        // start without a user tap, and the wide viewport with overview mode
                        // scales the page to the screen width.
                        settings.apply {
                            javaScriptEnabled = true
                            domStorageEnabled = true
                            mediaPlaybackRequiresUserGesture = false
                            cacheMode = WebSettings.LOAD_DEFAULT
                            useWideViewPort = true
                            loadWithOverviewMode = true
                            databaseEnabled = true
                            allowFileAccess = true
                            // saveFormData is deprecated, so it is only set below API 26.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                                @Suppress("DEPRECATION")
                                saveFormData = false
                            }
                        }

                        // Accept cookies, including third-party ones, for this WebView
                        val cookieManager = CookieManager.getInstance()
                        // CookieManager is a process-wide singleton, so this setting applies to
                        // all WebViews, while third-party cookies are enabled per view by passing
                        // this.
                        cookieManager.setAcceptCookie(true)
                        cookieManager.setAcceptThirdPartyCookies(this, true)

                        // Writing this Compose state from the factory makes the new view reachable
                        // by the effect collector.
                        webViewInstance = this
                        // A new WebView starts empty, so update loads the HTML into it again.
                        loadedHtml = null
                    }
                },
                modifier = Modifier.fillMaxSize(),
                onRelease = { webView ->
                    webViewInstance = null
                    webView.destroy()
                },
                update = { webView ->
                    // Reload the HTML only when it changes.
                    val html = state.html
                    if (html != null && loadedHtml != html) {
                        // loadedHtml is recorded before loading, so later update calls with the
                        // same string skip the reload. If "A" is loaded and the state is
                        // recomposed with "A", nothing happens; "B" triggers a load, and a null
                        // html keeps the current page.
                        loadedHtml = html
                        // Relative URLs in the HTML resolve against ApiEndpoints.BASE_URL rather
                        // than an empty origin, and the null history URL adds no history entry.
                        webView.loadDataWithBaseURL(
                            ApiEndpoints.BASE_URL, html,
                            "text/html", "UTF-8", null
                        )
                    }
                }
            )
        }

        // ── Loading overlay (minimal, fades in/out) ──────────
        AnimatedVisibility(
            visible = state.isLoading,
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            // The alpha byte of 0xCC gives a black scrim of about 80% opacity. It is drawn after
            // the WebView in the Box, so it covers the page.
            Box(
                modifier = Modifier.fillMaxSize().background(Color(0xCC000000)),
                contentAlignment = Alignment.Center
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    CircularProgressIndicator(modifier = Modifier.size(48.dp), color = Color.White)
                    Spacer(Modifier.height(16.dp))
                    // When offline, the label tells the viewer that cached content is being
                    // loaded.
                    Text(
                        text = if (state.isOffline) "Loading cached content…" else "Loading…",
                        color = Color.White,
                        fontSize = 18.sp
                    )
                }
            }
        }

        // ── Error state ───────────────────────────────────────
        if (state.hasError) {
            // The error overlay comes after the loading overlay in the Box, so if hasError and
            // isLoading are both true, the error card sits on top.
            Box(
                modifier = Modifier.fillMaxSize().background(Color(0xCC000000)),
                contentAlignment = Alignment.Center
            ) {
                Card(
                    modifier = Modifier.padding(40.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.White)
                ) {
                    Column(
                        modifier = Modifier.padding(32.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // A null errorMessage falls back to the generic text.
                        Text(
                            text = state.errorMessage ?: "An error occurred",
                            color = Color.Red,
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center
                        )
                        Spacer(Modifier.height(24.dp))
                        // Retry sends the same LoadDisplay event as the bridge refresh, the
                        // expired confirm() and intercepted reloads.
                        Button(
                            onClick = { viewModel.handleEvent(DisplayEvent.LoadDisplay) },
                            colors = ButtonDefaults.buttonColors(containerColor = Color.Black)
                        ) { Text("Retry") }
                    }
                }
            }
        }
    }

    // ── Admin Options Dialog ──────────────────────────────────
    if (state.showAdminDialog) {
        // Every action dismisses the admin dialog first, except onUpdateApk. That one leaves it
        // open while the update result is shown.
        AdminOptionsDialog(
            appVersion          = state.appVersion,
            cacheStats          = cacheStats,
            downloadsInProgress = downloadsInProgress,
            isOffline           = state.isOffline,
            onClearCache        = {
                viewModel.handleEvent(DisplayEvent.DismissAdminDialog)
                viewModel.clearCacheAndLogout()
            },
            onForceStop         = {
                viewModel.handleEvent(DisplayEvent.DismissAdminDialog)
                onForceStop()
            },
            onRestart           = {
                viewModel.handleEvent(DisplayEvent.DismissAdminDialog)
                onRestart()
            },
            onBackToMenu        = {
                viewModel.handleEvent(DisplayEvent.DismissAdminDialog)
                viewModel.logout()
            },
            onUpdateApk         = {
                updateDialogState = UpdateDialogState.Checking
                viewModel.checkForUpdate { updateResult, error ->
                    updateDialogState = when {
                        // An error takes priority even if a result is also given.
                        error != null -> UpdateDialogState.Error(error)
                        // A result with isUpdateAvailable true opens the download dialog and keeps
                        // the whole result for its downloadUrl.
                        updateResult?.isUpdateAvailable == true -> UpdateDialogState.Available(updateResult)
                        // A non-null result without an update shows both versions, for example
                        // current and server versions that are equal. If both arguments are null,
                        // the result is the generic error. Dismissing the Checking dialog sets
                        // Hidden, but this callback still assigns a result state when it runs.
                        updateResult != null ->
                            UpdateDialogState.AlreadyLatest(updateResult.currentVersion, updateResult.serverVersion)
                        else -> UpdateDialogState.Error("Unknown error")
                    }
                }
            },
            onDismiss           = {
                viewModel.handleEvent(DisplayEvent.DismissAdminDialog)
            }
        )
    }

    // ── Update Dialogs ────────────────────────────────────────
    when (val ds = updateDialogState) {
        is UpdateDialogState.Hidden       -> Unit
        is UpdateDialogState.Checking     -> UpdateCheckingDialog { updateDialogState = UpdateDialogState.Hidden }
        is UpdateDialogState.Available    -> UpdateAvailableDialog(
            currentVersion = ds.result.currentVersion,
            serverVersion  = ds.result.serverVersion,
            onDownloadNow  = {
                updateDialogState = UpdateDialogState.Hidden
                viewModel.downloadUpdate(ds.result.downloadUrl)
            },
            onLater        = { updateDialogState = UpdateDialogState.Hidden }
        )
        is UpdateDialogState.AlreadyLatest -> UpdateAlreadyLatestDialog(
            currentVersion = ds.currentVersion,
            serverVersion  = ds.serverVersion
        ) { updateDialogState = UpdateDialogState.Hidden }
        is UpdateDialogState.Error        -> UpdateErrorDialog(
            error = ds.message
        ) { updateDialogState = UpdateDialogState.Hidden }
    }
}
