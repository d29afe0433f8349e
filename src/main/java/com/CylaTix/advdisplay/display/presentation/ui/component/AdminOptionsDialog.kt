/*
 * Shows the admin dialog, with an offline badge, cache status and five action buttons. A button
 * never runs its action directly: a click stores the callback in pendingAction, and a
 * PasswordDialog composed next to the admin dialog runs it only after a successful password entry.
 * A 60-second inactivity timer closes the dialog through onDismiss, and focusing or clicking any
 * button restarts it. Both pieces of state are held with remember, so they survive recomposition
 * and reset when the composable leaves composition.
 */
package com.CylaTix.advdisplay.display.presentation.ui.component

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.CylaTix.advdisplay.display.data.model.CacheStats
import com.CylaTix.advdisplay.display.presentation.ui.theme.borderColor
import com.CylaTix.advdisplay.display.presentation.ui.theme.statusGray
import com.CylaTix.advdisplay.display.presentation.ui.theme.surfaceDark

import kotlinx.coroutines.delay

@Composable
fun AdminOptionsDialog(
    appVersion: String,
    cacheStats: CacheStats,
    downloadsInProgress: Int,
    isOffline: Boolean,
    onClearCache: () -> Unit,
    onForceStop: () -> Unit,
    onRestart: () -> Unit,
    onBackToMenu: () -> Unit,
    onUpdateApk: () -> Unit,
    onDismiss: () -> Unit
) {
    // Auto-dismiss after 60s inactivity (reset on button focus or click).
    var lastInteraction by remember { mutableLongStateOf(System.currentTimeMillis()) }
    // The effect is keyed on lastInteraction, so each new timestamp cancels the running delay and
    // starts a fresh one. onDismiss therefore fires only after 60 seconds with no reset.
    LaunchedEffect(lastInteraction) {
        delay(60_000)
        onDismiss()
    }

    // Holds the callback waiting for password confirmation; while it is null, no password prompt
    // is composed.
    var pendingAction by remember { mutableStateOf<(() -> Unit)?>(null) }

    // Writing a new timestamp changes the LaunchedEffect key, which restarts the countdown. Two
    // calls in the same millisecond write an equal value, so the effect keeps its current
    // countdown.
    fun resetTimeout() { lastInteraction = System.currentTimeMillis() }

    // Turning off the platform default width lets the Card's widthIn(max = 480.dp) set the dialog
    // width instead.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        Card(
            modifier = Modifier
                .widthIn(max = 480.dp)
                .padding(24.dp),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = surfaceDark)
        ) {
            // Scrolling keeps every button reachable on short screens; padding comes after
            // verticalScroll, so it scrolls with the content.
            Column(
                modifier = Modifier
                    .verticalScroll(rememberScrollState())
                    .padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                Text("Admin Options", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)

                if (isOffline) {
                    // Making the badge focusable gives focus traversal a stop here; focusing it
                    // does not reset the timeout.
                    Surface(
                        modifier = Modifier.focusable(),
                        shape = RoundedCornerShape(6.dp),
                        color = Color(0x33FF9800)
                    ) {
                        Text(
                            text = "Offline",
                            color = Color(0xFFFF9800),
                            fontSize = 13.sp,
                            modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp)
                        )
                    }
                }

                // The focusable Box lets focus reach the cache card, which helps when moving
                // through the column with a D-pad.
                Box(modifier = Modifier.focusable()) {
                    CacheStatusCard(stats = cacheStats, downloadsInProgress = downloadsInProgress)
                }

                HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp), color = borderColor)

                // Stacked buttons
                AdminButton("Clear Cache & Reset", onFocusGained = ::resetTimeout, onClick = {
                    resetTimeout()
                    pendingAction = onClearCache
                })
                // Every button follows the same pattern: restart the timer, then stage its own
                // callback for the password step.
                AdminButton("Force Stop", onFocusGained = ::resetTimeout, onClick = {
                    resetTimeout()
                    pendingAction = onForceStop
                })
                AdminButton("Restart", onFocusGained = ::resetTimeout, onClick = {
                    resetTimeout()
                    pendingAction = onRestart
                })
                AdminButton("Back to Menu", onFocusGained = ::resetTimeout, onClick = {
                    resetTimeout()
                    pendingAction = onBackToMenu
                })
                AdminButton("Update APK", onFocusGained = ::resetTimeout, onClick = {
                    resetTimeout()
                    pendingAction = onUpdateApk
                })

                // align works here because the Text sits in a Column scope, which centres only
                // this label.
                Text(
                    text = "v$appVersion",
                    color = statusGray,
                    fontSize = 13.sp,
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .padding(top = 4.dp)
                )
            }
        }
    }

    // Copying the delegated state into a val allows the smart cast to non-null. It also keeps the
    // captured action for onSuccess after pendingAction is cleared.
    val action = pendingAction
    if (action != null) {
        // On success, pendingAction is cleared before the action runs, which removes the prompt
        // first. Dismissing only clears it, so the admin dialog stays open and nothing runs.
        PasswordDialog(
            onSuccess = {
                pendingAction = null
                action()
            },
            onDismiss = { pendingAction = null }
        )
    }
}
