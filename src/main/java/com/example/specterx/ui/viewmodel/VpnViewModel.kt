/*
 * Holds the screen state for account login, time balance, video-reward counting and the VPN
 * connection, exposing it as one StateFlow that every action updates by copying the current
 * VpnUiState. Account calls go through VpnRepository, which is backed by a SessionManager, inside
 * viewModelScope coroutines, and each result is folded into either field updates or an error
 * string. On creation, a stored login is restored and a status refresh is started. Connecting
 * needs the VPN permission first: toggleConnection stores the system intent in state for the UI to
 * launch, and the UI must then call onVpnPermissionGranted or onVpnPermissionDenied. The service
 * is driven by intents, and its connected flag is read back after a fixed delay.
 */
package com.example.specterx.ui.viewmodel

import android.app.Application
import android.content.Intent
import android.net.VpnService
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.specterx.data.repository.VpnRepository
import com.example.specterx.data.session.SessionManager
import com.example.specterx.vpn.SpecterVpnService
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class VpnViewModel(application: Application) : AndroidViewModel(application) {

    private val sessionManager = SessionManager(application)
    /**
     * The repository reads and writes session data through this sessionManager, so both share the
     * same stored login.
     */
    private val repository = VpnRepository(sessionManager)

    /**
     * Only this view model writes _uiState, and callers see the read-only view. Each update
     * replaces the whole value with a copy, so any field not named keeps its previous value.
     */
    private val _uiState = MutableStateFlow(VpnUiState())
    val uiState: StateFlow<VpnUiState> = _uiState.asStateFlow()

    init {
        // Runs once when the view model is created, before any UI collects the state.
        checkLoginStatus()
    }

    private fun checkLoginStatus() {
        // Restores the fields from the stored session without a network call, formatting the time
        // locally. Only in this case is refreshStatus launched to update the balance from the
        // server.
        if (repository.isLoggedIn) {
            _uiState.value = _uiState.value.copy(
                isLoggedIn = true,
                accountNumber = repository.accountNumber,
                timeBalance = repository.timeBalance,
                timeFormatted = formatTime(repository.timeBalance),
                videosWatched = repository.videosWatched,
                wireguardConfig = repository.wireguardConfig
            )
            refreshStatus()
        }
    }

    fun register() {
        viewModelScope.launch {
            // The old error is cleared so a previous message does not show during the new attempt.
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)

            val result = repository.register()
            result.fold(
                onSuccess = { response ->
                    if (response.success) {
                        // Automatisch 30 Tage hinzufügen
                        val timeResult = repository.addTime(43200)
                        // If addTime fails or reports no success, the balance is computed locally
                        // as the register balance plus 43200. For example, a null balance gives
                        // 43200, which formatTime shows as "30T 0Std 0Min".
                        val newBalance = timeResult.getOrNull()?.takeIf { it.success }?.newBalance
                            ?: (response.timeBalance ?: 0) + 43200
                        val formatted = formatTime(newBalance)

                        // videosWatched is not set here, so it keeps its prior value.
                        _uiState.value = _uiState.value.copy(
                            isLoading = false,
                            isLoggedIn = true,
                            accountNumber = response.accountNumber,
                            timeBalance = newBalance,
                            timeFormatted = formatted,
                            wireguardConfig = response.config
                        )
                    } else {
                        // When success is false and no error text is sent, a fixed message is used
                        // instead.
                        _uiState.value = _uiState.value.copy(
                            isLoading = false,
                            error = response.error ?: "Registrierung fehlgeschlagen"
                        )
                    }
                },
                onFailure = { error ->
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        error = error.message ?: "Netzwerkfehler"
                    )
                }
            )
        }
    }

    fun login(accountNumber: String) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)

            val result = repository.login(accountNumber)
            result.fold(
                onSuccess = { response ->
                    if (response.success) {
                        // Server-formatted text is preferred over local formatTime, and a missing
                        // balance counts as 0.
                        _uiState.value = _uiState.value.copy(
                            isLoading = false,
                            isLoggedIn = true,
                            accountNumber = response.accountNumber,
                            timeBalance = response.timeBalance ?: 0,
                            timeFormatted = response.timeFormatted ?: formatTime(response.timeBalance ?: 0),
                            wireguardConfig = response.config
                        )
                    } else {
                        _uiState.value = _uiState.value.copy(
                            isLoading = false,
                            error = response.error ?: "Anmeldung fehlgeschlagen"
                        )
                    }
                },
                onFailure = { error ->
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        error = error.message ?: "Netzwerkfehler"
                    )
                }
            )
        }
    }

    fun refreshStatus() {
        // Runs without setting isLoading, and failures are ignored, so it can run in the
        // background. Only the two time fields change, and a response with success false leaves
        // the state untouched.
        viewModelScope.launch {
            val result = repository.getStatus()
            result.fold(
                onSuccess = { response ->
                    if (response.success) {
                        _uiState.value = _uiState.value.copy(
                            timeBalance = response.timeBalance ?: 0,
                            timeFormatted = response.timeFormatted ?: formatTime(response.timeBalance ?: 0)
                        )
                    }
                },
                onFailure = { /* Ignorieren bei Status-Refresh */ }
            )
        }
    }

    fun watchVideo() {
        // Synchronous: the counter lives in the repository, is incremented there and then read
        // back.
        repository.incrementVideosWatched()
        val newCount = repository.videosWatched
        _uiState.value = _uiState.value.copy(videosWatched = newCount)

        // 10 Videos = 1 Tag gratis
        if (newCount >= 10) {
            addFreeDay()
        }
    }

    private fun addFreeDay() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true)

            // 1440 minutes is one day.
            val result = repository.addTime(1440)
            result.fold(
                onSuccess = { response ->
                    if (response.success) {
                        // The counter is reset only after the server confirms. On failure the
                        // count stays where it is.
                        repository.resetVideosWatched()
                        _uiState.value = _uiState.value.copy(
                            isLoading = false,
                            timeBalance = response.newBalance ?: 0,
                            timeFormatted = response.newBalanceFormatted ?: formatTime(response.newBalance ?: 0),
                            videosWatched = 0
                        )
                    } else {
                        // response.error may be absent, in which case no message shows and only
                        // isLoading is cleared.
                        _uiState.value = _uiState.value.copy(
                            isLoading = false,
                            error = response.error
                        )
                    }
                },
                onFailure = { error ->
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        error = error.message
                    )
                }
            )
        }
    }

    fun toggleConnection() {
        val context = getApplication<Application>()

        // Decides from the isConnected flag in state, not by asking the service.
        if (_uiState.value.isConnected) {
            disconnect()
        } else {
            // VpnService.prepare returns null when the app already holds the VPN permission, and
            // otherwise returns an Intent that an activity must start to ask the user. The view
            // model cannot start activities, so it stores the intent in state.
            val vpnIntent = VpnService.prepare(context)
            if (vpnIntent != null) {
                _uiState.value = _uiState.value.copy(vpnPermissionIntent = vpnIntent)
            } else {
                connect()
            }
        }
    }

    fun logout() {
        // The disconnect intent is sent before the repository logout. Resetting to a fresh
        // VpnUiState also clears any error and any pending permission intent.
        if (_uiState.value.isConnected) {
            disconnect()
        }
        repository.logout()
        _uiState.value = VpnUiState()
    }

    fun clearError() {
        _uiState.value = _uiState.value.copy(error = null)
    }

    /**
     * Turns minutes into short German units, with -1 as the unlimited marker. For example, 90
     * gives hours 1 and mins 30, so "1Std 30Min", while 45 gives "45Min".
     */
    private fun formatTime(minutes: Int): String {
        if (minutes == -1) return "Unbegrenzt"

        val hours = minutes / 60
        val mins = minutes % 60

        return when {
            // The check is strictly greater than 24, so exactly 1440 minutes shows "24Std 0Min".
            // 1500 minutes gives 25 hours, which shows as "1T 1Std 0Min".
            hours > 24 -> {
                val days = hours / 24
                val remainingHours = hours % 24
                "${days}T ${remainingHours}Std ${mins}Min"
            }
            hours > 0 -> "${hours}Std ${mins}Min"
            else -> "${mins}Min"
        }
    }

    // VPN Permission Handling
    fun onVpnPermissionGranted() {
        // The intent is cleared first so the UI does not launch the permission request again.
        _uiState.value = _uiState.value.copy(vpnPermissionIntent = null)
        connect()
    }

    fun onVpnPermissionDenied() {
        _uiState.value = _uiState.value.copy(
            vpnPermissionIntent = null,
            error = "VPN-Berechtigung verweigert"
        )
    }

    private fun connect() {
        val context = getApplication<Application>()
        val config = _uiState.value.wireguardConfig

        // The config comes from the login or register response, or from the stored session.
        // Without it, no intent is sent and isConnecting stays unchanged.
        if (config.isNullOrBlank()) {
            _uiState.value = _uiState.value.copy(error = "Keine VPN-Konfiguration")
            return
        }

        _uiState.value = _uiState.value.copy(isConnecting = true)

        // The action selects the connect path in the service, and the config text travels as an
        // extra.
        val intent = Intent(context, SpecterVpnService::class.java).apply {
            action = SpecterVpnService.ACTION_CONNECT
            putExtra(SpecterVpnService.EXTRA_CONFIG, config)
        }
        context.startService(intent)

        // Status nach kurzer Verzögerung aktualisieren
        viewModelScope.launch {
            // The service gives no callback here, so after 1.5 s the static
            // SpecterVpnService.isConnected flag is sampled once. The state keeps whatever that
            // flag held at that moment, and later changes are not picked up by this method.
            delay(1500)
            _uiState.value = _uiState.value.copy(
                isConnecting = false,
                isConnected = SpecterVpnService.isConnected
            )
        }
    }

    private fun disconnect() {
        val context = getApplication<Application>()

        val intent = Intent(context, SpecterVpnService::class.java).apply {
            action = SpecterVpnService.ACTION_DISCONNECT
        }
        context.startService(intent)

        // The flag is set to false right away, without waiting for the service to confirm.
        _uiState.value = _uiState.value.copy(isConnected = false)
    }
}
