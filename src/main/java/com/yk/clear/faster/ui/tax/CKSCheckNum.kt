package com.yk.clear.faster.ui.tax

object CKSCheckNum {

    private val AMOUNT = Regex("^(0|[1-9]\\d*)(\\.\\d{1,2})?$")

    /** An amount as typed: no leading zero (except 0 itself) and at most two decimals. */
    fun isNumber(str: String): Boolean = AMOUNT.matches(str)
}
