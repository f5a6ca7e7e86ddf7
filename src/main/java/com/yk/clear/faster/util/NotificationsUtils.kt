/*
 * Checks whether the app may post notifications at all and whether one channel is usable.
 */
package com.yk.clear.faster.util

import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationManagerCompat

object NotificationsUtils {

    fun areNotificationsEnabled(context: Context): Boolean =
        NotificationManagerCompat.from(context).areNotificationsEnabled()

    /**
     * True when the channel exists and is not blocked; before API 26 there are no channels.
     */
    fun checkNotificationsChannelEnabled(context: Context, channelId: String): Boolean {
        // Below API 26 channels don't exist, so any channel id passes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return true
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channel = manager.getNotificationChannel(channelId) ?: return false
        // A channel the user blocked has importance NONE; any other level counts as enabled.
        return channel.importance != NotificationManager.IMPORTANCE_NONE
    }
}
