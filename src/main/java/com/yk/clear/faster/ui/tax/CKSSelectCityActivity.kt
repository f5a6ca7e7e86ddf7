/*
 * Shows a list of cities under a header row and returns the city the user taps to the calling
 * activity. initView adds the header, loads cityItems from CKSCityData and puts them in a
 * CKSCityAdapter. A tap on a row looks up the CKSCityBean with the same id in
 * CKSCityData.getCityList(). It then returns that bean as the "CityBean" extra with RESULT_OK and
 * closes.
 */
package com.yk.clear.faster.ui.tax

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.yk.clear.faster.R
import com.yk.clear.faster.ui.base.BaseCKSActivity
import com.yk.clear.faster.util.StatusBarUtil

class CKSSelectCityActivity : BaseCKSActivity() {

    /**
     * Kept as a field so the click listener reads the same list the adapter shows.
     */
    var cityItems: List<CKSCityItem>? = null

    override fun setLayoutId(): Int = R.layout.activity_city_select
    override fun initData() {}

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        StatusBarUtil.darkMode(this, true)
        findViewById<TextView>(R.id.tv_title).text = "所在地"
        // Leaving by the back icon sets no result, so the caller gets the default RESULT_CANCELED.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        // The header pushes every city row down by one position, and the click handler takes that
        // one back off.
        findViewById<CKSContactListViewImpl>(R.id.listview).addHeaderView(LayoutInflater.from(this).inflate(R.layout.item_hot_header, null))
        cityItems = CKSCityData.getCityItems()
        val adapter = CKSCityAdapter(
            this, R.layout.city_list_item, cityItems
        )
        findViewById<CKSContactListViewImpl>(R.id.listview).isFastScrollEnabled = true
        findViewById<CKSContactListViewImpl>(R.id.listview).adapter = adapter
        findViewById<CKSContactListViewImpl>(R.id.listview).onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
                // position 0 is the header view
                if (position != 0 && cityItems != null) {
                    val intent = Intent()
                    // Stays null when no bean in the full list has the tapped id, and then null is
                    // what goes into the extra.
                    var cityBean: CKSCityBean? = null
                    for (bean: CKSCityBean in CKSCityData.getCityList()) {
                        // The header takes position 0, so row position 1 maps to cityItems index
                        // 0. The match is by id against the full city list.
                        if (bean.id == cityItems!![position - 1].id) {
                            cityBean = bean
                            break
                        }
                    }
                    intent.putExtra("CityBean", cityBean)
                    setResult(RESULT_OK, intent)
                    finish()
                }
            }
    }
}
