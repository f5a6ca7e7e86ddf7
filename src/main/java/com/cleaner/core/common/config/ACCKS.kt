/*
 * An eagerly built singleton around one MMKV boolean. Each get reads storage and each set writes
 * it, so the object caches nothing in memory.
 */
package com.cleaner.core.common.config

import com.yk.clear.faster.util.MmkvUtil

/**
 * The settings page's switch, kept in MMKV.
 */
class ACCKS private constructor() {

    fun getCheckState(): Boolean = MmkvUtil.getBoolean(KEY_CHECK_STATE)

    fun setCheckState(checked: Boolean) {
        MmkvUtil.set(KEY_CHECK_STATE, checked)
    }

    companion object {
        private const val KEY_CHECK_STATE = "ac_check_state"
        private val instance = ACCKS()

        @JvmStatic
        fun getInstance(): ACCKS = instance
    }
}
