/*
 * Draws the device-connection login screen and wires it to LoginViewModel in one direction. The
 * view model's state flow is collected as Compose state and drives the keycode field, the error
 * banner, the button's enabled flag and label, and the version in the footer. User edits, the Done
 * key and button taps go back as LoginEvent values through handleEvent. One-shot effects are
 * collected separately and handed, with the navigation callback, to LoginEffectCollector. Every
 * size and font value is picked from the ScreenTier returned by rememberScreenTier, so one layout
 * scales across TV, medium and compact screens.
 */
package com.CylaTix.advdisplay.auth.presentation.ui.screen

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.EaseInOut
import androidx.compose.animation.core.EaseOutCubic
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.CylaTix.advdisplay.R
import com.CylaTix.advdisplay.auth.presentation.event.LoginEvent
import com.CylaTix.advdisplay.auth.presentation.model.enum_.ScreenTier
import com.CylaTix.advdisplay.auth.presentation.ui.helper.rememberScreenTier
import com.CylaTix.advdisplay.auth.presentation.ui.theme.accentPrimary
import com.CylaTix.advdisplay.auth.presentation.ui.theme.accentPrimaryBright
import com.CylaTix.advdisplay.auth.presentation.ui.theme.accentPrimaryDim
import com.CylaTix.advdisplay.auth.presentation.ui.theme.cardBorder
import com.CylaTix.advdisplay.auth.presentation.ui.theme.cardSurface
import com.CylaTix.advdisplay.auth.presentation.ui.theme.darkSurface
import com.CylaTix.advdisplay.auth.presentation.ui.theme.focusRing
import com.CylaTix.advdisplay.auth.presentation.ui.theme.successGreen
import com.CylaTix.advdisplay.auth.presentation.ui.theme.textMuted
import com.CylaTix.advdisplay.auth.presentation.ui.theme.textPrimary
import com.CylaTix.advdisplay.auth.presentation.ui.theme.textSecondary
import com.CylaTix.advdisplay.auth.presentation.viewmodel.LoginViewModel

/**
 * Stateless apart from UI-only flags such as visibility and focus; the keycode text, error state
 * and submit availability all live in the view model.
 */
@Composable
fun LoginScreen(
    viewModel: LoginViewModel,
    onNavigateToDisplay: () -> Unit,
) {
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, and each
    // new state value recomposes the readers of uiState below.
    val uiState by viewModel.state.collectAsStateWithLifecycle()
    // Used to drop focus before each submit, so the text field ends its input session before
    // SubmitLogin is sent.
    val focusManager = LocalFocusManager.current
    // Remembered so the scroll position survives recomposition; the main Column scrolls when its
    // content is taller than the screen.
    val scrollState = rememberScrollState()
    val tier = rememberScreenTier()
    // Remembered so the same requester instance stays bound to the keycode field's modifier across
    // recompositions.
    val primaryActionFocusRequester = remember { FocusRequester() }

    // Keyed on Unit, so collection starts once when the screen enters composition and is cancelled
    // when it leaves; a changing key would restart collection. collect suspends for the whole
    // lifetime of the effect.
    LaunchedEffect(Unit) {
        viewModel.effects.collect(LoginEffectCollector(onNavigateToDisplay))
    }

    // Starts false and is set true by the effect below, so AnimatedVisibility sees a false-to-true
    // change and plays its enter animation; starting at true would show the content with no
    // entrance.
    var isVisible by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) { isVisible = true }

    // Alpha runs 0.4 to 1.0 in 1500 ms and back again in Reverse mode, so one full pulse of the
    // footer dot takes 3000 ms and never stops while composed.
    val pulseAlpha by rememberInfiniteTransition(label = "pulse").animateFloat(
        initialValue = 0.4f,
        targetValue = 1.0f,
        animationSpec = infiniteRepeatable(
            animation = tween(1500, easing = EaseInOut),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "pulseAlpha",
    )

    // Each of these when expressions lists the three ScreenTier values with no else branch, so
    // adding a tier makes every one of them fail to compile until it gets a value.
    val logoSize = when (tier) {
        ScreenTier.TV -> 96.dp
        ScreenTier.MEDIUM -> 72.dp
        ScreenTier.COMPACT -> 56.dp
    }
    // Shared by the field shape, the button shape and both focus borders, so each ring follows the
    // outline it surrounds.
    val cornerRadius = 14.dp
    val inputHeight = when (tier) {
        ScreenTier.TV -> 72.dp
        ScreenTier.MEDIUM -> 60.dp
        ScreenTier.COMPACT -> 52.dp
    }
    val buttonHeight = when (tier) {
        ScreenTier.TV -> 64.dp
        ScreenTier.MEDIUM -> 54.dp
        ScreenTier.COMPACT -> 48.dp
    }
    val outerPadding = when (tier) {
        ScreenTier.TV -> 80.dp
        ScreenTier.MEDIUM -> 40.dp
        ScreenTier.COMPACT -> 24.dp
    }
    val formMaxWidth = when (tier) {
        ScreenTier.TV -> 520.dp
        ScreenTier.MEDIUM -> 440.dp
        ScreenTier.COMPACT -> 380.dp
    }
    val sectionSpacing = when (tier) {
        ScreenTier.TV -> 36.dp
        ScreenTier.MEDIUM -> 20.dp
        ScreenTier.COMPACT -> 12.dp
    }
    val innerSpacing = when (tier) {
        ScreenTier.TV -> 20.dp
        ScreenTier.MEDIUM -> 14.dp
        ScreenTier.COMPACT -> 10.dp
    }
    // Weight of the top spacer relative to the bottom spacer's fixed 1f; on TV the ratio is 0.15
    // to 1. Zero on COMPACT means neither weighted spacer is added.
    val topWeight = when (tier) {
        ScreenTier.TV -> 0.15f
        ScreenTier.MEDIUM -> 0.05f
        ScreenTier.COMPACT -> 0f
    }
    // Font sizes are kept as plain Ints and turned into sp at each use site.
    val titleSize = when (tier) {
        ScreenTier.TV -> 32
        ScreenTier.MEDIUM -> 26
        ScreenTier.COMPACT -> 22
    }
    val subtitleSize = when (tier) {
        ScreenTier.TV -> 20
        ScreenTier.MEDIUM -> 16
        ScreenTier.COMPACT -> 14
    }
    val inputTextSize = when (tier) {
        ScreenTier.TV -> 24
        ScreenTier.MEDIUM -> 20
        ScreenTier.COMPACT -> 18
    }
    val errorTextSize = when (tier) {
        ScreenTier.TV -> 18
        ScreenTier.MEDIUM -> 15
        ScreenTier.COMPACT -> 13
    }
    val buttonTextSize = when (tier) {
        ScreenTier.TV -> 20
        ScreenTier.MEDIUM -> 17
        ScreenTier.COMPACT -> 16
    }
    val footerSize = when (tier) {
        ScreenTier.TV -> 16
        ScreenTier.MEDIUM -> 14
        ScreenTier.COMPACT -> 12
    }
    // Two layers: a solid darkSurface fill, then a full-size gradient box drawn over it before the
    // content.
    Box(
        Modifier
            .fillMaxSize()
            .background(darkSurface)
    ) {
        // No center is given, so the gradient is centered in the box; it fades from the dim accent
        // at 12% alpha to transparent over a 1200 px radius.
        Box(
            Modifier
                .fillMaxSize()
                .background(
                    Brush.radialGradient(
                        colors = listOf(
                            accentPrimaryDim.copy(alpha = 0.12f),
                            Color.Transparent,
                        ),
                        radius = 1200f,
                    )
                )
        )

        // The slide offset lambda gets the content's full height; it / 10 starts the content a
        // tenth of its height lower, so 800 px tall content rises 80 px while fading in over 500
        // ms.
        AnimatedVisibility(
            visible = isVisible,
            enter = fadeIn(tween(500)) + slideInVertically(tween(500, easing = EaseOutCubic)) { it / 10 },
        ) {
            // fillMaxSize comes before verticalScroll, so the Column takes the viewport size and
            // scrolls its content inside it. The top padding is 48 dp on TV and 16 dp otherwise,
            // on top of the tier's horizontal padding.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(scrollState)
                    .padding(horizontal = outerPadding)
                    .padding(
                        top = if (tier == ScreenTier.TV) 48.dp else 16.dp,
                        bottom = 16.dp
                    ),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Modifier.weight rejects a weight that is not above zero, so the COMPACT value of
                // 0f has to skip the spacer rather than pass it in.
                if (topWeight > 0f) {
                    Spacer(Modifier.weight(topWeight))
                }

                // Logo
                Image(
                    painter = painterResource(R.drawable.sds_logo),
                    contentDescription = "Company Logo",
                    modifier = Modifier
                        .size(logoSize)
                        .clip(RoundedCornerShape(logoSize * 0.25f)),
                    contentScale = ContentScale.Fit,
                )

                // Small gap sized by tier between the logo and the title.
                Spacer(Modifier.height(innerSpacing))

                // Title
                Text(
                    text = "SDS",
                    color = textPrimary,
                    fontSize = titleSize.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                )

                Spacer(Modifier.height(6.dp))

                Text(
                    text = "Enter the identifier code to connect this device",
                    color = textSecondary,
                    fontSize = subtitleSize.sp,
                    textAlign = TextAlign.Center,
                )

                // Larger tier-sized gap that separates the header block from the form.
                Spacer(Modifier.height(sectionSpacing))

                // Form area
                Column(
                    modifier = Modifier.widthIn(max = formMaxWidth),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // Error banner
                    AnimatedVisibility(
                        visible = uiState.hasError,
                        enter = expandVertically(tween(250)) + fadeIn(tween(250)),
                        exit = shrinkVertically(tween(200)) + fadeOut(tween(200)),
                    ) {
                        // Gets the whole uiState and is only composed while hasError is true. The
                        // expand and shrink transitions let the field below move smoothly instead
                        // of jumping.
                        LoginErrorMessage(
                            innerSpacing = innerSpacing,
                            errorTextSize = errorTextSize,
                            uiState = uiState
                        )
                    }

                    // Keycode input
                    var inputFocused by remember { mutableStateOf(false) }

                    // A controlled field: it shows uiState.keycode, and each edit only reaches the
                    // screen after KeycodeChanged is handled and new state is emitted, so any
                    // change the view model makes to the text is what appears. Characters
                    // capitalization is only a keyboard hint and does not stop lowercase input.
                    // The Done action clears focus and then sends SubmitLogin, the same steps as
                    // the button, without checking canSubmit. While the field has focus, a 3 dp
                    // focusRing border in the same rounded shape is added around it.
                    OutlinedTextField(
                        value = uiState.keycode,
                        onValueChange = { viewModel.handleEvent(LoginEvent.KeycodeChanged(it)) },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(inputHeight)
                            .focusRequester(primaryActionFocusRequester)
                            .onFocusChanged { inputFocused = it.isFocused }
                            .then(
                                if (inputFocused) Modifier.border(
                                    3.dp,
                                    focusRing,
                                    RoundedCornerShape(cornerRadius)
                                ) else Modifier
                            ),
                        textStyle = LocalTextStyle.current.copy(
                            color = textPrimary,
                            fontSize = inputTextSize.sp,
                            fontWeight = FontWeight.Bold,
                            letterSpacing = 3.sp,
                            textAlign = TextAlign.Center,
                        ),
                        placeholder = { LoginInputPlaceholder(inputTextSize) },
                        keyboardOptions = KeyboardOptions(
                            capitalization = KeyboardCapitalization.Characters,
                            imeAction = ImeAction.Done,
                        ),
                        keyboardActions = KeyboardActions(
                            onDone = {
                                focusManager.clearFocus()
                                viewModel.handleEvent(LoginEvent.SubmitLogin)
                            }
                        ),
                        singleLine = true,
                        shape = RoundedCornerShape(cornerRadius),
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedContainerColor = cardSurface,
                            unfocusedContainerColor = cardSurface,
                            cursorColor = accentPrimaryBright,
                            focusedBorderColor = accentPrimary,
                            unfocusedBorderColor = cardBorder,
                        ),
                    )

                    // Gap between the field and the button, the same tier-sized innerSpacing used
                    // below the logo.
                    Spacer(Modifier.height(innerSpacing))

                    // Submit button
                    var buttonFocused by remember { mutableStateOf(false) }

                    // enabled follows uiState.canSubmit, so a disabled button shows the dim accent
                    // at 40% alpha with muted text. Its focus ring works like the field's, through
                    // its own buttonFocused flag.
                    Button(
                        onClick = {
                            focusManager.clearFocus()
                            viewModel.handleEvent(LoginEvent.SubmitLogin)
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(buttonHeight)
                            .onFocusChanged { buttonFocused = it.isFocused }
                            .then(
                                if (buttonFocused) Modifier.border(
                                    3.dp,
                                    focusRing,
                                    RoundedCornerShape(cornerRadius)
                                ) else Modifier
                            ),
                        enabled = uiState.canSubmit,
                        shape = RoundedCornerShape(cornerRadius),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = accentPrimary,
                            contentColor = Color.White,
                            disabledContainerColor = accentPrimaryDim.copy(alpha = 0.4f),
                            disabledContentColor = textMuted,
                        ),
                    ) {
                        // Gets the state and the tier, so the label can change with both.
                        LoginButtonLabel(
                            uiState = uiState,
                            buttonTextSize = buttonTextSize,
                            tier = tier,
                        )
                    }
                }

                // With the weighted top spacer present, this 1f spacer is its partner below the
                // form. On COMPACT a fixed sectionSpacing gap is used instead.
                if (topWeight > 0f) {
                    Spacer(Modifier.weight(1f))
                } else {
                    Spacer(Modifier.height(sectionSpacing))
                }

                // Status footer
                Row(
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The dot is 6 dp on COMPACT and 8 dp elsewhere. The pulse alpha is applied
                    // before the clip and background, so the whole green circle fades between 0.4
                    // and 1.0.
                    Box(
                        Modifier
                            .size(if (tier == ScreenTier.COMPACT) 6.dp else 8.dp)
                            .alpha(pulseAlpha)
                            .clip(CircleShape)
                            .background(successGreen)
                    )
                    // Fixed 8 dp gap, the same on every tier, between the dot and the status text.
                    Spacer(Modifier.width(8.dp))
                    Text(
                        text = "Ready",
                        color = textMuted,
                        fontSize = footerSize.sp,
                    )
                    Spacer(Modifier.width(16.dp))
                    // Separator dot drawn at half of textMuted's alpha, with 16 dp of space on
                    // each side.
                    Text(
                        text = "·",
                        color = textMuted.copy(alpha = 0.5f),
                        fontSize = footerSize.sp,
                    )
                    Spacer(Modifier.width(16.dp))
                    // The version comes from uiState with a "v" added in front, so the footer
                    // changes whenever the state carries a new appVersion.
                    Text(
                        text = "v${uiState.appVersion}",
                        color = textMuted,
                        fontSize = footerSize.sp,
                    )
                }

                // Adds to the Column's 16 dp bottom padding, giving 24 dp below the footer in
                // total.
                Spacer(Modifier.height(8.dp))
            }
        }
    }
}
