package com.CylaTix.advdisplay.display.domain.model

/**
 * Доменная модель — что пришло с сервера.
 *
 * @property html    сырой HTML-контент
 * @property isFromCache true если данные взяты из локального кеша
 */
data class DisplayContent(
    val html: String,
    val isFromCache: Boolean
)
