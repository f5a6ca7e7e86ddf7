package com.yk.clear.faster.ui.mine

import com.yk.clear.faster.util.AppSizeUtils
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class AppSizeUtilsTest {

    @Test
    fun isUpdataComparesDottedVersionsNumberByNumber() {
        assertTrue(AppSizeUtils.isUpdata("1.9.9", "1.10.0"))
        assertTrue(AppSizeUtils.isUpdata("1.2", "1.2.1"))
        assertFalse(AppSizeUtils.isUpdata("1.0.0", "1.0.0"))
        assertFalse(AppSizeUtils.isUpdata("1.10.0", "1.9.9"))
    }
}
