/*
 * Hosts the app's two-screen navigation: a one-time auth check picks whether the graph starts at
 * login or display, and nothing is drawn until that check sets a destination. Each destination
 * gets its view model from Koin and passes its screen callbacks that navigate. Moving between
 * login and display pops the previous screen, so back does not return to it. The display screen
 * also gets callbacks that open the system app-details page and relaunch the current activity.
 */
package com.CylaTix.advdisplay.ui.navigation

import android.app.Activity
import android.content.Intent
import android.net.Uri

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController

import com.CylaTix.advdisplay.auth.application.usecase.CheckAuthUseCase
import com.CylaTix.advdisplay.auth.presentation.ui.screen.LoginScreen
import com.CylaTix.advdisplay.auth.presentation.viewmodel.LoginViewModel
import com.CylaTix.advdisplay.core.domain.model.Result
import com.CylaTix.advdisplay.display.data.cache.MediaCacheManager
import com.CylaTix.advdisplay.display.data.cache.ResourceCacheManager
import com.CylaTix.advdisplay.display.presentation.ui.screen.DisplayScreen
import com.CylaTix.advdisplay.display.presentation.viewmodel.DisplayViewModel

import org.koin.compose.getKoin
import org.koin.compose.koinInject

@Composable
fun AppNavigation() {
    val navController = rememberNavController()
    val checkAuthUseCase = koinInject<CheckAuthUseCase>()
    val context = LocalContext.current
    var startDestination by remember { mutableStateOf<String?>(null) }

    // Keyed on Unit, so the check runs once when this composable enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        val result = checkAuthUseCase()
        // A failure, or a success carrying false, counts as unauthenticated and routes to login.
        val isAuthenticated = result is Result.Success && result.data
        startDestination = if (isAuthenticated) Screen.Display.route else Screen.Login.route
    }

    // Render nothing until the auth check has picked the start destination
    val destination = startDestination ?: return

    NavHost(
        navController = navController,
        startDestination = destination
    ) {
        composable(Screen.Login.route) {
            val koin = getKoin()
            // remember keeps one view model instance across recompositions of this destination
            // instead of calling Koin again each time.
            val vm = remember { koin.get<LoginViewModel>() }
            val onLoginSuccess = remember(navController) {
                {
                    navController.navigate(Screen.Display.route) {
                        // inclusive = true also removes login itself, so display becomes the only
                        // back-stack entry.
                        popUpTo(Screen.Login.route) { inclusive = true }
                    }
                }
            }
            LoginScreen(viewModel = vm, onNavigateToDisplay = onLoginSuccess)
        }

        composable(Screen.Display.route) {
            val koin = getKoin()
            val vm = remember { koin.get<DisplayViewModel>() }
            // Unlike the view model, the caches are fetched from Koin again on every
            // recomposition.
            val mediaCache = koin.get<MediaCacheManager>()
            val resourceCache = koin.get<ResourceCacheManager>()
            val onLogout = remember(navController) {
                {
                    navController.navigate(Screen.Login.route) {
                        popUpTo(Screen.Display.route) { inclusive = true }
                    }
                }
            }
            val onOpenSettings = remember(context) {
                {
                    val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                        // The package: URI points the settings page at this app's own details
                        // screen.
                        data = Uri.parse("package:${context.packageName}")
                    }
                    context.startActivity(intent)
                }
            }
            val onRestartApp = remember(context) {
                {
                    // If the context is not an Activity, restart does nothing.
                    val activity = context as? Activity
                    if (activity != null) {
                        val intent = activity.intent
                        // The activity's own launch intent is kept before finishing so a fresh
                        // instance can be started with it.
                        activity.finish()
                        activity.startActivity(intent)
                    }
                }
            }
            DisplayScreen(
                viewModel = vm,
                mediaCacheManager = mediaCache,
                resourceCacheManager = resourceCache,
                onNavigateToLogin = onLogout,
                onForceStop = onOpenSettings,
                onRestart = onRestartApp
            )
        }
    }
}
