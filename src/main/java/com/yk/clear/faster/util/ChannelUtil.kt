package com.yk.clear.faster.util

import android.content.Context
import android.content.pm.PackageManager

object ChannelUtil {

    private const val CHANNEL_KEY = "CHANNEL"
    private const val DEFAULT_CHANNEL = "official"

    /**
     * The CHANNEL meta-data of the application in the manifest, or DEFAULT_CHANNEL without one.
     */
    fun getChannel(context: Context): String {
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        return info.metaData?.get(CHANNEL_KEY)?.toString() ?: DEFAULT_CHANNEL
    }
}
