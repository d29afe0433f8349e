/*
 * Registers the auth feature with Koin: the Retrofit AuthApi feeds the remote data source, which
 * together with PreferencesManager backs a single shared repository that the use cases and
 * LoginViewModel receive.
 */
package com.CylaTix.advdisplay.auth.di

import com.CylaTix.advdisplay.auth.application.usecase.CheckAuthUseCase
import com.CylaTix.advdisplay.auth.application.usecase.LoginUseCase
import com.CylaTix.advdisplay.auth.application.usecase.LogoutUseCase
import com.CylaTix.advdisplay.auth.data.api.AuthApi
import com.CylaTix.advdisplay.auth.data.remote.AuthRemoteDataSource
import com.CylaTix.advdisplay.auth.data.remote.AuthRemoteDataSourceImpl
import com.CylaTix.advdisplay.auth.data.repository.AuthRepositoryImpl
import com.CylaTix.advdisplay.auth.domain.repository.AuthRepository
import com.CylaTix.advdisplay.auth.presentation.viewmodel.LoginViewModel
import com.CylaTix.advdisplay.core.network.ApiClient
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

val authModule = module {

    // Conectamos la interfaz 'AuthApi' usando el cliente base
    single<AuthApi> {
        // Requires an ApiClient definition to be registered in another module; the API is created
        // from that client's Retrofit instance.
        get<ApiClient>().retrofit.create(AuthApi::class.java)
    }

    // Remote Data Source
    single<AuthRemoteDataSource> { AuthRemoteDataSourceImpl(get()) }

    // Repository — inyectamos PreferencesManager para persistir sesión
    single<AuthRepository> { AuthRepositoryImpl(get(), get()) }

    // Use cases
    factory { LoginUseCase(get()) }
    // Use cases are factories, so each injection gets a new instance, while all of them share the
    // one singleton repository.
    factory { LogoutUseCase(get()) }
    factory { CheckAuthUseCase(get()) }

    // ViewModel — androidContext() proporcionado por Koin
    factory { LoginViewModel(get(), get(), androidContext()) }
}
