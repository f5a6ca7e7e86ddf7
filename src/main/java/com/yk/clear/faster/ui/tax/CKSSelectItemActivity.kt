/*
 * Lets the user tick special deduction items and edit their amounts, then returns the ticked
 * count, the sum of their amounts and the whole list. initView builds the adapter and a list that
 * cannot scroll. initData puts an item list passed in by the caller in place of the defaults and
 * gives it to the adapter, whose rows write edited amounts into those item objects. The back icon
 * and system back both go through finishItem, so leaving always sets RESULT_OK.
 */
package com.yk.clear.faster.ui.tax

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.yk.clear.faster.R
import com.yk.clear.faster.ui.base.BaseCKSActivity
import com.yk.clear.faster.util.RxUtils
import com.yk.clear.faster.util.StatusBarUtil

class CKSSelectItemActivity : BaseCKSActivity() {

    override fun setLayoutId(): Int = R.layout.activity_select_item

    /**
     * The six defaults stay in use when the caller passes no list or an empty one.
     */
    private var itemList = arrayListOf(
        CKSSpecialItem(name = "子女教育", account = 1000, isCheck = false),
        CKSSpecialItem(name = "继续教育", account = 400, isCheck = false),
        CKSSpecialItem(name = "大病医疗", account = 0, isCheck = false),
        CKSSpecialItem(name = "住房贷款利息", account = 1000, isCheck = false),
        CKSSpecialItem(name = "住房租金", account = 1500, isCheck = false),
        CKSSpecialItem(name = "赡养老人", account = 2000, isCheck = false)
    )
    private var specialItemAdapter: CKSSpecialItemAdapter? = null

    override fun initData() {
        intent?.let {
            val itemListIn = it.getParcelableArrayListExtra<CKSSpecialItem>("itemList")
            if (itemListIn != null && itemListIn.size > 0) {
                itemList = itemListIn
            }
        }
        // The safe calls do nothing while the adapter is null, so the data and the click handling
        // are only set if initView has already run.
        specialItemAdapter?.setNewInstance(itemList)
        specialItemAdapter?.setOnItemClickListener { adapter, view, position ->
            itemList[position].isCheck = !itemList[position].isCheck
            specialItemAdapter?.notifyDataSetChanged()
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_tax_top))
        StatusBarUtil.darkMode(this, true)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            //完成
            finishItem()
        }
        //专项附加扣除说明
        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_item_explain), object : RxUtils.OnEvent {
            override fun onEventClick() {
                startActivity(Intent(this@CKSSelectItemActivity, CKSItemExplainActivity::class.java))
            }
        })
        specialItemAdapter = CKSSpecialItemAdapter()
        findViewById<RecyclerView>(R.id.rcv_special_item).layoutManager = object : LinearLayoutManager(this, RecyclerView.VERTICAL, false) {
            //禁止RecyclerView滑动
            override fun canScrollVertically(): Boolean = false
        }
        findViewById<RecyclerView>(R.id.rcv_special_item).adapter = specialItemAdapter
    }

    /**
     * 设置回值
     */
    private fun finishItem() {
        // Only ticked items count. For example, ticking 子女教育 (1000) and 住房租金 (1500) gives count 2
        // and sum 2500, using the amounts as edited in the list.
        var count = 0// 选中的个数
        var sum = 0// 选中的和
        for (item in itemList) {
            if (item.isCheck) {
                count++
                sum += item.account
            }
        }
        val intent = Intent()
        intent.putExtra("count", count)
        intent.putExtra("sum", sum)
        // Returning the whole list lets the caller pass it back as "itemList" next time, so
        // initData restores the ticks and the edited amounts.
        intent.putParcelableArrayListExtra("itemList", itemList)
        setResult(RESULT_OK, intent)
        finish()
    }

    override fun onBackPressed() {
        finishItem()
    }
}
