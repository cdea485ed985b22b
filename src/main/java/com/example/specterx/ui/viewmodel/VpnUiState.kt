package com.example.specterx.ui.viewmodel

import android.content.Intent

/**
 * The defaults are the logged-out state; logout() resets to VpnUiState().
 */
data class VpnUiState(
    val isLoggedIn: Boolean = false,
    val accountNumber: String? = null,
    val timeBalance: Int = 0,
    val timeFormatted: String = "",
    val videosWatched: Int = 0,
    val wireguardConfig: String? = null,
    val isLoading: Boolean = false,
    val isConnecting: Boolean = false,
    val isConnected: Boolean = false,
    val error: String? = null,
    // Set while the system's VPN consent dialog is to be shown
    val vpnPermissionIntent: Intent? = null
)
