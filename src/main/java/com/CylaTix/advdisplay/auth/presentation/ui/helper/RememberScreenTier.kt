/*
 * Maps the current configuration's screen height in dp to a ScreenTier, recomputing only when
 * height or width changes.
 */
package com.CylaTix.advdisplay.auth.presentation.ui.helper

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalConfiguration
import com.CylaTix.advdisplay.auth.presentation.model.enum_.ScreenTier

@Composable
fun rememberScreenTier(): ScreenTier {
    val configuration = LocalConfiguration.current
    val height = configuration.screenHeightDp
    val width  = configuration.screenWidthDp

    return remember(height, width) {
        when {
            // Only height decides the tier: 540 dp gives MEDIUM, 600 gives TV, and 399 gives
            // COMPACT.
            height >= 600 -> ScreenTier.TV
            height >= 400 -> ScreenTier.MEDIUM
            else -> ScreenTier.COMPACT
        }
    }
}
