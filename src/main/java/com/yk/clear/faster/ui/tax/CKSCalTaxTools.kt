package com.yk.clear.faster.ui.tax

/**
 * Contribution bases. A city's base is the income held between its lower and upper base; for a
 * city not in CKSCityData (or none picked) the income itself is the base.
 */
object CKSCalTaxTools {

    fun getFiveInsurance(income: Double, city: String?): Double {
        val base = CKSCityData.getSocialBase(city) ?: return income
        return income.coerceIn(base)
    }

    fun getProvidentFund(income: Double, city: String?): Double {
        val base = CKSCityData.getFundBase(city) ?: return income
        return income.coerceIn(base)
    }
}
