/*
 * Static explanation screen: initView fits rl_top below the status bar, asks for dark status bar
 * icons, titles the page and makes the back icon close it; initData loads nothing because the text
 * lives in the layout.
 */
package com.yk.clear.faster.ui.tax

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.yk.clear.faster.R
import com.yk.clear.faster.ui.base.BaseCKSActivity
import com.yk.clear.faster.util.StatusBarUtil

/** 专项附加扣除说明: the explanation text is in the layout. */
class CKSItemExplainActivity : BaseCKSActivity() {

    override fun setLayoutId(): Int = R.layout.activity_item_explain

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        StatusBarUtil.darkMode(this, true)
        findViewById<TextView>(R.id.tv_title).text = "专项附加扣除说明"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
    }

    override fun initData() {}
}
