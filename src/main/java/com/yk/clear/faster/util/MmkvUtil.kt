/*
 * Reads and writes the default MMKV store; booleans are kept as booleans, everything else as its
 * string form.
 */
package com.yk.clear.faster.util

import com.tencent.mmkv.MMKV

object MmkvUtil {

    fun set(key: String, value: Any?) {
        val mmkv = MMKV.defaultMMKV()
        when (value) {
            // Null deletes the key; getString then gives an empty string.
            null -> mmkv.removeValueForKey(key)
            is Boolean -> mmkv.encode(key, value)
            else -> mmkv.encode(key, value.toString())
        }
    }

    fun getString(key: String): String = MMKV.defaultMMKV().decodeString(key) ?: ""

    fun getBoolean(key: String): Boolean = MMKV.defaultMMKV().decodeBool(key, false)
}
