/*
 * Shows a salary breakdown for one CKSTaxBean. actionStart puts the bean in the companion field
 * and in the Intent, and initData reads it back from the Intent. Each percentage rate the user
 * entered is multiplied by a city-specific base from CKSCalTaxTools. Gross pay minus personal
 * social insurance, personal provident fund, the special item and a fixed 5000 gives the monthly
 * taxable pay. That figure is annualised, run through taxAwards' yearly brackets and divided by
 * 12; take-home pay, employer totals and per-item amounts are then filled into the layout's
 * TextViews.
 */
package com.yk.clear.faster.ui.tax

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.yk.clear.faster.R
import com.yk.clear.faster.ui.base.BaseCKSActivity
import com.yk.clear.faster.util.StatusBarUtil
import java.math.BigDecimal

/**
 * 计算结果
 */
class CKSTaxSalaryResultActivity : BaseCKSActivity() {
    companion object {
        /**
         * Shared by every instance of this activity: actionStart sets it before launching, and
         * initData overwrites it with the Intent's copy, so the latest launch always wins.
         */
        var taxBean: CKSTaxBean? = null

        /**
         * The bean also goes into the Intent, which the system keeps when it rebuilds the activity
         * after killing the process; initData reads it back from there into the static field.
         */
        fun actionStart(activity: Activity, taxBean: CKSTaxBean) {
            this.taxBean = taxBean
            val intent = Intent(activity, CKSTaxSalaryResultActivity::class.java)
            // The key "taxBean" must match the one initData reads with getSerializableExtra, so
            // the bean has to be Serializable.
            intent.putExtra("taxBean", taxBean)
            activity.startActivity(intent)
        }
    }

    /**
     * Maps a yearly taxable amount to yearly tax as rate × amount minus a fixed deduction per
     * band. Branches are tested in order, so a value equal to a band limit falls into the lower
     * band. Negative input would land in the first branch, but initData only calls this with
     * positive amounts.
     */
    private fun taxAwards(total: BigDecimal): BigDecimal {
        //应纳税额小于等于36000
        if (total.toDouble() <= 3600 * 10) {
            // Lowest band has no deduction: 30000 gives 900.
            return total.multiply(BigDecimal("0.03"))
        } else if (total.toDouble() in (3600 * 10.0..12000 * 12.0)) {
            // 税款
            return total.multiply(BigDecimal("0.1")).subtract(
                BigDecimal(
                    "2520"
                )
            )
        } else if (total.toDouble() in (12000 * 12.0..25000 * 12.0)) {
            // For example 200000 gives 40000 - 16920 = 23080.
            return total.multiply(BigDecimal("0.2")).subtract(
                BigDecimal(
                    "16920"
                )
            )

        } else if (total.toDouble() in (25000 * 12.0..35000 * 12.0)) {
            // For example 360000 gives 90000 - 31920 = 58080.
            return total.multiply(BigDecimal("0.25")).subtract(
                BigDecimal(
                    "31920"
                )
            )

        } else if (total.toDouble() in (35000 * 12.0..55000 * 12.0)) {
            // For example 600000 gives 180000 - 52920 = 127080.
            return total.multiply(BigDecimal("0.3")).subtract(
                BigDecimal(
                    "52920"
                )
            )

        } else if (total.toDouble() in (55000 * 12.0..80000 * 12.0)) {
            // For example 900000 gives 315000 - 85920 = 229080.
            return total.multiply(BigDecimal("0.35")).subtract(
                BigDecimal(
                    "85920"
                )
            )

        } else if (total.toDouble() > 80000 * 12.0) {
            // Above 960000 a year, e.g. 1000000 gives 450000 - 181920 = 268080.
            return total.multiply(BigDecimal("0.45")).subtract(
                BigDecimal(
                    "181920"
                )
            )
        } else {
            return BigDecimal("0")
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_tax_salary_result
    }

    /**
     * Pads the top bar below the status bar, sets the status bar mode through StatusBarUtil, sets
     * the title, and lets the back icon close the screen.
     */
    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        StatusBarUtil.darkMode(this, true)
        findViewById<TextView>(R.id.tv_title).text = "工资计算结果"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
    }

    /**
     * Every figure is derived from taxBean, read back from the Intent first.
     */
    override fun initData() {
        // The Intent must carry the bean, so actionStart is the expected entry point; without it
        // taxBean becomes null and the !! on the next line throws.
        taxBean = intent.getSerializableExtra("taxBean") as CKSTaxBean?
        val big_pre_tax_income = BigDecimal(taxBean!!.preTaxIncome).setScale(2, BigDecimal.ROUND_HALF_UP)

        //个人缴纳比例 (a rate left empty, or as a lone point, counts as 0)
        val personalPension = taxBean?.personalPension?.toDoubleOrNull() ?: 0.0
        val personalTreatment = taxBean?.personalTreatment?.toDoubleOrNull() ?: 0.0
        val personalUnemployment = taxBean?.personalUnemployment?.toDoubleOrNull() ?: 0.0
        val personalInjury = taxBean?.personalInjury?.toDoubleOrNull() ?: 0.0
        val personalFertility = taxBean?.personalFertility?.toDoubleOrNull() ?: 0.0
        // A Double copy of gross pay is needed for the CKSCalTaxTools bases; empty text maps to
        // 0.0 here.
        val preTaxIncome = if (taxBean?.preTaxIncome.isNullOrEmpty()) 0.0 else taxBean?.preTaxIncome!!.toDouble()
        val personalProvidentFund = taxBean?.personalProvidentFund?.toDoubleOrNull() ?: 0.0

        //税前工资
        val tv_preTaxIncome = findViewById<TextView>(R.id.tv_preTaxIncome)
        // Gross pay shown rounded half-up to two places, e.g. "8000" becomes "8000.00".
        tv_preTaxIncome.setText(big_pre_tax_income.toString())
        // 个人五险计算
        val five_insurance =
            (((personalPension + personalTreatment + personalUnemployment + personalInjury + personalFertility) * 0.01) * CKSCalTaxTools.getFiveInsurance(
                preTaxIncome,
                taxBean!!.city
            ))
        //设置个人社保总额
        val tv_total_personal_social_security = findViewById<TextView>(R.id.tv_total_personal_social_security)
        // The five personal rates are summed, scaled by 0.01 and multiplied by the
        // getFiveInsurance base for this income and city; 8 + 2 + 0.5 = 10.5% of a 10000 base
        // shows as "1050.00".
        tv_total_personal_social_security.setText(String.format("%.2f", five_insurance))
        //个人公积金
        val personal_provident_fund = personalProvidentFund * 0.01 * CKSCalTaxTools.getProvidentFund(preTaxIncome, taxBean!!.city)
        //设置个人公积金
        val tv_total_personal_provident_fund = findViewById<TextView>(R.id.tv_total_personal_provident_fund)
        // Same pattern with the getProvidentFund base: 12% of 10000 shows as "1200.00".
        tv_total_personal_provident_fund.setText(String.format("%.2f", personal_provident_fund))

        //计算应纳税额
        val big_five_insurance = BigDecimal(five_insurance)
        val big_personal_provident_fund = BigDecimal(personal_provident_fund)
        // A missing special item counts as 0.
        val big_special = BigDecimal(taxBean!!.specialItem ?: 0)
        // Fixed 5000 deduction.
        val big_threshold = BigDecimal(5000)
        // Taxable = gross - social insurance - provident fund - special item - 5000. Example:
        // 20000 - 1050 - 1200 - 0 - 5000 = 12750 a month; taxAwards' bands are yearly, so the
        // year's 153000 is taxed at 20% - 16920 = 13680, and the month's tax is 1140.00.
        val big_taxable_salary = big_pre_tax_income.subtract(big_five_insurance)
            .subtract(big_personal_provident_fund).subtract(big_special).subtract(big_threshold)
        //计算个税
        val big_tax_awards = if (big_taxable_salary.toDouble() <= 0) BigDecimal.ZERO else taxAwards(big_taxable_salary.multiply(BigDecimal(12))).divide(BigDecimal(12))
        // 个税
        val tv_incomeTax = findViewById<TextView>(R.id.tv_incomeTax)
        // Non-positive taxable pay gives zero tax; otherwise the bracket is chosen on the yearly
        // amount, and the monthly result is rounded half-up to two places.
        tv_incomeTax.setText(big_tax_awards.setScale(2, BigDecimal.ROUND_HALF_UP).toString())

        //个人额
        val total_personal_amount = big_five_insurance.add(big_personal_provident_fund).add(big_tax_awards)
        // 设置 个人总额
        val tv_personal_amount = findViewById<TextView>(R.id.tv_personal_amount)
        // Insurance, provident fund and tax are added unrounded and rounded only for display; with
        // the figures above, 1050 + 1200 + 1140 = 3390.00.
        tv_personal_amount.setText(total_personal_amount.setScale(2, BigDecimal.ROUND_HALF_UP).toString())

        //个人手里额
        val hand = big_pre_tax_income.subtract(total_personal_amount)
        // Take-home pay is gross minus the personal total, e.g. 20000 - 3390 = 16610.00.
        findViewById<TextView>(R.id.tv_hand_salary).setText(hand.setScale(2, BigDecimal.ROUND_HALF_UP).toString())
        //以下计算 单位方面的钱
        val unitPension = taxBean?.unitPension?.toDoubleOrNull() ?: 0.0
        // Employer rates are parsed the same way, so blank or non-numeric text becomes 0.0.
        val unitTreatment = taxBean?.unitTreatment?.toDoubleOrNull() ?: 0.0
        val unitUnemployment = taxBean?.unitUnemployment?.toDoubleOrNull() ?: 0.0
        val unitInjury = taxBean?.unitInjury?.toDoubleOrNull() ?: 0.0
        val unitFertility = taxBean?.unitFertility?.toDoubleOrNull() ?: 0.0
        val unitProvidentFund = taxBean?.unitProvidentFund?.toDoubleOrNull() ?: 0.0

        // Employer amounts use the same two bases as the personal ones; only the rates differ.
        val unit_five_insurance = (unitPension + unitTreatment + unitUnemployment + unitInjury + unitFertility) * 0.01 *
                CKSCalTaxTools.getFiveInsurance(
                    preTaxIncome,
                    taxBean!!.city
                )
        val unit_provident_fund = unitProvidentFund * 0.01 * CKSCalTaxTools.getProvidentFund(preTaxIncome, taxBean!!.city)

        //单位总额
        val total_unit_amount = unit_five_insurance + unit_provident_fund

        //单位总额
        val tv_unit_amount = findViewById<TextView>(R.id.tv_unit_amount)
        // The employer total covers insurance and provident fund only, since employer amounts
        // carry no tax.
        tv_unit_amount.setText(String.format("%.2f", total_unit_amount))


        // 养老 个人
        val tv_personal_pension = findViewById<TextView>(R.id.tv_personal_pension)
        // Each per-item line recomputes rate × 0.01 × base on its own. Items of one side therefore
        // add up to that side's total only up to rounding in the last digit.
        tv_personal_pension.setText(
            String.format(
                "%.2f",
                (personalPension * 0.01) * CKSCalTaxTools.getFiveInsurance(
                    preTaxIncome,
                    taxBean!!.city
                )
            )
        )
        //养老 单方
        val tv_unit_pension = findViewById<TextView>(R.id.tv_unit_pension)
        // Employer pension, on the same insurance base as the personal line above.
        tv_unit_pension.setText(
            String.format(
                "%.2f",
                (unitPension * 0.01) * CKSCalTaxTools.getFiveInsurance(
                    preTaxIncome,
                    taxBean!!.city
                )
            )
        )
        //医疗 个人
        val tv_personal_treatment = findViewById<TextView>(R.id.tv_personal_treatment)
        tv_personal_treatment.setText(
            String.format(
                "%.2f",
                (personalTreatment * 0.01) * CKSCalTaxTools.getFiveInsurance(
                    preTaxIncome,
                    taxBean!!.city
                )
            )
        )
        //医疗  单方
        val tv_unit_treatment = findViewById<TextView>(R.id.tv_unit_treatment)
        // Employer medical, on the same insurance base.
        tv_unit_treatment.setText(
            String.format(
                "%.2f",
                (unitTreatment * 0.01) * CKSCalTaxTools.getFiveInsurance(
                    preTaxIncome,
                    taxBean!!.city
                )
            )
        )

        //失业 个人
        val tv_personal_unemployment = findViewById<TextView>(R.id.tv_personal_unemployment)
        tv_personal_unemployment.setText(
            String.format(
                "%.2f",
                (personalUnemployment * 0.01) * CKSCalTaxTools.getFiveInsurance(
                    preTaxIncome,
                    taxBean!!.city
                )
            )
        )
        //失业 单方
        val tv_unit_unemployment = findViewById<TextView>(R.id.tv_unit_unemployment)
        // Employer unemployment, on the same insurance base.
        tv_unit_unemployment.setText(
            String.format(
                "%.2f",
                (unitUnemployment * 0.01) * CKSCalTaxTools.getFiveInsurance(
                    preTaxIncome,
                    taxBean!!.city
                )
            )
        )

        //工伤 个人 单方
        val tv_personal_injury = findViewById<TextView>(R.id.tv_personal_injury)
        tv_personal_injury.setText(
            String.format(
                "%.2f",
                (personalInjury * 0.01) * CKSCalTaxTools.getFiveInsurance(
                    preTaxIncome,
                    taxBean!!.city
                )
            )
        )
        // Employer injury line, paired with the personal one above.
        val tv_unit_injury = findViewById<TextView>(R.id.tv_unit_injury)
        tv_unit_injury.setText(
            String.format(
                "%.2f",
                (unitInjury * 0.01) * CKSCalTaxTools.getFiveInsurance(
                    preTaxIncome,
                    taxBean!!.city
                )
            )
        )

        //生育 个人 单方
        val tv_personal_fertility = findViewById<TextView>(R.id.tv_personal_fertility)
        tv_personal_fertility.setText(
            String.format(
                "%.2f",
                (personalFertility * 0.01) * CKSCalTaxTools.getFiveInsurance(
                    preTaxIncome,
                    taxBean!!.city
                )
            )
        )
        // Employer fertility line, paired with the personal one above.
        val tv_unit_fertility = findViewById<TextView>(R.id.tv_unit_fertility)
        tv_unit_fertility.setText(
            String.format(
                "%.2f",
                (unitFertility * 0.01) * CKSCalTaxTools.getFiveInsurance(
                    preTaxIncome,
                    taxBean!!.city
                )
            )
        )
        //公积金 个人
        val tv_personal_provident_fund = findViewById<TextView>(R.id.tv_personal_provident_fund)
        // Provident fund lines use the getProvidentFund base, not the insurance base.
        tv_personal_provident_fund.setText(
            String.format(
                "%.2f",
                (personalProvidentFund * 0.01) * CKSCalTaxTools.getProvidentFund(
                    preTaxIncome,
                    taxBean!!.city
                )
            )
        )
        //公积金 单方
        val tv_unit_provident_fund = findViewById<TextView>(R.id.tv_unit_provident_fund)
        // Employer provident fund; together with the five employer items it makes up the employer
        // total shown earlier.
        tv_unit_provident_fund.setText(
            String.format(
                "%.2f",
                (unitProvidentFund * 0.01) * CKSCalTaxTools.getProvidentFund(
                    preTaxIncome,
                    taxBean!!.city
                )
            )
        )

    }
}
