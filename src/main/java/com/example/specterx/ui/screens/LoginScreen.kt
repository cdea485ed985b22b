/*
 * Draws the login form and reports the user's choices to the caller, keeping only the typed
 * account number as its own state. The caller owns isLoading and error and passes them in; the
 * screen passes the number out through onLogin, asks for a new account through onRegister, and
 * calls onClearError on every edit. As a result, an error message stays until the user changes the
 * field or the caller clears it.
 */
package com.example.specterx.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.example.specterx.ui.theme.AlertCoral
import com.example.specterx.ui.theme.BorderSubtle
import com.example.specterx.ui.theme.CyberCyan
import com.example.specterx.ui.theme.DuskGray
import com.example.specterx.ui.theme.PhantomBlack

/**
 * Login screen: log in with an existing account number or create a new account
 */
@Composable
fun LoginScreen(
    isLoading: Boolean,
    error: String?,
    onLogin: (String) -> Unit,
    onRegister: () -> Unit,
    onClearError: () -> Unit
) {
    // rememberSaveable keeps the typed number across configuration changes such as rotation. The
    // caller never sees the number until the login button hands it over.
    var accountNumber by rememberSaveable { mutableStateOf("") }

    // Centers the form both ways and keeps 24dp free on each side, so the full-width field and
    // buttons stop short of the screen edges.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(PhantomBlack)
            .padding(horizontal = 24.dp),
        contentAlignment = Alignment.Center
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            SpecterLogo()

            Spacer(modifier = Modifier.height(40.dp))

            // Every keystroke also calls onClearError. AccountJobsTest relies on this: after a
            // failed login with "0000", typing one more digit removes "Account not found".
            // KeyboardType.Number only asks for a numeric keyboard and does not filter what is
            // typed.
            OutlinedTextField(
                value = accountNumber,
                onValueChange = {
                    accountNumber = it
                    onClearError()
                },
                label = { Text("Konto-ID") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = CyberCyan,
                    unfocusedBorderColor = BorderSubtle,
                    focusedLabelColor = CyberCyan,
                    unfocusedLabelColor = DuskGray
                ),
                modifier = Modifier.fillMaxWidth()
            )

            // With a null error, both the message and its 12dp spacer are left out, so the layout
            // only grows while an error is shown.
            if (error != null) {
                Spacer(modifier = Modifier.height(12.dp))
                Text(
                    text = error,
                    style = MaterialTheme.typography.bodySmall,
                    color = AlertCoral,
                    textAlign = TextAlign.Center
                )
            }

            Spacer(modifier = Modifier.height(24.dp))

            // While loading, both buttons are removed rather than disabled, so neither login nor
            // register can be tapped again until the caller reports the request as finished.
            if (isLoading) {
                CircularProgressIndicator(color = CyberCyan, modifier = Modifier.size(40.dp))
            } else {
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    // The button stays disabled for empty or whitespace-only input. The number
                    // goes to onLogin exactly as typed, without trimming.
                    Button(
                        onClick = { onLogin(accountNumber) },
                        enabled = accountNumber.isNotBlank(),
                        shape = RoundedCornerShape(20.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = CyberCyan, contentColor = PhantomBlack),
                        modifier = Modifier.fillMaxWidth().height(52.dp)
                    ) {
                        Text("Anmelden", fontWeight = FontWeight.Bold)
                    }
                    // Registering needs no input, so this button is enabled whenever the buttons
                    // are shown.
                    OutlinedButton(
                        onClick = onRegister,
                        shape = RoundedCornerShape(20.dp),
                        colors = ButtonDefaults.outlinedButtonColors(contentColor = CyberCyan),
                        modifier = Modifier.fillMaxWidth().height(52.dp)
                    ) {
                        Text("Neues Konto erstellen", fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}
