package com.yk.clear.faster.util

import android.os.SystemClock
import android.view.View

object RxUtils {

    private const val CLICK_INTERVAL = 500L

    interface OnEvent {
        fun onEventClick()
    }

    /**
     * A click within CLICK_INTERVAL ms of the last one that went through is dropped.
     */
    fun doubleClick(view: View, onEvent: OnEvent) {
        var next = 0L
        view.setOnClickListener {
            val now = SystemClock.elapsedRealtime()
            if (now >= next) {
                next = now + CLICK_INTERVAL
                onEvent.onEventClick()
            }
        }
    }
}
