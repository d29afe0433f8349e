/*
 * Starts the app's single activity and hands its whole UI to Compose: onCreate sets AppRoot as the
 * content, AppRoot applies MaterialTheme, and AppContent draws the navigation graph inside that
 * theme.
 */
package com.CylaTix.advdisplay.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import com.CylaTix.advdisplay.ui.navigation.AppNavigation

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { AppRoot() }
    }
}

@Composable
fun AppContent() {
    // Root content: every screen is reached through AppNavigation.
    AppNavigation()
}

@Composable
fun AppRoot() {
    // Wraps the navigation root so all screens inherit MaterialTheme defaults.
    MaterialTheme {
        AppContent()
    }
}
