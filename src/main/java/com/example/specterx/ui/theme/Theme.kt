/*
 * Builds the app theme from the palette as a fixed dark Material 3 color scheme and applies it
 * through MaterialTheme with the shared Typography. SpecterXTheme is the entry point. Outside edit
 * mode it first paints the status and navigation bars PhantomBlack, then wraps the given content
 * in MaterialTheme.
 */
package com.example.specterx.ui.theme

import android.app.Activity
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

/**
 * Dark text goes on cyan and amber, light text on violet and coral. The tertiary and error
 * containers use the translucent Subtle colors with a solid accent as their foreground. The scrim
 * is black at alpha 0x80, about half opacity.
 */
private val PhantomColorScheme = darkColorScheme(
    primary = CyberCyan,
    onPrimary = PhantomBlack,
    primaryContainer = CyberCyanDark,
    onPrimaryContainer = GhostWhite,
    inversePrimary = CyberCyanDark,

    secondary = PhantomViolet,
    onSecondary = GhostWhite,
    secondaryContainer = PhantomVioletDark,
    onSecondaryContainer = GhostWhite,

    tertiary = SignalAmber,
    onTertiary = PhantomBlack,
    tertiaryContainer = SignalAmberSubtle,
    onTertiaryContainer = SignalAmberLight,

    background = PhantomBlack,
    onBackground = GhostWhite,

    surface = ObsidianDark,
    onSurface = GhostWhite,
    surfaceVariant = CharcoalSurface,
    onSurfaceVariant = SilverMist,
    surfaceTint = CyberCyan,
    inverseSurface = GhostWhite,
    inverseOnSurface = PhantomBlack,

    error = AlertCoral,
    onError = GhostWhite,
    errorContainer = AlertCoralSubtle,
    onErrorContainer = AlertCoral,

    outline = BorderSubtle,
    outlineVariant = DividerColor,

    scrim = Color(0x80000000),
)

@Composable
fun SpecterXTheme(
    darkTheme: Boolean = true,
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit
) {
    val view = LocalView.current
    // In edit mode, such as an IDE preview, there is no real Activity window, so the window
    // styling is skipped.
    if (!view.isInEditMode) {
        // SideEffect runs after each successful composition, so the bar styling is applied again
        // whenever this theme recomposes.
        SideEffect {
            // Requires the view's context to be the Activity itself; any other context makes this
            // cast throw.
            val window = (view.context as Activity).window
            window.statusBarColor = PhantomBlack.toArgb()
            window.navigationBarColor = PhantomBlack.toArgb()
            // Setting light appearance to false selects light icons, which stay readable on the
            // PhantomBlack bars.
            WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = false
            WindowCompat.getInsetsController(window, view).isAppearanceLightNavigationBars = false
        }
    }

    MaterialTheme(
        colorScheme = PhantomColorScheme,
        typography = Typography,
        content = content
    )
}
