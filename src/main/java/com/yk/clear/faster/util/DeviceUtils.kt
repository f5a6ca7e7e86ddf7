/*
 * Returns the device manufacturer as reported by Build.MANUFACTURER.
 */
package com.yk.clear.faster.util

import android.os.Build

object DeviceUtils {

    fun getManufacturer(): String = Build.MANUFACTURER
}
