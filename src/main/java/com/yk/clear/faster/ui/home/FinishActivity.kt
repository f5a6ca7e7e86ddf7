/*
 * A completion screen. Its header strip goes back on click and its text is fixed in initView;
 * initData does nothing.
 */
package com.yk.clear.faster.ui.home

import android.os.Bundle
import android.widget.RelativeLayout
import android.widget.TextView
import com.yk.clear.faster.R
import com.yk.clear.faster.ui.base.BaseCKSActivity
import com.yk.clear.faster.util.RxUtils
import com.yk.clear.faster.util.StatusBarUtil

/**
 * The "done" screen after the battery optimise, which opens it with from_statu 4.
 */
class FinishActivity : BaseCKSActivity() {

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_waste))
        StatusBarUtil.darkMode(this, true)
        // The strip's event runs onBackPressed, which returns to the previous screen.
        RxUtils.doubleClick(findViewById<RelativeLayout>(R.id.rl_waste), object : RxUtils.OnEvent {
            override fun onEventClick() {
                onBackPressed()
            }
        })
        // The label is set here rather than read from an extra, so it is the same on every launch.
        findViewById<TextView>(R.id.tv_finish).text = "电池优化完成"
    }

    override fun setLayoutId(): Int = R.layout.activity_finish

    override fun initData() {
    }
}
