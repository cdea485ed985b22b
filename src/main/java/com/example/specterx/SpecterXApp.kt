/*
 * Hands the whole UI to AppNavigation and adds nothing around it.
 */
package com.example.specterx

import androidx.compose.runtime.Composable
import com.example.specterx.ui.navigation.AppNavigation

/**
 * The app's root composable.
 */
@Composable
fun SpecterXApp() {
    AppNavigation()
}
