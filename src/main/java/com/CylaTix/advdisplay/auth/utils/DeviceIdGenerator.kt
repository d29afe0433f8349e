/*
 * Gives the device a stable id for sign-in: the platform id when one exists, otherwise a random
 * UUID stored through PreferencesManager under its own key.
 */
package com.CylaTix.advdisplay.auth.utils

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import com.CylaTix.advdisplay.core.storage.PreferencesManager
import java.util.UUID

object DeviceIdGenerator {

    private const val KEY_GENERATED_ID = "generated_device_id"

    /**
     * The platform's ANDROID_ID; where it gives none, a random id made once and kept, so the id is
     * never blank and stays the same across sign-ins.
     */
    @SuppressLint("HardwareIds")
    fun generate(context: Context): String {
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        // A blank value counts the same as null, so an empty ANDROID_ID also falls through to the
        // stored id.
        if (!androidId.isNullOrBlank()) return androidId

        val prefs = PreferencesManager(context)
        return prefs.getString(KEY_GENERATED_ID)
            ?: UUID.randomUUID().toString().also { prefs.putString(KEY_GENERATED_ID, it) }
    }
}
