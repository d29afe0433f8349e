package com.CylaTix.advdisplay.auth.presentation.ui.theme

import androidx.compose.ui.graphics.Color

// ─────────────────────────────────────────────────────────────────────────────
// AdvDisplay — Brand Color Palette
// ─────────────────────────────────────────────────────────────────────────────

// ── Base raw palette ──────────────────────────────────────────────────────────
val DeepPurple        = Color(0xFFFF746C)
val PurpleStraw       = Color(0xFF532D6D)
val PurpleHibiscus    = Color(0xFFC7B2EA)
val OrangeGlow        = Color(0xFFFF6A42)
val AfternoonTea      = Color(0xFF9CB092)
val EarlGrey          = Color(0xFF6D6E71)

// ── Dark surface ramp ─────────────────────────────────────────────────────────
val DarkSurface          = Color(0xFF1A0F2E)
val CardSurface          = DeepPurple
/**
 * The border is PurpleStraw at 40% opacity, so its final shade depends on the surface drawn
 * beneath it.
 */
val CardBorder           = PurpleStraw.copy(alpha = 0.40f)

// ── Semantic color slots ──────────────────────────────────────────────────────
val AccentPrimary        = OrangeGlow
val AccentPrimaryBright  = Color(0xFFFF8A6A)
val AccentPrimaryDim     = Color(0xFF4A2218)
val FocusRing            = PurpleHibiscus

val TextPrimary          = Color(0xFFFFFFFF)
val TextSecondary        = PurpleHibiscus
val TextMuted            = EarlGrey

val ErrorRed             = Color(0xFFEF4444)
val ErrorRedBg           = Color(0xFF2D1618)
val SuccessGreen         = AfternoonTea
