/*
 * Reports whether the active network is connected; with no active network it returns false.
 */
package com.yk.clear.faster.util

import android.content.Context
import android.net.ConnectivityManager
import com.yk.clear.faster.app.MyCKSApplication

fun isInternetAvailable(): Boolean {
    val manager = MyCKSApplication.CONTEXT.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    return manager.activeNetworkInfo?.isConnected == true
}
