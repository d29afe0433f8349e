package com.CylaTix.advdisplay.app

import androidx.compose.runtime.Composable
import com.CylaTix.advdisplay.ui.navigation.AppNavigation

@Composable
fun ComposableSingletonsMainActivity1() {
    // Root content: every screen is reached through AppNavigation.
    AppNavigation()
}
