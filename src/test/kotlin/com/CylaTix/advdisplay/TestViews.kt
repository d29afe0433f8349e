package com.CylaTix.advdisplay

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

fun Activity.findWebView(): WebView? = window.decorView.findWebView()

private fun View.findWebView(): WebView? = when (this) {
    is WebView -> this
    is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).findWebView() }
    else -> null
}
