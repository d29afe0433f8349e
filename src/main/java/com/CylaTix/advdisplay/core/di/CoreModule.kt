/*
 * Koin modules. coreModule registers one shared PreferencesManager and one NetworkConnectivity,
 * both built on the app context. networkModule registers one ApiClient, which receives that same
 * PreferencesManager.
 */
package com.CylaTix.advdisplay.core.di

import com.CylaTix.advdisplay.core.network.ApiClient
import com.CylaTix.advdisplay.core.storage.PreferencesManager
import com.CylaTix.advdisplay.core.utils.NetworkConnectivity
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

val coreModule = module {
    single { PreferencesManager(androidContext()) }
    single { NetworkConnectivity(androidContext()) }
}

val networkModule = module {
    single { ApiClient(get()) }
}
