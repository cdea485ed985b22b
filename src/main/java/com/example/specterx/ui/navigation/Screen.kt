/*
 * Navigation destinations, each carrying its route string: login and main.
 */
package com.example.specterx.ui.navigation

sealed class Screen(val route: String) {
    data object Login : Screen("login")
    data object Main : Screen("main")
}
