/*
 * A static About screen. initData fills in the app name and version, and the back icon closes the
 * screen.
 */
package com.yk.clear.faster.ui.mine

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.yk.clear.faster.R
import com.yk.clear.faster.ui.base.BaseCKSActivity
import com.yk.clear.faster.util.AppUtils

class AboutCKSUsActivity : BaseCKSActivity() {

    override fun setLayoutId(): Int = R.layout.activity_about_cks

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
    }

    override fun initData() {
        findViewById<TextView>(R.id.tv_app_name).text = getString(R.string.app_name)
        // Puts "V " before the version name, so a name X shows as "V X".
        findViewById<TextView>(R.id.tv_version).text = "V " + AppUtils.getAppVersionName()
    }
}
