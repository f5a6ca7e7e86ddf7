/*
 * Reads the installed version name from the application context; a null name becomes an empty
 * string.
 */
package com.yk.clear.faster.util

import com.yk.clear.faster.app.MyCKSApplication

object AppUtils {

    fun getAppVersionName(): String {
        val context = MyCKSApplication.CONTEXT
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }
}
