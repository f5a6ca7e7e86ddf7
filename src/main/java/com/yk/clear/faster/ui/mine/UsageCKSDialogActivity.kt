package com.yk.clear.faster.ui.mine

import android.os.Bundle
import android.widget.TextView
import app.util.click
import com.yk.clear.faster.R
import com.yk.clear.faster.ui.base.BaseCKSActivity

/**
 * A guide shown over a settings screen, telling the user which switch to turn on; "知道了" closes it.
 */
class UsageCKSDialogActivity : BaseCKSActivity() {

    override fun setLayoutId(): Int = R.layout.activity_usage_cks_dialog

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tv_know).click { finish() }
    }

    override fun initData() {
    }
}
