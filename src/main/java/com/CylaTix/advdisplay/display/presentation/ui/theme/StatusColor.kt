package com.CylaTix.advdisplay.display.presentation.ui.theme

import androidx.compose.ui.graphics.Color
import com.CylaTix.advdisplay.auth.presentation.ui.theme.afternoonTea
import com.CylaTix.advdisplay.auth.presentation.ui.theme.deepPurple
import com.CylaTix.advdisplay.auth.presentation.ui.theme.earlGrey
import com.CylaTix.advdisplay.auth.presentation.ui.theme.orangeGlow
import com.CylaTix.advdisplay.auth.presentation.ui.theme.purpleStraw

val StatusGreen = afternoonTea
val StatusAmber = Color(0xFFF59E0B)
val StatusBlue  = orangeGlow
val StatusGray  = earlGrey

val SurfaceDark = deepPurple
val SurfaceCard = purpleStraw
val BorderColor = purpleStraw.copy(alpha = 0.5f)
