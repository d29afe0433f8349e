/*
 * Maps the display's status and surface color roles to colors, reusing the auth theme palette
 * except for statusAmber, which has its own value.
 */
package com.CylaTix.advdisplay.display.presentation.ui.theme

import androidx.compose.ui.graphics.Color
import com.CylaTix.advdisplay.auth.presentation.ui.theme.afternoonTea
import com.CylaTix.advdisplay.auth.presentation.ui.theme.deepPurple
import com.CylaTix.advdisplay.auth.presentation.ui.theme.earlGrey
import com.CylaTix.advdisplay.auth.presentation.ui.theme.orangeGlow
import com.CylaTix.advdisplay.auth.presentation.ui.theme.purpleStraw

val statusGreen = afternoonTea
val statusAmber = Color(0xFFF59E0B)
val statusBlue  = orangeGlow
val statusGray  = earlGrey

val surfaceDark = deepPurple
val surfaceCard = purpleStraw
/**
 * Same color as surfaceCard at half opacity.
 */
val borderColor = purpleStraw.copy(alpha = 0.5f)
