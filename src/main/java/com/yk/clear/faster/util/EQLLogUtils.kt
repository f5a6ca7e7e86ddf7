/*
 * Debug and error logging to logcat under the single tag EQL.
 */
package com.yk.clear.faster.util

import android.util.Log

object EQLLogUtils {

    private const val TAG = "EQL"

    fun d(msg: String) {
        Log.d(TAG, msg)
    }

    fun e(msg: String) {
        Log.e(TAG, msg)
    }
}
