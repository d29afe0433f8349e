/*
 * Names three screen tiers, ordered from tallest to shortest height band.
 */
package com.CylaTix.advdisplay.auth.presentation.model.enum_

enum class ScreenTier {
    TV,
    MEDIUM,
    COMPACT
}
