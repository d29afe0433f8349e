/*
 * Shows a modal password prompt and keeps the typed entry and a wrong-answer flag in remembered
 * state. Neither OK nor a successful match hides the dialog by itself: the caller stops showing
 * it, from onSuccess or onDismiss.
 */
package com.CylaTix.advdisplay.display.presentation.ui.component

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.input.PasswordVisualTransformation
import com.CylaTix.advdisplay.auth.presentation.ui.theme.errorRed
import com.CylaTix.advdisplay.core.storage.PreferencesManager
import org.koin.compose.koinInject

/**
 * Asks for the admin password, which is the keycode this device signed in with ("codes"). Only a
 * match calls [onSuccess]; a wrong entry says so and runs nothing.
 */
@Composable
fun PasswordDialog(onSuccess: () -> Unit, onDismiss: () -> Unit) {
    // Resolved from Koin at composition, but the stored value is read only when OK is pressed, so
    // the check uses whatever is saved at that moment.
    val prefs = koinInject<PreferencesManager>()
    var password by remember { mutableStateOf("") }
    var isWrong by remember { mutableStateOf(false) }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Admin password") },
        text = {
            Column {
                OutlinedTextField(
                    value = password,
                    onValueChange = { password = it; isWrong = false },
                    label = { Text("Password") },
                    singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                )
                if (isWrong) Text("Wrong password", color = errorRed)
            }
        },
        confirmButton = {
            TextButton(onClick = {
                val stored = prefs.getString("codes")
                if (!stored.isNullOrEmpty() && password.trim() == stored) onSuccess() else isWrong = true
            }) { Text("OK") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}
