/*
 * Draws one admin button that tracks its own focus in remembered state. A focus change updates
 * that state, and the state selects the border and container colour, so focus styling follows the
 * D-pad without the caller holding any state.
 */
package com.CylaTix.advdisplay.display.presentation.ui.component

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.CylaTix.advdisplay.display.presentation.ui.theme.statusBlue
import com.CylaTix.advdisplay.display.presentation.ui.theme.surfaceCard

/**
 * A full-width admin action; gaining D-pad focus is reported so the dialog can reset its idle
 * timer, and the focused button is ringed.
 */
@Composable
fun AdminButton(text: String, onFocusGained: () -> Unit, onClick: () -> Unit) {
    var focused by remember { mutableStateOf(false) }
    Button(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .onFocusChanged {
                // Every focus change is stored, loss included, so the ring and the blue fill go
                // away when focus moves on.
                focused = it.isFocused
                // onFocusGained runs only when focus arrives, not when it leaves.
                if (it.isFocused) onFocusGained()
            }
            .then(if (focused) Modifier.border(2.dp, Color.White, RoundedCornerShape(10.dp)) else Modifier),
        shape = RoundedCornerShape(10.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = if (focused) statusBlue else surfaceCard,
            contentColor = Color.White,
        ),
    ) {
        Text(text)
    }
}
