/*
 * Gives subclasses a shorter name, scope, for the lifecycle-bound viewModelScope; the class adds
 * no state of its own.
 */
package com.CylaTix.advdisplay.core.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope

/**
 * Base of the screens' view models; their work runs in [scope], which is cancelled when the view
 * model is cleared.
 */
abstract class BaseViewModel : ViewModel() {
    protected val scope: CoroutineScope get() = viewModelScope
}
