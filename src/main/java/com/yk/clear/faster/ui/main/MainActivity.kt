/*
 * The main screen. initView wires tab switching, the tool shortcuts and the battery observers,
 * then initData gates everything on the privacy agreement. Once the user has agreed, start adds
 * both tab fragments and asks for storage the first time only. Tabs switch by hiding one fragment
 * and showing the other rather than replacing them.
 */
package com.yk.clear.faster.ui.main

import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.util.checkPermission
import app.util.click
import app.util.getStoragePermissions
import com.cleaner.core.common.config.PrivacyState
import com.tbruyelle.rxpermissions2.RxPermissions
import com.yk.clear.faster.R
import com.yk.clear.faster.ui.base.BaseCKSActivity
import com.yk.clear.faster.ui.home.AudioFileActivity
import com.yk.clear.faster.ui.home.BatteryCKSOptActivity
import com.yk.clear.faster.ui.mine.ProtectCKSActivity
import com.yk.clear.faster.ui.ring.CKSClassifyRingActivity
import com.yk.clear.faster.ui.ring.CKSRingFragment
import com.yk.clear.faster.ui.splash.AgreementCKSDialog
import com.yk.clear.faster.ui.splash.PermissionDialog
import com.yk.clear.faster.ui.tax.CKSTaxFragment
import com.yk.clear.faster.util.MmkvUtil
import com.yk.clear.faster.vm.BatteryViewModel
import org.jetbrains.anko.startActivity

/**
 * The launcher: the agreement first, then the ring and tax tabs and the home tools.
 */
class MainActivity : BaseCKSActivity() {

    /**
     * Created with the activity and reused for its whole life, so each tab keeps its state across
     * switches.
     */
    private val ringFragment = CKSRingFragment()
    private val taxFragment = CKSTaxFragment()

    override fun setLayoutId(): Int = R.layout.activity_main

    override fun initView(savedInstanceState: Bundle?) {
        // Before start has added the fragments, showTab does nothing.
        findViewById<TextView>(R.id.tv_tab_ring).click { showTab(ringFragment, taxFragment) }
        findViewById<TextView>(R.id.tv_tab_tax).click { showTab(taxFragment, ringFragment) }
        findViewById<TextView>(R.id.tv_battery_opt).click { startActivity<BatteryCKSOptActivity>() }
        findViewById<TextView>(R.id.tv_audio_clean).click {
            // Goes through the tip dialog when storage is missing; the screen opens only once
            // permission is granted.
            checkPermission(*getStoragePermissions()) { startActivity<AudioFileActivity>() }
        }
        findViewById<TextView>(R.id.tv_settings).click { startActivity<ProtectCKSActivity>() }
        findViewById<TextView>(R.id.tv_classify).click { startActivity<CKSClassifyRingActivity>("name" to "分类") }
        // Scoped to this activity, so the observers update the text only while it is at least
        // started.
        val battery = ViewModelProvider(this).get(BatteryViewModel::class.java)
        battery.changeEvent.observe(this) {
            findViewById<TextView>(R.id.tv_battery_percent).text = it.batteryPercent
        }
        battery.connectEvent.observe(this) {
            findViewById<TextView>(R.id.tv_battery_charging).setText(if (it.connected) R.string.main_charging else R.string.main_not_charging)
        }
    }

    override fun initData() {
        // Returning users skip the agreement dialog entirely.
        if (PrivacyState.INSTANCE.isAgreed()) {
            start()
            return
        }
        AgreementCKSDialog.showAgreementDialog(this, object : AgreementCKSDialog.AgreementCallBack {
            override fun onAgree() {
                PrivacyState.INSTANCE.setAgreed(true)
                start()
            }

            // Declining closes this screen without saving any choice, so the dialog returns on the
            // next launch.
            override fun onDelay() {
                finish()
            }
        })
    }

    /**
     * Adds the tabs and, on the first start only, asks for storage under the splash permission
     * dialog.
     */
    private fun start() {
        // commitNow makes sure both fragments are added before it returns, so the tab buttons work
        // at once; the tax tab starts hidden.
        supportFragmentManager.beginTransaction()
            .add(R.id.fl_container, ringFragment)
            .add(R.id.fl_container, taxFragment)
            .hide(taxFragment)
            .commitNow()
        // The flag is saved before asking, so the request is made only once per installation
        // whatever the user answers.
        if (MmkvUtil.getBoolean("storage_asked")) return
        MmkvUtil.set("storage_asked", true)
        val dialog = PermissionDialog(this, "1")
        dialog.show()
        // The splash dialog stays up until RxPermissions reports the result, then closes whether
        // or not permission was granted.
        RxPermissions(this).request(*getStoragePermissions()).subscribe { dialog.dismiss() }
    }

    private fun showTab(show: Fragment, hide: Fragment) {
        if (!show.isAdded) return
        supportFragmentManager.beginTransaction().hide(hide).show(show).commit()
    }
}
