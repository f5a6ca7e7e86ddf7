package com.yk.clear.faster.util

import android.content.Context
import android.os.Build
import android.os.PowerManager
import android.provider.Settings

/**
 * Permission checks over standard Android APIs. The status functions answer 0 for allowed and
 * 1 for denied.
 */
object AppRomUtils {

    fun checkFloatPermission(context: Context): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)

    /**
     * Showing a window over the lock screen needs the overlay permission.
     */
    fun canShowLockView(context: Context): Boolean = checkFloatPermission(context)

    /**
     * An app holding the overlay permission may start activities from the background.
     */
    fun canBackgroundStart(context: Context): Boolean = checkFloatPermission(context)

    fun getFloatPermissionStatus(context: Context): Int = if (checkFloatPermission(context)) 0 else 1

    fun getVivoBgStartActivityPermissionStatus(context: Context): Int = if (canBackgroundStart(context)) 0 else 1

    fun getVivoLockStatus(context: Context): Int = if (canShowLockView(context)) 0 else 1

    fun isIgnoringBatteryOptimizations(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        return powerManager.isIgnoringBatteryOptimizations(context.packageName)
    }
}
