/*
 * Drives the keycode login screen: UI events enter through handleEvent and update an immutable
 * LoginState held in a StateFlow, while one-time navigation goes out through a buffered channel
 * exposed as a Flow. At creation it reads the app version from the package manager into the state.
 * Submitting trims the keycode, pairs it with a device id, and runs the login use case in the base
 * scope. Success clears the keycode and emits NavigateToDisplay, and failure puts the error
 * message into state for the screen to show.
 */
package com.CylaTix.advdisplay.auth.presentation.viewmodel

import android.content.Context
import android.content.pm.PackageManager
import com.CylaTix.advdisplay.auth.application.model.params.LoginParams
import com.CylaTix.advdisplay.auth.application.usecase.CheckAuthUseCase
import com.CylaTix.advdisplay.auth.application.usecase.LoginUseCase
import com.CylaTix.advdisplay.auth.presentation.effect.LoginEffect
import com.CylaTix.advdisplay.auth.presentation.event.LoginEvent
import com.CylaTix.advdisplay.auth.presentation.state.LoginState
import com.CylaTix.advdisplay.auth.utils.DeviceIdGenerator
import com.CylaTix.advdisplay.core.domain.model.Result
import com.CylaTix.advdisplay.core.presentation.BaseViewModel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class LoginViewModel(
    private val loginUseCase    : LoginUseCase,
    private val checkAuthUseCase: CheckAuthUseCase,
    private val context         : Context,
) : BaseViewModel() {

    private val _state = MutableStateFlow(LoginState())
    val state: StateFlow<LoginState> = _state.asStateFlow()

    /**
     * With receiveAsFlow each effect goes to a single collector and is not replayed, and BUFFERED
     * lets send return without a collector until the buffer fills.
     */
    private val _effects = Channel<LoginEffect>(Channel.BUFFERED)
    val effects: Flow<LoginEffect> = _effects.receiveAsFlow()

    // Resolved lazily, once per view model.
    private val deviceId: String by lazy {
        DeviceIdGenerator.generate(context)
    }

    init {
        loadAppVersion()
    }

    // ── Event Handler ─────────────────────────────────────────────────────────

    fun handleEvent(event: LoginEvent) {
        when (event) {
            is LoginEvent.KeycodeChanged -> _state.update {
                it.copy(keycode = event.value, errorMessage = null)
            }

            is LoginEvent.SubmitLogin -> submitLogin()

            is LoginEvent.DismissError -> _state.update {
                it.copy(errorMessage = null)
            }
        }
    }

    // ── Private Actions ───────────────────────────────────────────────────────

    private fun loadAppVersion() {
        // versionName can be null and the lookup can throw NameNotFoundException, and both cases
        // fall back to "Unknown", so appVersion always gets a value.
        val version = try {
            context.packageManager
                .getPackageInfo(context.packageName, 0)
                .versionName ?: "Unknown"
        } catch (_: PackageManager.NameNotFoundException) {
            "Unknown"
        }
        _state.update { it.copy(appVersion = version) }
    }

    private fun submitLogin() {
        // The check runs before launching, so when canSubmit is false no coroutine starts and the
        // state is left alone.
        if (!_state.value.canSubmit) return

        scope.launch {
            _state.update { it.copy(isLoading = true, errorMessage = null) }

            // The keycode is read after the loading update and trimmed, so " ab12 " is sent as
            // "ab12".
            val params = LoginParams(
                keycode  = _state.value.keycode.trim(),
                deviceId = deviceId,
            )

            when (val result = loginUseCase(params)) {
                is Result.Success -> {
                    // The state is reset before the effect is sent, so the form is empty and idle
                    // whenever navigation is handled.
                    _state.update { it.copy(isLoading = false, keycode = "") }
                    _effects.send(LoginEffect.NavigateToDisplay)
                }
                is Result.Error -> {
                    _state.update {
                        it.copy(
                            isLoading    = false,
                            errorMessage = result.error.message,
                        )
                    }
                }
                is Result.Loading -> { }
            }
        }
    }
}
