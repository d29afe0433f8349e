/*
 * Small pieces of the login screen, each drawn from LoginState values and from sizes the caller
 * picks for the screen tier. LoginEffectCollector is handed to a flow of LoginEffect and turns
 * each effect into a callback. The composables draw the error banner, the input placeholder and
 * the button's contents, which swap to a spinner while a sign-in is loading.
 */
package com.CylaTix.advdisplay.auth.presentation.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.CylaTix.advdisplay.auth.presentation.effect.LoginEffect
import com.CylaTix.advdisplay.auth.presentation.model.enum_.ScreenTier
import com.CylaTix.advdisplay.auth.presentation.state.LoginState
import com.CylaTix.advdisplay.auth.presentation.ui.theme.errorRed
import com.CylaTix.advdisplay.auth.presentation.ui.theme.errorRedBg
import com.CylaTix.advdisplay.auth.presentation.ui.theme.textMuted
import kotlinx.coroutines.flow.FlowCollector

/**
 * Turns the view model's one-shot effects into navigation.
 */
fun LoginEffectCollector(onNavigateToDisplay: () -> Unit) = FlowCollector<LoginEffect> { effect ->
    when (effect) {
        // Each NavigateToDisplay emission calls the callback once, so a repeated emission
        // navigates again.
        LoginEffect.NavigateToDisplay -> onNavigateToDisplay()
    }
}

@Composable
fun LoginErrorMessage(innerSpacing: Dp, errorTextSize: Int, uiState: LoginState) {
    Column {
        // A null errorMessage shows as empty text, but the banner is still drawn with its red
        // background and padding; whether to include it at all is up to the caller.
        Text(
            text = uiState.errorMessage.orEmpty(),
            color = errorRed,
            fontSize = errorTextSize.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .fillMaxWidth()
                .background(errorRedBg, RoundedCornerShape(10.dp))
                .padding(12.dp),
        )
        // The spacer belongs to the banner, so the gap below it disappears when the caller leaves
        // the banner out.
        Spacer(Modifier.height(innerSpacing))
    }
}

@Composable
fun LoginInputPlaceholder(inputTextSize: Int) {
    Text(
        text = "Enter keycode",
        color = textMuted,
        fontSize = inputTextSize.sp,
        textAlign = TextAlign.Center,
        modifier = Modifier.fillMaxWidth(),
    )
}

@Composable
fun LoginButtonLabel(uiState: LoginState, buttonTextSize: Int, tier: ScreenTier) {
    // While loading, buttonTextSize goes unused and the label becomes a white spinner, 28 dp on
    // the TV tier and 22 dp on every other tier.
    if (uiState.isLoading) {
        CircularProgressIndicator(
            modifier = Modifier.size(if (tier == ScreenTier.TV) 28.dp else 22.dp),
            color = Color.White,
            strokeWidth = 2.dp,
        )
    } else {
        Text(text = "Connect", fontSize = buttonTextSize.sp, fontWeight = FontWeight.Bold)
    }
}
