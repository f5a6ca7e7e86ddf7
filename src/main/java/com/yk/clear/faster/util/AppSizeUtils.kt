package com.yk.clear.faster.util

object AppSizeUtils {

    /**
     * True when newVersion is a higher dotted version than current, compared number by number
     * ("1.10.0" > "1.9.9"); a missing or non-numeric part counts as 0.
     */
    fun isUpdate(current: String, newVersion: String): Boolean {
        val currentParts = current.trim().split(".")
        val newParts = newVersion.trim().split(".")
        for (i in 0 until maxOf(currentParts.size, newParts.size)) {
            val c = currentParts.getOrNull(i)?.trim()?.toIntOrNull() ?: 0
            val n = newParts.getOrNull(i)?.trim()?.toIntOrNull() ?: 0
            if (n != c) return n > c
        }
        return false
    }
}
