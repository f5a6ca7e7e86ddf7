/*
 * Shows a short toast through the application context, so no activity is needed.
 */
package com.yk.clear.faster.util

import android.widget.Toast
import com.yk.clear.faster.app.MyCKSApplication

object ToastUtils {

    fun showShort(text: CharSequence) {
        Toast.makeText(MyCKSApplication.CONTEXT, text, Toast.LENGTH_SHORT).show()
    }
}
