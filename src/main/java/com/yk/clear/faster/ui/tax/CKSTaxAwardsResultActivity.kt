package com.yk.clear.faster.ui.tax

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.yk.clear.faster.R
import com.yk.clear.faster.ui.base.BaseCKSActivity
import com.yk.clear.faster.util.StatusBarUtil
import java.math.BigDecimal

class CKSTaxAwardsResultActivity : BaseCKSActivity() {

    override fun setLayoutId(): Int = R.layout.activity_tax_awards_result

    private var preTaxIncome: BigDecimal? = null
    private var monthSalary: String? = null

    override fun initData() {
        // Both amounts arrive as strings. preTaxIncome is parsed into BigDecimal to keep exact
        // decimal amounts.
        preTaxIncome = BigDecimal(intent.getStringExtra("preTaxIncome"))
        monthSalary = intent.getStringExtra("monthSalary")
        if (preTaxIncome != null) {
            // With monthSalary above 3500, the whole income is spread over 12 months and taxed.
            // Otherwise the shortfall 3500 − monthSalary is taken off first, and only the rest is
            // taxed. For example, monthSalary 3000 and preTaxIncome 12000 give (12000 − 500) / 12
            // = 958.33, and 11500 is taxed; a bonus no larger than the shortfall is not taxed.
            val tax: BigDecimal = if (monthSalary!!.toDouble() > 3500) {
                val monthMoney = preTaxIncome!!.divide(BigDecimal("12"), 2, BigDecimal.ROUND_HALF_UP)
                taxAwards(monthMoney, preTaxIncome!!)
            } else {
                val taxable = preTaxIncome!!.subtract(BigDecimal(3500 - monthSalary!!.toDouble()))
                val monthMoney = taxable.divide(BigDecimal("12"), 2, BigDecimal.ROUND_HALF_UP)
                if (taxable.toDouble() <= 0) BigDecimal.ZERO else taxAwards(monthMoney, taxable)
            }
            // Take-home is preTaxIncome minus tax. All three values are shown at 2 decimals,
            // rounded half-up.
            findViewById<TextView>(R.id.tv_hand_salary).text = (preTaxIncome!!.subtract(tax)).setScale(2, BigDecimal.ROUND_HALF_UP).toString()
            findViewById<TextView>(R.id.tv_incomeTax).text = tax.setScale(2, BigDecimal.ROUND_HALF_UP).toString()
            findViewById<TextView>(R.id.tv_preTaxIncome).text = preTaxIncome!!.setScale(2, BigDecimal.ROUND_HALF_UP).toString()
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        StatusBarUtil.darkMode(this, true)
        findViewById<TextView>(R.id.tv_title).text = "个人所得税计算结果"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

    }

    /**
     * The monthly share only picks the bracket; each rate and deduction applies to the taxed
     * bonus. For example, a monthly share of 958.33 is at most 1500, giving 11500 × 0.03 =
     * 345. The shared limits 1500, 4500 and 9000 fall into the lower bracket because it is tested
     * first.
     */
    private fun taxAwards(monthMoney: BigDecimal, bonus: BigDecimal): BigDecimal {
        return if (monthMoney.toDouble() <= 1500) {
            bonus.multiply(BigDecimal("0.03"))
        } else if (monthMoney.toDouble() >= 1500 && monthMoney.toDouble() <= 4500) {
            bonus.multiply(BigDecimal("0.1")).subtract(BigDecimal("105"))
        } else if (monthMoney.toDouble() >= 4500 && monthMoney.toDouble() <= 9000) {
            bonus.multiply(BigDecimal("0.2")).subtract(BigDecimal("555"))
        } else if (monthMoney.toDouble() >= 9000 && monthMoney.toDouble() <= 35000) {
            bonus.multiply(BigDecimal("0.25")).subtract(BigDecimal("1005"))
        } else if (monthMoney.toDouble() > 35000 && monthMoney.toDouble() <= 55000) {
            bonus.multiply(BigDecimal("0.3")).subtract(BigDecimal("2755"))
        } else if (monthMoney.toDouble() > 55000 && monthMoney.toDouble() <= 80000) {
            bonus.multiply(BigDecimal("0.35")).subtract(BigDecimal("5505"))
        } else if (monthMoney.toDouble() > 80000) {
            bonus.multiply(BigDecimal("0.45")).subtract(BigDecimal("13505"))
        } else {
            BigDecimal.ZERO
        }
    }
}
