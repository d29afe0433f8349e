/*
 * Route strings that AppNavigation uses as destination keys and start targets.
 */
package com.CylaTix.advdisplay.ui.navigation

sealed class Screen(val route: String) {
    data object Login : Screen("login")
    data object Display : Screen("display")
}
