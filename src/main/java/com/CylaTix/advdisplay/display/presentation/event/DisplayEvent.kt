package com.CylaTix.advdisplay.display.presentation.event

/**
 * События DisplayScreen.
 */
sealed class DisplayEvent {
    /** Загрузить контент. */
    data object LoadDisplay : DisplayEvent()
    /** Нажата кнопка «Назад». */
    data object OnBackPressed : DisplayEvent()
    /** Скрыть админ-диалог. */
    data object DismissAdminDialog : DisplayEvent()
    /** Скрыть текущую ошибку. */
    data object DismissError : DisplayEvent()
    /** WebView завершил загрузку страницы. */
    data object OnPageFinished : DisplayEvent()
    /** Получен ответ 401 для указанного URL. */
    data class On401Received(val url: String) : DisplayEvent()
}
