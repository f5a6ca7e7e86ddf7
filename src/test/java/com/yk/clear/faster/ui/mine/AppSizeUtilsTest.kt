/*
 * Checks isUpdate number by number: 1.10.0 is newer than 1.9.9, 1.2.1 is newer than 1.2, and equal
 * versions are no update.
 */
package com.yk.clear.faster.ui.mine

import com.yk.clear.faster.util.AppSizeUtils
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class AppSizeUtilsTest {

    @Test
    fun isUpdateComparesDottedVersionsNumberByNumber() {
        assertTrue(AppSizeUtils.isUpdate("1.9.9", "1.10.0"))
        assertTrue(AppSizeUtils.isUpdate("1.2", "1.2.1"))
        assertFalse(AppSizeUtils.isUpdate("1.0.0", "1.0.0"))
        assertFalse(AppSizeUtils.isUpdate("1.10.0", "1.9.9"))
    }
}
