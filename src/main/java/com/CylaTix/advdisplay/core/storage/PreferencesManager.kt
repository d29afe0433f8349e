/*
 * Wraps one private preferences file that every instance opens by the same name, so separately
 * built instances share values. Writes use apply, reaching memory at once and disk later, and a
 * missing key reads as null.
 */
package com.CylaTix.advdisplay.core.storage

import android.content.Context

/**
 * Key-value storage of the session (token, keycode, device id) in private SharedPreferences.
 */
class PreferencesManager(context: Context) {

    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun putString(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }

    fun getString(key: String): String? = prefs.getString(key, null)

    fun remove(key: String) {
        prefs.edit().remove(key).apply()
    }

    companion object {
        private const val PREFS_NAME = "adv_display_prefs"
    }
}
