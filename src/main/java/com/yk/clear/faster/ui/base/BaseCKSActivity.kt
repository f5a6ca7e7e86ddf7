/*
 * An activity template. It applies the saved theme, registers with ActivityUtil, sets the subclass
 * layout and then calls initView and initData; onDestroy unregisters it.
 */
package com.yk.clear.faster.ui.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.util.getThemeRes
import com.yk.clear.faster.util.ActivityUtil

abstract class BaseCKSActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must come before super.onCreate, or the theme would not apply to the views created
        // there.
        setTheme(getThemeRes())
        super.onCreate(savedInstanceState)
        ActivityUtil.getInstance().addActivity(this)
        setContentView(setLayoutId())
        initView(savedInstanceState)
        initData()
    }

    override fun onDestroy() {
        ActivityUtil.getInstance().removeActivity(this)
        super.onDestroy()
    }

    abstract fun setLayoutId(): Int

    abstract fun initView(savedInstanceState: Bundle?)

    abstract fun initData()
}
