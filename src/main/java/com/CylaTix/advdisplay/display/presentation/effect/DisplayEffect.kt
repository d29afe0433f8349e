package com.CylaTix.advdisplay.display.presentation.effect

/**
 * Side-эффекты DisplayScreen.
 *
 * Одноразовые события — Toast, навигация, перезагрузка WebView.
 */
sealed class DisplayEffect {
    /** Перейти на экран логина. */
    data object NavigateToLogin : DisplayEffect()
    /** Перезагрузить WebView. */
    data object ReloadWebView : DisplayEffect()
    /** Показать короткое уведомление пользователю. */
    data class ShowToast(val message: String) : DisplayEffect()
}
