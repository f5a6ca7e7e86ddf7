/*
 * Sets up the process: stores the application context, starts MMKV, applies the saved night mode
 * and starts Koin with appModule, in that order.
 */
package com.yk.clear.faster.app

import android.app.Application
import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import app.util.getNightMode
import com.tencent.mmkv.MMKV
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin

class MyCKSApplication : Application() {

    companion object {
        lateinit var CONTEXT: Context
    }

    override fun onCreate() {
        super.onCreate()
        // Set first, because helpers such as isPermissionGranted and CKSRetrofitClient read
        // CONTEXT.
        CONTEXT = this
        MMKV.initialize(this)
        // Needs MMKV to be ready, because getNightMode reads from it.
        AppCompatDelegate.setDefaultNightMode(getNightMode())
        startKoin {
            androidContext(this@MyCKSApplication)
            modules(appModule)
        }
    }

    /**
     * Only emulated processes end here; Koin is stopped so the next start can begin it again.
     */
    override fun onTerminate() {
        stopKoin()
        super.onTerminate()
    }
}
