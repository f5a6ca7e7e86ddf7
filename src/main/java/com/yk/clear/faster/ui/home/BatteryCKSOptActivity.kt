/*
 * Runs a fixed battery screen of about four seconds. The percentage view animates from 0 to 100
 * over 4000 ms while a one-second interval timer ticks four times. When the timer completes, the
 * screen opens FinishActivity with from_statu 4 and closes itself. The back bar and the stop
 * button both route to onBackPressed, which disposes the timer and leaves unless isStartLoadGG is
 * set.
 */
package com.yk.clear.faster.ui.home

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.yk.clear.faster.R
import com.yk.clear.faster.ui.base.BaseCKSActivity
import com.yk.clear.faster.util.MmkvUtil
import com.yk.clear.faster.util.RxUtils
import com.yk.clear.faster.util.StatusBarUtil
import com.yk.clear.faster.view.NumberAnimTextView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.Flowable
import org.jetbrains.anko.startActivity
import java.util.concurrent.TimeUnit

class BatteryCKSOptActivity : BaseCKSActivity() {

    private var mdDisposable: Disposable? = null

    /**
     * onBackPressed is ignored while this is true; toFinish and onPause reset it to false, and
     * nothing in this class sets it to true.
     */
    private var isStartLoadGG = false

    private fun startTest() {
        // Emits 0 to 3 with the first tick after one second and then one per second, so completion
        // lands about four seconds in, matching the 4000 ms number animation.
        mdDisposable = Flowable.intervalRange(0, 4, 1, 1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {

            }
            .doOnComplete {
                findViewById<TextView>(R.id.tv_stop).visibility = View.GONE
                toFinish()
            }
            .subscribe()
    }

    private fun toFinish() {
        startActivity<FinishActivity>("from_statu" to 4)
        isStartLoadGG = false
        finish()
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Stores true under "isFirst" in MMKV each time this screen opens.
        MmkvUtil.set("isFirst", true)
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_waste))
        StatusBarUtil.darkMode(this, false)
        RxUtils.doubleClick(findViewById<RelativeLayout>(R.id.rl_waste), object : RxUtils.OnEvent {
            override fun onEventClick() {
                onBackPressed()
            }
        })
        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_stop), object : RxUtils.OnEvent {
            override fun onEventClick() {
                onBackPressed()
            }
        })

        findViewById<NumberAnimTextView>(R.id.tv_battery).setDuration(4000)
        findViewById<NumberAnimTextView>(R.id.tv_battery).animateText("0", "100")
        findViewById<NumberAnimTextView>(R.id.tv_battery).setPostfixString("%")

        startTest()
    }

    override fun setLayoutId(): Int = R.layout.activity_battery_opt

    override fun onBackPressed() {
        if (!isStartLoadGG) {
            mdDisposable?.dispose()
            super.onBackPressed()
        }
    }

    override fun onPause() {
        super.onPause()
        // Leaving the foreground cancels the timer before it completes, so toFinish never runs and
        // the activity finishes without opening FinishActivity.
        mdDisposable?.dispose()
        isStartLoadGG = false
        finish()
    }

    override fun initData() {

    }
}
