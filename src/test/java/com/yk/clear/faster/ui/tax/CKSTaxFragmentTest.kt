/*
 * Drives the tax tab of MainActivity under Robolectric. Before each test, start() sets the privacy
 * and storage flags, launches the activity and switches to the tax tab, so main and tax are ready
 * for every helper. Each picker runs as its own activity, built from the intent the tab started
 * for a result, and its result goes back through receiveResult as a real return would. Result
 * screens are built from the intent main started, and the tests compare each figure's shown text.
 * toastOf checks that bad input shows a toast and starts nothing.
 */
package com.yk.clear.faster.ui.tax

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cleaner.core.common.config.PrivacyState
import com.yk.clear.faster.R
import com.yk.clear.faster.ui.main.MainActivity
import com.yk.clear.faster.util.MmkvUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The tax tab as the launcher hosts it, with both pickers driven through their screens. */
@RunWith(RobolectricTestRunner::class)
class CKSTaxFragmentTest {

    private lateinit var main: MainActivity
    private lateinit var tax: CKSTaxFragment

    @Before
    fun start() {
        // Both flags are set before MainActivity is built, so its setup sees them.
        PrivacyState.INSTANCE.setAgreed(true)
        MmkvUtil.set("storage_asked", true)
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.tv_tab_tax).performClick()
        // Idling lets the tab switch finish before the fragment is looked up.
        idle()
        // single fails unless exactly one CKSTaxFragment is attached.
        tax = main.supportFragmentManager.fragments.filterIsInstance<CKSTaxFragment>().single()
    }

    /** Lets RxUtils.doubleClick accept the next click. */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))

    private fun click(view: View) {
        view.performClick()
        // The idle after each click lets the next click pass the double-click guard.
        idle()
    }

    /**
     * Lookups are scoped to one page of the tab, so an id resolves only within that page.
     */
    private fun one(id: Int): TextView = tax.tab01.findViewById(id)
    private fun two(id: Int): TextView = tax.tab02.findViewById(id)

    /** Opens the city picker from the tab, taps the list row at [position] and hands the result back. */
    private fun pickCity(position: Int) {
        click(one(R.id.tv_select_location))
        // The picker is built from the very intent the tab started, so it sees the same extras.
        val request = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(CKSSelectCityActivity::class.java.name, request.component!!.className)
        val picker = Robolectric.buildActivity(CKSSelectCityActivity::class.java, request).setup().get()
        val list = picker.findViewById<CKSContactListViewImpl>(R.id.listview)
        // Passes the adapter's item id, as a real tap would.
        list.performItemClick(null, position, list.adapter.getItemId(position))
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        // Hands the picker's result intent to main, as if the picker had finished.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        idle()
    }

    /** Opens the deduction picker, checks the rows at [checks] (with an optional new amount) and goes back. */
    private fun pickItems(vararg checks: Pair<Int, String?>) {
        click(one(R.id.tv_select_item))
        val request = shadowOf(main).nextStartedActivityForResult.intent
        val picker = Robolectric.buildActivity(CKSSelectItemActivity::class.java, request).setup().get()
        val rcv = picker.findViewById<RecyclerView>(R.id.rcv_special_item)
        for ((position, amount) in checks) {
            // a checked row redraws every row: lay them out again before the next lookup
            rcv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
            rcv.layout(0, 0, 1080, rcv.measuredHeight)
            val row = rcv.findViewHolderForAdapterPosition(position)!!.itemView
            row.performClick()
            // The amount is set after the click, into the edit box of the row that was just
            // checked.
            amount?.let { row.findViewById<EditText>(R.id.et_item_account).setText(it) }
        }
        click(picker.findViewById(R.id.tv_item_explain))
        // The explain screen is opened and checked on the way; the picker stays open.
        assertEquals(CKSItemExplainActivity::class.java.name, shadowOf(picker).nextStartedActivity.component!!.className)
        picker.findViewById<View>(R.id.iv_back).performClick()
        // Back sets the picker's result, and it is handed over whatever its code.
        shadowOf(main).receiveResult(request, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        idle()
    }

    @Test
    fun cityPickShowsTheNameAndFillsTheTwelveRates() {
        pickCity(2) // 热门上海: a hot city, its prefix dropped
        assertEquals("上海", one(R.id.tv_select_location).text.toString())
        val ids = intArrayOf(
            R.id.et_personal_pension, R.id.et_unit_pension, R.id.et_personal_treatment, R.id.et_unit_treatment,
            R.id.et_personal_unemployment, R.id.et_unit_unemployment, R.id.et_personal_injury, R.id.et_unit_injury,
            R.id.et_personal_fertility, R.id.et_unit_fertility, R.id.et_personal_provident_fund, R.id.et_unit_provident_fund
        )
        // The twelve rates in the order of ids: personal then unit for pension, treatment,
        // unemployment, injury, fertility and provident fund.
        assertEquals("8 16 2 9 0.5 0.5 0 0.26 0 1 7 7", ids.joinToString(" ") { one(it).text.toString() })
        pickCity(8) // 天津, id 8: shown whole
        assertEquals("天津", one(R.id.tv_select_location).text.toString())
        assertEquals("11", one(R.id.et_unit_provident_fund).text.toString())
    }

    @Test
    fun deductionPickReturnsCountAndSum() {
        pickItems(0 to null, 4 to "1200") // 子女教育 1000 as given, 住房租金 edited to 1200
        // 1000 + 1200 = 2200 over 2 items.
        assertEquals("2项(2200元)", one(R.id.tv_select_item).text.toString())
        pickItems(4 to null) // unchecks 住房租金; the list came back with the earlier state
        assertEquals("1项(1000元)", one(R.id.tv_select_item).text.toString())
    }

    @Test
    fun salaryWithCityAndDeductionsShowsEveryFigure() {
        pickCity(4) // 深圳: social base 2360..26421, fund base 2360..41190
        pickItems(0 to null, 4 to "1200")
        one(R.id.et_salary).text = "30000"
        one(R.id.et_personal_injury).text = "." // a lone point counts as the empty rate, 0
        click(tax.tab01.findViewById(R.id.bt_start_1))
        val intent = shadowOf(main).nextStartedActivity
        // With the static cleared, the result screen must rebuild everything from the intent
        // alone.
        CKSTaxSalaryResultActivity.taxBean = null // as after process death: only the Intent is kept
        val result = Robolectric.buildActivity(CKSTaxSalaryResultActivity::class.java, intent).setup().get()
        fun shown(id: Int) = result.findViewById<TextView>(id).text.toString()
        // social base held at 26421: personal 8+2+0.3 = 10.3% = 2721.363; fund 5% of 30000 = 1500;
        // taxable 30000-2721.363-1500-2200-5000 = 18578.637 a month, at 20% - 16920/12 = 2305.727;
        // employer 16+5+0.7+0.14+0.45 = 22.29% of 26421 = 5889.241, + 1500
        assertEquals("30000.00", shown(R.id.tv_preTaxIncome))
        assertEquals("2721.36", shown(R.id.tv_total_personal_social_security))
        assertEquals("1500.00", shown(R.id.tv_total_personal_provident_fund))
        assertEquals("2305.73", shown(R.id.tv_incomeTax))
        // Personal total 2721.363 + 1500 + 2305.727 = 6527.09. Take-home is 30000 − 6527.09 =
        // 23472.91. Employer total is 5889.241 + 1500 = 7389.24.
        assertEquals("6527.09", shown(R.id.tv_personal_amount))
        assertEquals("23472.91", shown(R.id.tv_hand_salary))
        assertEquals("7389.24", shown(R.id.tv_unit_amount))
        // Each item is its rate times its base: 8% of 26421 is 2113.68, and 0.14% is 36.99. The
        // fund uses the salary, 5% of 30000, which lies within 2360..41190.
        assertEquals("2113.68 4227.36 528.42 1321.05 79.26 184.95 0.00 36.99 0.00 118.89 1500.00 1500.00",
            intArrayOf(
                R.id.tv_personal_pension, R.id.tv_unit_pension, R.id.tv_personal_treatment, R.id.tv_unit_treatment,
                R.id.tv_personal_unemployment, R.id.tv_unit_unemployment, R.id.tv_personal_injury, R.id.tv_unit_injury,
                R.id.tv_personal_fertility, R.id.tv_unit_fertility, R.id.tv_personal_provident_fund, R.id.tv_unit_provident_fund
            ).joinToString(" ") { shown(it) })
    }

    private fun bonus(award: String, month: String): List<String> {
        // tax_btn_two sits in the fragment's root view, outside both pages, and switches to the
        // bonus page before its fields are filled.
        click(tax.requireView().findViewById(R.id.tax_btn_two))
        two(R.id.et_awards).text = award
        two(R.id.et_month_salary).text = month
        click(tax.tab02.findViewById(R.id.bt_start_2))
        val intent = shadowOf(main).nextStartedActivity
        val result = Robolectric.buildActivity(CKSTaxAwardsResultActivity::class.java, intent).setup().get()
        // Returns the pre-tax amount, the tax and the take-home, in that order.
        return listOf(R.id.tv_preTaxIncome, R.id.tv_incomeTax, R.id.tv_hand_salary).map { result.findViewById<TextView>(it).text.toString() }
    }

    @Test
    fun bonusWithMonthSalaryAboveAndBelow3500() {
        // above 3500: 18000 / 12 = 1500 is in the 3% band: 540
        assertEquals(listOf("18000.00", "540.00", "17460.00"), bonus("18000", "4000"))
        // below: (18300 - (3500 - 3000)) / 12 = 1483.33, 3% of 17800 = 534 (18300 / 12 alone would be 10%)
        assertEquals(listOf("18300.00", "534.00", "17766.00"), bonus("18300", "3000"))
        // a bonus within the shortfall is not taxed
        assertEquals(listOf("300.00", "0.00", "300.00"), bonus("300", "3000"))
    }

    private fun toastOf(button: View): String? {
        // Reset so that a toast from an earlier click cannot pass for this one.
        ShadowToast.reset()
        click(button)
        // No screen may start when the input is rejected.
        assertNull(shadowOf(main).nextStartedActivity)
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun emptyZeroAndMalformedInputsShowTheToasts() {
        val start1 = tax.tab01.findViewById<View>(R.id.bt_start_1)
        val salary = one(R.id.et_salary)
        assertEquals("请输入税前工资！", toastOf(start1))
        salary.text = "0"
        assertEquals("税前工资不能为0！", toastOf(start1))
        salary.text = "." // the decimal keyboard accepts a lone point: the form check comes first
        assertEquals("输入的数字不合法！", toastOf(start1))

        val start2 = tax.tab02.findViewById<View>(R.id.bt_start_2)
        assertEquals("请输入年终奖！", toastOf(start2))
        two(R.id.et_awards).text = "."
        // Both emptiness checks run before the form check, so a lone point in the award is
        // reported only once the month is filled.
        assertEquals("请输入当月工资！", toastOf(start2))
        two(R.id.et_month_salary).text = "3000"
        assertEquals("输入的数字不合法！", toastOf(start2))
        two(R.id.et_awards).text = "0"
        // The zero check comes after the form check.
        assertEquals("年终奖不能为0！", toastOf(start2))
        two(R.id.et_awards).text = "5000"
        two(R.id.et_month_salary).text = "."
        assertEquals("输入的数字不合法！", toastOf(start2))
        two(R.id.et_month_salary).text = "0"
        assertEquals("当月工资不能为0！", toastOf(start2))
    }
}
