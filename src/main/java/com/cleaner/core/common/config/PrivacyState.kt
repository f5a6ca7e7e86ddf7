package com.cleaner.core.common.config

import com.yk.clear.faster.util.MmkvUtil

/**
 * Whether the user agreed to the privacy policy and user agreement, kept in MMKV.
 */
enum class PrivacyState {
    INSTANCE;

    fun isAgreed(): Boolean = MmkvUtil.getBoolean(KEY_AGREED)

    fun setAgreed(agreed: Boolean) {
        MmkvUtil.set(KEY_AGREED, agreed)
    }

    private companion object {
        const val KEY_AGREED = "privacy_agreed"
    }
}
