/*
 * Declares the Koin bindings for the display feature. The cache managers, remote data source and
 * repository are singletons, while use cases and the view model are factories created anew on each
 * request. The repository and the view model resolve the same HtmlCacheManager singleton, so both
 * work on one cache. ApiClient, AuthRepository, NetworkConnectivity and AppUpdateService are
 * resolved here but not bound here, so other modules in the same Koin context must provide them.
 */
package com.CylaTix.advdisplay.display.di

import com.CylaTix.advdisplay.auth.domain.repository.AuthRepository
import com.CylaTix.advdisplay.core.network.ApiClient
import com.CylaTix.advdisplay.core.utils.NetworkConnectivity
import com.CylaTix.advdisplay.display.application.usecase.ClearAuthSessionUseCase
import com.CylaTix.advdisplay.display.application.usecase.LoadCachedDisplayUseCase
import com.CylaTix.advdisplay.display.application.usecase.LoadDisplayUseCase
import com.CylaTix.advdisplay.display.application.usecase.PerformLogoutUseCase
import com.CylaTix.advdisplay.display.data.api.DisplayApi
import com.CylaTix.advdisplay.display.data.cache.HtmlCacheManager
import com.CylaTix.advdisplay.display.data.cache.MediaCacheManager
import com.CylaTix.advdisplay.display.data.cache.ResourceCacheManager
import com.CylaTix.advdisplay.display.data.remote.DisplayRemoteDataSource
import com.CylaTix.advdisplay.display.data.remote.DisplayRemoteDataSourceImpl
import com.CylaTix.advdisplay.display.data.repository.DisplayRepositoryImpl
import com.CylaTix.advdisplay.display.domain.repository.DisplayRepository
import com.CylaTix.advdisplay.display.presentation.viewmodel.DisplayViewModel
import com.CylaTix.advdisplay.update.domain.service.AppUpdateService
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

val displayModule = module {
    // Retrofit builds the DisplayApi implementation from the shared ApiClient's instance, once per
    // Koin context.
    single { get<ApiClient>().retrofit.create(DisplayApi::class.java) }
    single { HtmlCacheManager(androidContext()) }
    single { MediaCacheManager(androidContext()) }
    single { ResourceCacheManager(androidContext()) }
    single<DisplayRemoteDataSource> { DisplayRemoteDataSourceImpl(get<DisplayApi>()) }
    single<DisplayRepository> { DisplayRepositoryImpl(get<DisplayRemoteDataSource>(), get<HtmlCacheManager>()) }

    factory { LoadDisplayUseCase(get<DisplayRepository>()) }
    factory { LoadCachedDisplayUseCase(get<DisplayRepository>()) }
    factory { ClearAuthSessionUseCase(get<AuthRepository>()) }
    factory { PerformLogoutUseCase(get<AuthRepository>()) }
    // A factory gives each injection point a new view model, but the cache managers, connectivity
    // and update service it receives are the shared instances.
    factory {
        DisplayViewModel(
            get<LoadDisplayUseCase>(),
            get<LoadCachedDisplayUseCase>(),
            get<ClearAuthSessionUseCase>(),
            get<PerformLogoutUseCase>(),
            get<HtmlCacheManager>(),
            get<MediaCacheManager>(),
            get<ResourceCacheManager>(),
            get<NetworkConnectivity>(),
            get<AppUpdateService>(),
            androidContext()
        )
    }
}
