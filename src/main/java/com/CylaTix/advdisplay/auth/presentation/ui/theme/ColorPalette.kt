package com.CylaTix.advdisplay.auth.presentation.ui.theme

import androidx.compose.ui.graphics.Color

// ─────────────────────────────────────────────────────────────────────────────
// AdvDisplay — Brand Color Palette
// ─────────────────────────────────────────────────────────────────────────────

// ── Base raw palette ──────────────────────────────────────────────────────────
val deepPurple        = Color(0xFFFF746C)
val purpleStraw       = Color(0xFF532D6D)
val purpleHibiscus    = Color(0xFFC7B2EA)
val orangeGlow        = Color(0xFFFF6A42)
val afternoonTea      = Color(0xFF9CB092)
val earlGrey          = Color(0xFF6D6E71)

// ── Dark surface ramp ─────────────────────────────────────────────────────────
val darkSurface          = Color(0xFF1A0F2E)
val cardSurface          = deepPurple
/**
 * The border is purpleStraw at 40% opacity, so its final shade depends on the surface drawn
 * beneath it.
 */
val cardBorder           = purpleStraw.copy(alpha = 0.40f)

// ── Semantic color slots ──────────────────────────────────────────────────────
val accentPrimary        = orangeGlow
val accentPrimaryBright  = Color(0xFFFF8A6A)
val accentPrimaryDim     = Color(0xFF4A2218)
val focusRing            = purpleHibiscus

val textPrimary          = Color(0xFFFFFFFF)
val textSecondary        = purpleHibiscus
val textMuted            = earlGrey

val errorRed             = Color(0xFFEF4444)
val errorRedBg           = Color(0xFF2D1618)
val successGreen         = afternoonTea
