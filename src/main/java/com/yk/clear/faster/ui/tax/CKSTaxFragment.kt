/*
 * Runs a two-page tax calculator screen: page 0 collects a monthly salary with a city, special
 * items and twelve contribution fields, and page 1 collects a year-end award and a monthly salary.
 * Both pages are inflated by hand, stored in mViews and served by an inline PagerAdapter, so the
 * top buttons and swipes move between the same two view instances. Choosing a city or special
 * items opens another activity, and onActivityResult writes the answer back into the page 0 fields
 * and into the sum and itemList state. The page 0 start button later reads that state.
 */
package com.yk.clear.faster.ui.tax

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.util.loadGG
import com.yk.clear.faster.R
import com.yk.clear.faster.ui.base.BaseCKSFragment
import com.yk.clear.faster.util.RxUtils
import com.yk.clear.faster.util.StatusBarUtil
import kotlinx.android.synthetic.main.fragment_tax.*

class CKSTaxFragment : BaseCKSFragment() {

    // Built in initView over mViews, so it only ever serves the two pages added there.
    lateinit var mAdapter: PagerAdapter
    // List order is the page index: tab01 is page 0 and tab02 is page 1, which matches the
    // currentItem values the two buttons set.
    val mViews: MutableList<View> = java.util.ArrayList()
    // Salary page; most page 0 view lookups go through this reference.
    lateinit var tab01: View
    lateinit var tab02: View


    // Clears both buttons to the unselected look. Every selection path calls this first and then
    // highlights one button, so only one button stays highlighted.
    private fun updateDefault() {
        tax_btn_one.setTextColor(resources.getColor(R.color.color_3B3D4C))
        tax_btn_two.setTextColor(resources.getColor(R.color.color_3B3D4C))
        tax_btn_one.setBackgroundResource(0)
        tax_btn_two.setBackgroundResource(0)

    }

    // Selects the salary page.
    override fun initData() {
        viewPager.currentItem = 0
    }

    override fun setLayoutResId() = R.layout.fragment_tax


    override fun initView() {

        // Adjusts the top bar's padding through StatusBarUtil.
        StatusBarUtil.setPaddingSmart(requireContext(), rl_tax_top)
        // The starting highlight on button one matches page 0.
        tax_btn_one.setBackgroundResource(R.drawable.shape_4c83f8_60)
        tax_btn_one.setTextColor(resources.getColor(R.color.color_F9FBFF))
        tax_btn_one.setOnClickListener {
            // the ad callback does nothing; the tab switches right away
            requireActivity().loadGG {}
            // ViewPager fires onPageSelected only when the page actually changes, so the styling
            // below also covers a tap on the page already shown.
            viewPager.currentItem = 0
            updateDefault()
            tax_btn_one.setBackgroundResource(R.drawable.shape_4c83f8_60)
            tax_btn_one.setTextColor(resources.getColor(R.color.color_F9FBFF))
        }
        tax_btn_two.setOnClickListener {
            requireActivity().loadGG {}
            viewPager.currentItem = 1
            updateDefault()
            tax_btn_two.setBackgroundResource(R.drawable.shape_4c83f8_60)
            tax_btn_two.setTextColor(resources.getColor(R.color.color_F9FBFF))
        }

        val inflater = LayoutInflater.from(requireContext())
        // The pages are inflated without a parent because the adapter adds them to the ViewPager
        // container itself.
        tab01 = inflater.inflate(R.layout.layout_tax_one, null)
        tab02 = inflater.inflate(R.layout.layout_tax_two, null)

        val tv_retire = tab01.findViewById<LinearLayout>(R.id.tv_retire)
        val rl_other_cost = tab01.findViewById<RelativeLayout>(R.id.rl_other_cost)
        val iv_arrow = tab01.findViewById<ImageView>(R.id.iv_arrow)
        val ll_pay_item = tab01.findViewById<LinearLayout>(R.id.ll_pay_item)

        // These references are kept in fields so that onActivityResult can fill them after a city
        // is picked.
        tv_select_location = tab01.findViewById<TextView>(R.id.tv_select_location)
        tv_select_item = tab01.findViewById<TextView>(R.id.tv_select_item)

        et_personal_pension = tab01.findViewById<EditText>(R.id.et_personal_pension)
        et_unit_pension = tab01.findViewById<EditText>(R.id.et_unit_pension)
        et_personal_treatment = tab01.findViewById<EditText>(R.id.et_personal_treatment)
        et_unit_treatment = tab01.findViewById<EditText>(R.id.et_unit_treatment)
        et_personal_unemployment = tab01.findViewById<EditText>(R.id.et_personal_unemployment)
        et_unit_unemployment = tab01.findViewById<EditText>(R.id.et_unit_unemployment)
        et_personal_injury = tab01.findViewById<EditText>(R.id.et_personal_injury)
        et_unit_injury = tab01.findViewById<EditText>(R.id.et_unit_injury)
        et_personal_fertility = tab01.findViewById<EditText>(R.id.et_personal_fertility)
        et_unit_fertility = tab01.findViewById<EditText>(R.id.et_unit_fertility)
        et_personal_provident_fund = tab01.findViewById<EditText>(R.id.et_personal_provident_fund)
        et_unit_provident_fund = tab01.findViewById<EditText>(R.id.et_unit_provident_fund)


        // isShowItem starts false with the list hidden, so the first tap shows ll_pay_item and
        // points the arrow down, and the flag flips after each tap.
        rl_other_cost.setOnClickListener {
            if (isShowItem) {
                iv_arrow.setImageResource(R.mipmap.icon_arrow_right_black)
                ll_pay_item.visibility = View.GONE
            } else {
                iv_arrow.setImageResource(R.mipmap.icon_arrow_down)
                ll_pay_item.visibility = View.VISIBLE
            }
            isShowItem = !isShowItem
        }


        // tv_select_location was assigned just above, so the non-null assertion holds here.
        RxUtils.doubleClick(tv_select_location!!, object : RxUtils.OnEvent {
            override fun onEventClick() {
                val intent = Intent(requireContext(), CKSSelectCityActivity::class.java)
                startActivityForResult(intent, REQUEST_CODE_TAX_SELECT_CITY)
            }
        })

        RxUtils.doubleClick(tv_select_item!!, object : RxUtils.OnEvent {
            override fun onEventClick() {
                val intent = Intent(requireContext(), CKSSelectItemActivity::class.java)
                // Sends the list returned by the last item selection, or the initial empty list,
                // so it reflects the previous choice.
                intent.putParcelableArrayListExtra("itemList", itemList as java.util.ArrayList<CKSSpecialItem>)
                startActivityForResult(intent, REQUEST_CODE_TAX_SELECT_ITEM)
            }
        })

        RxUtils.doubleClick(tab01.findViewById<Button>(R.id.bt_start_1), object : RxUtils.OnEvent {
            override fun onEventClick() {

                val salary = tab01.findViewById<EditText>(R.id.et_salary).text.toString()
                if (salary.isEmpty()) {
                    Toast.makeText(requireContext(), "请输入税前工资！", Toast.LENGTH_SHORT).show()
                    return
                }
                if (!(CKSCheckNum.isNumber(salary))) {
                    Toast.makeText(requireContext(), "输入的数字不合法！", Toast.LENGTH_SHORT).show()
                    return
                }

                if (salary.toDouble() <= 0) {
                    Toast.makeText(requireContext(), "税前工资不能为0！", Toast.LENGTH_SHORT).show()
                    return
                }


                // Uses whatever text the label currently shows, even if no city was ever chosen.
                val city = tv_select_location?.text.toString()
                // Falls back to 0 when the item result left sum null.
                val specialItem = sum ?: 0


                // The argument order is city, salary, special item total, then six personal/unit
                // pairs: pension, treatment, unemployment, injury, fertility, provident fund.
                val bean = CKSTaxBean(
                    city,
                    salary,
                    specialItem,
                    et_personal_pension?.text.toString(),
                    tab01.findViewById<EditText>(R.id.et_unit_pension).text.toString(),
                    tab01.findViewById<EditText>(R.id.et_personal_treatment).text.toString(),
                    tab01.findViewById<EditText>(R.id.et_unit_treatment).text.toString(),
                    tab01.findViewById<EditText>(R.id.et_personal_unemployment).text.toString(),
                    tab01.findViewById<EditText>(R.id.et_unit_unemployment).text.toString(),
                    tab01.findViewById<EditText>(R.id.et_personal_injury).text.toString(),
                    tab01.findViewById<EditText>(R.id.et_unit_injury).text.toString(),
                    tab01.findViewById<EditText>(R.id.et_personal_fertility).text.toString(),
                    tab01.findViewById<EditText>(R.id.et_unit_fertility).text.toString(),
                    tab01.findViewById<EditText>(R.id.et_personal_provident_fund).text.toString(),
                    tab01.findViewById<EditText>(R.id.et_unit_provident_fund).text.toString()
                )

                // The result screen is started from the block handed to loadGG, not directly.
                requireActivity().loadGG { CKSTaxSalaryResultActivity.actionStart(requireActivity(), bean) }
            }
        })

        RxUtils.doubleClick(tab02.findViewById<Button>(R.id.bt_start_2), object : RxUtils.OnEvent {
            override fun onEventClick() {
                // The award is checked for empty before the month salary is read. Both numeric
                // checks run before either value is parsed.
                val awards = tab02.findViewById<EditText>(R.id.et_awards).text.toString()

                if (awards.isEmpty()) {
                    Toast.makeText(requireContext(), "请输入年终奖！", Toast.LENGTH_SHORT).show()
                    return
                }

                val monthSalary = tab02.findViewById<EditText>(R.id.et_month_salary).text.toString()

                if (monthSalary.isEmpty()) {
                    Toast.makeText(requireContext(), "请输入当月工资！", Toast.LENGTH_SHORT).show()
                    return
                }

                if (!(CKSCheckNum.isNumber(awards) && CKSCheckNum.isNumber(monthSalary))) {
                    Toast.makeText(requireContext(), "输入的数字不合法！", Toast.LENGTH_SHORT).show()
                    return
                }

                if (awards.toDouble() <= 0) {
                    Toast.makeText(requireContext(), "年终奖不能为0！", Toast.LENGTH_SHORT).show()
                    return
                }

                if (monthSalary.toDouble() <= 0) {
                    Toast.makeText(requireContext(), "当月工资不能为0！", Toast.LENGTH_SHORT).show()
                    return
                }

                // The fields are read again inside the block, so the text present when it runs is
                // what gets sent, under the keys preTaxIncome and monthSalary.
                requireActivity().loadGG {
                    val intent = Intent(requireContext(), CKSTaxAwardsResultActivity::class.java)
                    intent.putExtra("preTaxIncome", tab02.findViewById<EditText>(R.id.et_awards).text.toString())
                    intent.putExtra("monthSalary", tab02.findViewById<EditText>(R.id.et_month_salary).text.toString())
                    startActivity(intent)
                }


            }
        })

        mViews.add(tab01)
        mViews.add(tab02)

        // The same two view instances are added and removed rather than recreated, so typed values
        // survive page swaps.
        mAdapter = object : PagerAdapter() {
            override fun getCount(): Int {
                return mViews.size
            }

            // instantiateItem returns the page view itself as its key, so a plain equality check
            // is enough.
            override fun isViewFromObject(view: View, `object`: Any): Boolean {
                return view == `object`
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                container.removeView(mViews[position])
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val view: View = mViews[position]
                container.addView(view)
                return view
            }
        }
        viewPager.setAdapter(mAdapter)
        // The listener restyles the buttons after a swipe, keeping them in step with the page that
        // is shown.
        viewPager.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // Only pages 0 and 1 exist, so one of the two branches always applies.
                val currentItem: Int = viewPager.getCurrentItem();
                updateDefault()
                when (currentItem) {
                    0 -> {
                        tax_btn_one.setBackgroundResource(R.drawable.shape_4c83f8_60)
                        tax_btn_one.setTextColor(resources.getColor(R.color.color_F9FBFF))

                    }
                    1 -> {
                        tax_btn_two.setBackgroundResource(R.drawable.shape_4c83f8_60)
                        tax_btn_two.setTextColor(resources.getColor(R.color.color_F9FBFF))


                    }
                }
            }
        })
    }

    // These are null until initView looks them up, which is why the code reaches them through safe
    // calls.
    private var tv_select_location: TextView? = null
    private var tv_select_item: TextView? = null

    private var et_personal_pension: EditText? = null
    private var et_unit_pension: EditText? = null
    private var et_personal_treatment: EditText? = null
    private var et_unit_treatment: EditText? = null
    private var et_personal_unemployment: EditText? = null
    private var et_unit_unemployment: EditText? = null
    private var et_personal_injury: EditText? = null
    private var et_unit_injury: EditText? = null
    private var et_personal_fertility: EditText? = null
    private var et_unit_fertility: EditText? = null
    private var et_personal_provident_fund: EditText? = null
    private var et_unit_provident_fund: EditText? = null


    // True while the extra contribution list is expanded.
    private var isShowItem = false

    // The special item total from the last item selection. It becomes null if the result carried
    // no data.
    private var sum: Int? = 0

    // These codes tell the two returning activities apart in onActivityResult.
    private val REQUEST_CODE_TAX_SELECT_CITY = 10000
    private val REQUEST_CODE_TAX_SELECT_ITEM = 10001

    // Starts as an empty list and is replaced by each item selection result.
    private var itemList: List<CKSSpecialItem>? = java.util.ArrayList()

    // Only RESULT_OK answers are handled, so a cancelled selection leaves the labels, fields and
    // state unchanged.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_CODE_TAX_SELECT_CITY && resultCode == Activity.RESULT_OK) {
            val cityBean = data?.getSerializableExtra("CityBean") as CKSCityBean
            // Cities with an id below 8 show their title without its first two characters, so a
            // title "ABCDE" is shown as "CDE". Other cities show the full title.
            if (cityBean.id < 8) {
                tv_select_location?.text = (cityBean.title!!.substring(2))
            } else {
                tv_select_location?.text = (cityBean.title)
            }
            // All twelve contribution fields are overwritten from the chosen city, replacing any
            // values the user typed.
            et_personal_pension?.setText(cityBean?.personalPension)
            et_unit_pension?.setText(cityBean?.unitPension)
            et_personal_treatment?.setText(cityBean?.personalTreatment)
            et_unit_treatment?.setText(cityBean?.unitTreatment)
            et_personal_unemployment?.setText(cityBean?.personalUnemployment)
            et_unit_unemployment?.setText(cityBean?.unitUnemployment)
            et_personal_injury?.setText(cityBean?.personalInjury)
            et_unit_injury?.setText(cityBean?.unitInjury)
            et_personal_fertility?.setText(cityBean?.personalFertility)
            et_unit_fertility?.setText(cityBean?.unitFertility)
            et_personal_provident_fund?.setText(cityBean?.personalProvidentFund)
            et_unit_provident_fund?.setText(cityBean?.unitProvidentFund)


        } else if (requestCode == REQUEST_CODE_TAX_SELECT_ITEM && resultCode == Activity.RESULT_OK) {
            // count is used only for the label. For example, count 3 and sum 1500 show
            // "3项(1500元)".
            val count = data?.getIntExtra("count", 0)
            sum = data?.getIntExtra("sum", 0)
            itemList = data?.getParcelableArrayListExtra("itemList")
            tv_select_item?.text = "${count}项(${sum}元)"
        }
    }

}
