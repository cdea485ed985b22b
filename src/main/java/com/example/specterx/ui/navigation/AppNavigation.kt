/*
 * Connects a VpnViewModel's UI state to a two-destination Compose navigation graph (login and
 * main) and to the system VPN permission flow. The state is collected once here and read by both
 * destinations, and the start destination follows isLoggedIn. When the state carries a
 * vpnPermissionIntent, an effect launches it through an activity-result launcher, which reports
 * the outcome back to the view model. Moves between login and main pop the previous route
 * inclusively, so Back never returns to it.
 */
package com.example.specterx.ui.navigation

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.example.specterx.ui.screens.LoginScreen
import com.example.specterx.ui.screens.MainScreen
import com.example.specterx.ui.viewmodel.VpnViewModel

/**
 * Навигация приложения
 */
@Composable
fun AppNavigation(
    viewModel: VpnViewModel = viewModel()
) {
    val navController = rememberNavController()
    val uiState by viewModel.uiState.collectAsState()
    
    // Диалог для тестового приложения
    var showTestAppDialog by remember { mutableStateOf(true) }
    // The flag lives in remember, not rememberSaveable, so the dialog appears again whenever this
    // composition is recreated.
    if (showTestAppDialog) {
        AlertDialog(
            onDismissRequest = { showTestAppDialog = false },
            confirmButton = {
                TextButton(onClick = { showTestAppDialog = false }) {
                    Text("Продолжить")
                }
            },
            title = { Text("Тестовое приложение") },
            text = {
                Text(
                    "Это тестовое приложение для проверки работоспособности VPN-туннеля. " +
                    "Не используйте для реального трафика."
                )
            }
        )
    }
    
    // Определяем начальный экран
    val startDestination = if (uiState.isLoggedIn) Screen.Main.route else Screen.Login.route
    
    // Обработка запроса разрешения VPN
    val vpnPermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == android.app.Activity.RESULT_OK) {
            // Only RESULT_OK counts as granted; a cancelled or dismissed system prompt takes the
            // denied branch.
            viewModel.onVpnPermissionGranted()
        } else {
            viewModel.onVpnPermissionDenied()
        }
    }
    
    // Обработка запроса на VPN разрешение
    LaunchedEffect(uiState.vpnPermissionIntent) {
        // The effect restarts only when the intent value changes, so a null intent does nothing
        // and an unchanged intent is not launched twice.
        uiState.vpnPermissionIntent?.let { intent ->
            vpnPermissionLauncher.launch(intent)
        }
    }
    
    // NavHost uses startDestination only when the graph is first set up, so later login changes
    // are handled by the effects inside each destination.
    NavHost(
        navController = navController,
        startDestination = startDestination
    ) {
        composable(Screen.Login.route) {
            LoginScreen(
                isLoading = uiState.isLoading,
                error = uiState.error,
                onLogin = { accountNumber -> viewModel.login(accountNumber) },
                onRegister = { viewModel.register() },
                onClearError = { viewModel.clearError() }
            )
            
            // Навигация после успешного входа
            LaunchedEffect(uiState.isLoggedIn) {
                if (uiState.isLoggedIn) {
                    // Removing Login from the back stack means Back from Main leaves the app
                    // instead of showing the login form.
                    navController.navigate(Screen.Main.route) {
                        popUpTo(Screen.Login.route) { inclusive = true }
                    }
                }
            }
        }
        
        composable(Screen.Main.route) {
            // A null account number is shown as an empty string, and the spinner covers both
            // general loading and an in-progress connection.
            MainScreen(
                accountNumber = uiState.accountNumber ?: "",
                timeFormatted = uiState.timeFormatted,
                timeBalance = uiState.timeBalance,
                isConnected = uiState.isConnected,
                isLoading = uiState.isLoading || uiState.isConnecting,
                onConnect = { viewModel.toggleConnection() },
                onRefresh = { viewModel.refreshStatus() },
                onLogout = {
                    viewModel.logout()
                    navController.navigate(Screen.Login.route) {
                        popUpTo(Screen.Main.route) { inclusive = true }
                    }
                }
            )
            
            // Навигация при выходе
            LaunchedEffect(uiState.isLoggedIn) {
                // This effect navigates whenever isLoggedIn becomes false while Main is shown,
                // including logouts that do not come from the onLogout callback.
                if (!uiState.isLoggedIn) {
                    navController.navigate(Screen.Login.route) {
                        popUpTo(Screen.Main.route) { inclusive = true }
                    }
                }
            }
        }
    }
}
