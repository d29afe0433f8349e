/*
 * Four stateless alert dialogs for the stages of an app update check: checking, update found,
 * already current and failed. Each shows only the text passed in and reports the user's choice
 * through callbacks. Which dialog is shown, and when it goes away, is up to the caller.
 */
package com.CylaTix.advdisplay.display.presentation.ui.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp

@Composable
fun UpdateCheckingDialog(onDismiss: () -> Unit) {
    // Cancel and a tap outside both call onDismiss; the spinner is indeterminate because no
    // progress value is passed in.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Update APK") },
        text = {
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.CenterVertically) {
                CircularProgressIndicator()
                Text("Checking for updates…")
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}

@Composable
fun UpdateAvailableDialog(
    currentVersion: String,
    serverVersion: String,
    onDownloadNow: () -> Unit,
    onLater: () -> Unit,
) {
    // A tap outside the dialog counts as Later, not as a download.
    AlertDialog(
        onDismissRequest = onLater,
        title = { Text("Update available") },
        text = { Text("Installed: v$currentVersion\nAvailable: v$serverVersion") },
        confirmButton = { TextButton(onClick = onDownloadNow) { Text("Download Now") } },
        dismissButton = { TextButton(onClick = onLater) { Text("Later") } },
    )
}

@Composable
fun UpdateAlreadyLatestDialog(currentVersion: String, serverVersion: String, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Already latest") },
        text = { Text("Installed: v$currentVersion\nServer: v$serverVersion") },
        confirmButton = { TextButton(onClick = onDismiss) { Text("OK") } },
    )
}

@Composable
fun UpdateErrorDialog(error: String, onDismiss: () -> Unit) {
    // The error string is shown exactly as given; any wording for users must already be in it.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Update error") },
        text = { Text(error) },
        confirmButton = { TextButton(onClick = onDismiss) { Text("OK") } },
    )
}
