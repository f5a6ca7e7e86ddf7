package com.yk.clear.faster.util

import android.os.Handler
import android.os.Looper

object EQLThreadUtils {

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Runs at once on the main thread; from any other thread it is posted to the main thread.
     */
    fun runOnUiThread(runnable: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run()
        } else {
            mainHandler.post(runnable)
        }
    }
}
