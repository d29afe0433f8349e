/*
 * Starts Koin when the process launches, registering the core, network, auth, display and update
 * modules so that their definitions can be resolved.
 */
package com.CylaTix.advdisplay.app

import android.app.Application
import com.CylaTix.advdisplay.auth.di.authModule
import com.CylaTix.advdisplay.core.di.coreModule
import com.CylaTix.advdisplay.core.di.networkModule
import com.CylaTix.advdisplay.display.di.displayModule
import com.CylaTix.advdisplay.update.di.updateModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class AdvDisplayApp : Application() {
    override fun onCreate() {
        super.onCreate()
        startKoin {
            // Binds the application context so that definitions needing a Context can be built.
            androidContext(this@AdvDisplayApp)
            modules(
                coreModule,
                networkModule,
                authModule,
                displayModule,
                updateModule
            )
        }
    }
}
