/*
 * Defines the app's fixed palette as Compose colors in 0xAARRGGBB form. It covers dark base
 * surfaces, four accent families, text grays, gradient stops and faint overlays. The leading byte
 * is alpha, so the Subtle and overlay colors are the same RGB as a solid color, made translucent.
 */
package com.example.specterx.ui.theme

import androidx.compose.ui.graphics.Color

// Core palette
val PhantomBlack = Color(0xFF0A0A0F)
val ObsidianDark = Color(0xFF12121A)
val CharcoalSurface = Color(0xFF1A1A24)
val MidnightCard = Color(0xFF22222E)
val SlateOverlay = Color(0xFF2A2A38)

// Accent colors
val CyberCyan = Color(0xFF00E5CC)
val CyberCyanDark = Color(0xFF00B8A3)
val CyberCyanLight = Color(0xFF5FFFFF)
/**
 * Alpha 0x33 is 51/255, about 20% opacity, over CyberCyan's RGB; every Subtle color uses this
 * alpha.
 */
val CyberCyanSubtle = Color(0x3300E5CC)

val PhantomViolet = Color(0xFF8B5CF6)
val PhantomVioletDark = Color(0xFF7C3AED)
val PhantomVioletLight = Color(0xFFA78BFA)
val PhantomVioletSubtle = Color(0x338B5CF6)

val SignalAmber = Color(0xFFF59E0B)
val SignalAmberLight = Color(0xFFFBBF24)
val SignalAmberSubtle = Color(0x33F59E0B)

val AlertCoral = Color(0xFFEF4444)
val AlertCoralDark = Color(0xFFDC2626)
val AlertCoralSubtle = Color(0x33EF4444)

// Text
val GhostWhite = Color(0xFFF8FAFC)
val SilverMist = Color(0xFFCBD5E1)
val DuskGray = Color(0xFF64748B)
val ShadowGray = Color(0xFF475569)

// Gradients
val GradientCyanStart = Color(0xFF00E5CC)
val GradientCyanEnd = Color(0xFF00B8A3)
val GradientVioletStart = Color(0xFF8B5CF6)
val GradientVioletEnd = Color(0xFF6366F1)

// Surface glow, borders and dividers
val SurfaceGlow = Color(0x0800E5CC)
/**
 * Both reuse SilverMist's RGB, at alpha 0x1A (about 10%) for borders and 0x14 (about 8%) for
 * dividers.
 */
val BorderSubtle = Color(0x1ACBD5E1)
val DividerColor = Color(0x14CBD5E1)
