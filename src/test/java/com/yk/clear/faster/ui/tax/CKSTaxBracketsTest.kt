package com.yk.clear.faster.ui.tax

import android.content.Intent
import android.widget.TextView
import com.yk.clear.faster.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The bands of both taxAwards functions at their edges, and the city bases of CKSCalTaxTools. */
@RunWith(RobolectricTestRunner::class)
class CKSTaxBracketsTest {

    /** Tax shown for a salary with no contributions and no deductions: taxable = salary - 5000. */
    private fun salaryTax(taxable: String): String {
        val salary = java.math.BigDecimal(taxable).add(java.math.BigDecimal(5000)).toPlainString()
        val bean = CKSTaxBean("", salary, 0, "", "", "", "", "", "", "", "", "", "", "", "")
        val result = Robolectric.buildActivity(CKSTaxSalaryResultActivity::class.java, Intent().putExtra("taxBean", bean)).setup().get()
        return result.findViewById<TextView>(R.id.tv_incomeTax).text.toString()
    }

    /** The bands are yearly: a month's taxable is taxed as 12 times itself, then divided by 12. */
    @Test
    fun salaryBandsMeetAtTheirEdges() {
        assertEquals("0.00", salaryTax("-1"))
        assertEquals("90.00", salaryTax("3000"))         // 3%
        assertEquals("90.10", salaryTax("3001"))         // 10% - 2520
        assertEquals("990.00", salaryTax("12000"))
        assertEquals("990.20", salaryTax("12001"))       // 20% - 16920
        assertEquals("3590.25", salaryTax("25001"))      // 25% - 31920
        assertEquals("6090.30", salaryTax("35001"))      // 30% - 52920
        assertEquals("12090.35", salaryTax("55001"))     // 35% - 85920
        assertEquals("20840.00", salaryTax("80000"))
        assertEquals("20840.45", salaryTax("80001"))     // 45% - 181920
    }

    /** Tax shown for a bonus with a month salary above 3500: the band is picked by bonus / 12. */
    private fun bonusTax(bonus: String): String {
        val intent = Intent(RuntimeEnvironment.getApplication(), CKSTaxAwardsResultActivity::class.java)
            .putExtra("preTaxIncome", bonus).putExtra("monthSalary", "8000")
        val result = Robolectric.buildActivity(CKSTaxAwardsResultActivity::class.java, intent).setup().get()
        return result.findViewById<TextView>(R.id.tv_incomeTax).text.toString()
    }

    @Test
    fun bonusEdgesFallInTheLowerBand() {
        assertEquals("1695.01", bonusTax("18000.12"))      // 1500.01: 10% - 105
        assertEquals("5295.00", bonusTax("54000"))         // 4500: 10% - 105
        assertEquals("10245.02", bonusTax("54000.12"))     // 20% - 555
        assertEquals("21045.00", bonusTax("108000"))       // 9000: 20% - 555
        assertEquals("25995.03", bonusTax("108000.12"))    // 25% - 1005
        assertEquals("103995.00", bonusTax("420000"))      // 35000: 25% - 1005
        assertEquals("123245.04", bonusTax("420000.12"))   // 30% - 2755
        assertEquals("195245.00", bonusTax("660000"))      // 55000: 30% - 2755
        assertEquals("225495.04", bonusTax("660000.12"))   // 35% - 5505
        assertEquals("330495.00", bonusTax("960000"))      // 80000: 35% - 5505
        assertEquals("418495.05", bonusTax("960000.12"))   // 45% - 13505
    }

    @Test
    fun basesAreHeldBetweenTheCityLimits() {
        // 北京: social insurance 6326..33891, provident fund 2420..33891
        assertEquals(6326.0, CKSCalTaxTools.getFiveInsurance(5000.0, "北京"), 0.0)
        assertEquals(20000.0, CKSCalTaxTools.getFiveInsurance(20000.0, "北京"), 0.0)
        assertEquals(33891.0, CKSCalTaxTools.getFiveInsurance(50000.0, "北京"), 0.0)
        assertEquals(2420.0, CKSCalTaxTools.getProvidentFund(2000.0, "北京"), 0.0)
        assertEquals(5000.0, CKSCalTaxTools.getProvidentFund(5000.0, "北京"), 0.0)
        assertEquals(33891.0, CKSCalTaxTools.getProvidentFund(50000.0, "北京"), 0.0)
        // a name not in the table (or none) keeps the income
        assertEquals(50000.0, CKSCalTaxTools.getFiveInsurance(50000.0, ""), 0.0)
        assertEquals(1000.0, CKSCalTaxTools.getProvidentFund(1000.0, null), 0.0)
    }
}
