/*
 * Registers the update feature with Koin. UpdateApi is built from the shared ApiClient's Retrofit
 * instance, and the repository wraps it. AppUpdateServiceImpl is assembled from that repository,
 * an UpdateManager and the Android context.
 */
package com.CylaTix.advdisplay.update.di

import com.CylaTix.advdisplay.core.network.ApiClient
import com.CylaTix.advdisplay.update.data.api.UpdateApi
import com.CylaTix.advdisplay.update.data.repository.UpdateRepositoryImpl
import com.CylaTix.advdisplay.update.domain.repository.UpdateRepository
import com.CylaTix.advdisplay.update.domain.service.AppUpdateService
import com.CylaTix.advdisplay.update.presentation.manager.UpdateManager
import com.CylaTix.advdisplay.update.presentation.service.AppUpdateServiceImpl
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/**
 * UpdateApi and the repository are singletons. UpdateManager and AppUpdateService are factories,
 * so each injection builds a new instance.
 */
val updateModule = module {

    // ── Network ───────────────────────────────────────────────────────────────
    single<UpdateApi> { get<ApiClient>().retrofit.create(UpdateApi::class.java) }

    // ── Repository ────────────────────────────────────────────────────────────
    single<UpdateRepository> {
        UpdateRepositoryImpl(
            updateApi = get()
        )
    }

    // ── Presentation — UpdateManager (factory) ────────────────────────────────
    factory { UpdateManager(androidContext()) }

    // ── Domain Service — AppUpdateService ─────────────────────────────────────
    factory<AppUpdateService> {
        // Each resolution also receives a fresh UpdateManager, because that binding is a factory.
        AppUpdateServiceImpl(
            get<UpdateRepository>(),
            get<UpdateManager>(),
            androidContext(),
        )
    }
}
