package com.CylaTix.advdisplay.app

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

@Composable
fun ComposableSingletonsMainActivity2() {
    // Wraps the navigation root so all screens inherit MaterialTheme defaults.
    MaterialTheme {
        ComposableSingletonsMainActivity1()
    }
}
