/*
 * A settings screen that wires each row to an action run inside a loadGGInter callback: a toggle
 * saved through ACCKS, an update check, asset agreement pages, the about and feedback screens, and
 * two confirmation flows. The update check runs as a coroutine that calls CKSRetrofitClient,
 * parses the returned config JSON with Gson, and either shows a VersionDialog or a toast. The
 * two-step account dialog and the revoke dialog both end by posting mExitAppTask to mExitHandler
 * with a 3 s delay. onResume and onActivityResult re-run the permission checks, and
 * onActivityResult chooses which check to run from the request code.
 */
package com.yk.clear.faster.ui.mine

import com.cleaner.core.common.config.ACCKS
import com.cleaner.core.common.config.PrivacyState
import app.ui.dialog.LogoutDialog
import app.ui.dialog.RevokePrivacyDialog
import com.cleaner.core.common.dialog.VersionDialog

import app.util.loadGGInter
import app.util.click

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.RequiresApi

import com.google.gson.Gson
import com.umeng.analytics.MobclickAgent
import com.yk.clear.faster.R
import com.yk.clear.faster.api.CKSRetrofitClient
import com.yk.clear.faster.bean.UpdateCKSInfoBean
import com.yk.clear.faster.bean.UpdateCKSRequest
import com.yk.clear.faster.ui.base.BaseCKSActivity
import com.yk.clear.faster.ui.wb.WebCKSHelper
import com.yk.clear.faster.util.ActivityUtil
import com.yk.clear.faster.util.AppSizeUtils
import com.yk.clear.faster.util.AppUtils
import com.yk.clear.faster.util.AppRomUtils
import com.yk.clear.faster.util.ChannelUtil
import com.yk.clear.faster.util.DeviceUtils
import com.yk.clear.faster.util.MmkvUtil
import com.yk.clear.faster.util.NotificationsUtils
import com.yk.clear.faster.util.RxUtils
import com.yk.clear.faster.util.StatusBarUtil
import com.yk.clear.faster.util.ToastUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.jetbrains.anko.startActivity

@Suppress("OVERRIDE_DEPRECATION")
class ProtectCKSActivity : BaseCKSActivity() {
    /**
     * Written by getStatu and read by getNotification to decide whether the notification settings
     * page is opened.
     */
    private var notificationEnabled = false
    /**
     * Updated only on API 26 and above, so below that it keeps its previous value and
     * getNotification does not read it.
     */
    private var notificationChannelEnabled = false
    /**
     * The request codes are matched in onActivityResult to pick which check to re-run, so each
     * value must stay distinct from the others.
     */
    private val REQUEST_NOTIFA = 1
    private val REQUEST_BACKRUN = 2
    private val REQUEST_CODE_SET_WALLPAPER = 3
    private val RESULT_ACTION_USAGE_ACCESS_SETTINGS = 4
    /**
     * Set in initView and compared by exact, case-sensitive string equality in onResume.
     */
    private var manufacturer: String? = null
    /**
     * Carries the delayed dialog-activity launches posted by getNotification, and onDestroy clears
     * it.
     */
    private val mHandler = Handler(Looper.getMainLooper())
    /**
     * Reassigned on every update check, so only the most recently launched check is kept here for
     * onDestroy to cancel.
     */
    private var updateCheckJob: Job? = null
    private var versionDialog: VersionDialog? = null
    /**
     * The dialogs are created on first use and reused after that, and their listeners are set
     * again before each show.
     */
    private var unRegistAccountDialog: LogoutDialog? = null
    private var unRegistAccountDialogTwo: LogoutDialog? = null
    private var deleteUserDialog: RevokePrivacyDialog? = null
    override fun setLayoutId(): Int = R.layout.activity_protect
    @RequiresApi(Build.VERSION_CODES.M)
    override fun initData() {
        findViewById<ImageView>(R.id.iv_pro_back).setOnClickListener { finish() }
        getUsage()
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Written every time this screen initializes, not only the first time.
        MmkvUtil.set("isFirst", true)
        manufacturer = DeviceUtils.getManufacturer()
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_pro_top))
        StatusBarUtil.darkMode(this, false)
        findViewById<TextView>(R.id.tv_version).text = "V " + AppUtils.getAppVersionName()
        // The toggle starts from the state saved in ACCKS, which the callback below keeps in step
        // with the button's selection.
        findViewById<ImageButton>(R.id.iv_check).isSelected = ACCKS.getInstance().getCheckState()
        findViewById<ImageButton>(R.id.iv_check).click {
            // The toggle and the saved state change only inside the loadGGInter callback, never
            // on the tap itself.
            loadGGInter {
                findViewById<ImageButton>(R.id.iv_check).isSelected = !findViewById<ImageButton>(R.id.iv_check).isSelected
                ACCKS.getInstance().setCheckState(findViewById<ImageButton>(R.id.iv_check).isSelected)
            }
        }
        // The rows below follow one pattern: the doubleClick helper delivers onEventClick, and the
        // row's action runs inside loadGGInter's callback.
        RxUtils.doubleClick(findViewById(R.id.rl_update1), object : RxUtils.OnEvent {
            override fun onEventClick() {
                // This row logs its event on the tap itself, before the gated callback, while the
                // other logging rows log inside the callback.
                MobclickAgent.onEvent(this@ProtectCKSActivity, "jcgx")
                loadGGInter {
                    val updateRequest = UpdateCKSRequest()
                    updateRequest.appSource = "ckqlzs"
                    updateRequest.channelName = ChannelUtil.getChannel(this@ProtectCKSActivity)
                    updateRequest.configKey = "version_message_info"
                    // Launched on Dispatchers.Main so the dialog and the toasts below can touch
                    // the UI directly from the coroutine.
                    updateCheckJob = CoroutineScope(Dispatchers.Main).launch {
                        try {
                            val result = CKSRetrofitClient(2).service.getUpdate(updateRequest)
                            // A dialog needs all of these: code 200, non-null data, a non-empty
                            // configValue, status 1, a parsed non-null versionId, and isUpdate
                            // returning true. Every other branch shows the same toast, except
                            // status 1 with a null bean or a null versionId, which shows nothing.
                            if (result.code == 200 && null != result.data) {
                                if (!result.data!!.configValue.isNullOrEmpty()) {
                                    // configValue holds a JSON string, which is parsed into the
                                    // update bean here.
                                    val updateInfo = Gson().fromJson(result.data!!.configValue, UpdateCKSInfoBean::class.java)
                                    if (result.data!!.status == 1) {
                                        if (null != updateInfo && null != updateInfo.versionId) {
                                            // The dialog appears only when isUpdate reports
                                            // versionId as newer than the installed version name.
                                            if (AppSizeUtils.isUpdate(AppUtils.getAppVersionName(), updateInfo.versionId!!)) {
                                                // versionBody, downloadUrl and mustUpdate are forced
                                                // non-null, so a missing field throws a
                                                // NullPointerException that the catch below turns
                                                // into the same toast.
                                                versionDialog = VersionDialog(this@ProtectCKSActivity, updateInfo.versionId!!, updateInfo.versionBody!!, updateInfo.downloadUrl!!, updateInfo.mustUpdate!!)
                                                versionDialog!!.show()
                                            } else ToastUtils.showShort("您已是最新版本")
                                        }
                                    } else ToastUtils.showShort("您已是最新版本")
                                } else ToastUtils.showShort("您已是最新版本")
                            } else ToastUtils.showShort("您已是最新版本")
                        } catch (e: Exception) {
                            // Network, parsing and null-assertion failures all end here. A
                            // CancellationException from cancelling the job in onDestroy is also
                            // an Exception and lands here too.
                            ToastUtils.showShort("您已是最新版本")
                        }
                    }
                }
            }
        })
        RxUtils.doubleClick(findViewById(R.id.rl_invite1), object : RxUtils.OnEvent {
            override fun onEventClick() {
                loadGGInter {
                    MobclickAgent.onEvent(this@ProtectCKSActivity, "yhxy")
                    WebCKSHelper.showAssetPage(this@ProtectCKSActivity, "user_agreement", "用户协议")
                }
            }
        })
        RxUtils.doubleClick(findViewById(R.id.rl_gywm), object : RxUtils.OnEvent {
            override fun onEventClick() {
                loadGGInter {
                    MobclickAgent.onEvent(this@ProtectCKSActivity, "gywm")
                    startActivity<AboutCKSUsActivity>()
                }
            }
        })
        RxUtils.doubleClick(findViewById(R.id.rl_yjfk), object : RxUtils.OnEvent {
            override fun onEventClick() {
                loadGGInter {
                    MobclickAgent.onEvent(this@ProtectCKSActivity, "yjfk")
                    startActivity<FeedbackCKSActivity>()
                }
            }
        })
        RxUtils.doubleClick(findViewById(R.id.rl_ys), object : RxUtils.OnEvent {
            override fun onEventClick() {
                loadGGInter {
                    MobclickAgent.onEvent(this@ProtectCKSActivity, "ysxy")
                    WebCKSHelper.showAssetPage(this@ProtectCKSActivity, "privacy_agreement", "隐私协议")
                }
            }
        })
        RxUtils.doubleClick(findViewById(R.id.rl_account_unregist), object : RxUtils.OnEvent {
            override fun onEventClick() {
                loadGGInter {
                    MobclickAgent.onEvent(this@ProtectCKSActivity, "zhzx")
                    if (unRegistAccountDialog == null) {
                        // The second logout dialog is built with 1 instead of 0, so the two
                        // dialogs are separate LogoutDialog instances.
                        unRegistAccountDialog = LogoutDialog(this@ProtectCKSActivity, 0)
                    }
                    // Agreeing only opens the second confirmation; the exit is scheduled from that
                    // second dialog.
                    unRegistAccountDialog!!.setListener(object : LogoutDialog.OnAgreeListener {
                        override fun onClickAgree() {
                            showUnRegistAccountTwo()
                        }
                    })
                    unRegistAccountDialog!!.show()
                }
            }
        })
        RxUtils.doubleClick(findViewById(R.id.rl_sdk), object : RxUtils.OnEvent {
            override fun onEventClick() {
                loadGGInter {
                    WebCKSHelper.showAssetPage(this@ProtectCKSActivity, "sdk_list_agreement", "第三方SDK列表")
                }
            }
        })
        RxUtils.doubleClick(findViewById(R.id.rl_detailed), object : RxUtils.OnEvent {
            override fun onEventClick() {
                loadGGInter {
                    WebCKSHelper.showAssetPage(this@ProtectCKSActivity, "detailed_list_agreement", "收集个人信息明示清单")
                }
            }
        })
        RxUtils.doubleClick(findViewById(R.id.rl_delete_user), object : RxUtils.OnEvent {
            override fun onEventClick() {
                loadGGInter {
                    MobclickAgent.onEvent(this@ProtectCKSActivity, "cxxy")
                    if (deleteUserDialog == null) {
                        deleteUserDialog = RevokePrivacyDialog(this@ProtectCKSActivity)
                    }
                    deleteUserDialog!!.setListener(object : RevokePrivacyDialog.OnSureListener {
                        override fun onClickSure() {
                            Toast.makeText(this@ProtectCKSActivity, "已撤销协议，3s后将自动退出应用", Toast.LENGTH_SHORT).show()
                            // After 3000 ms mExitAppTask runs on the main looper; confirming again
                            // before then posts another copy.
                            mExitHandler.postDelayed(mExitAppTask, 3000)
                        }
                    })
                    deleteUserDialog!!.show()
                }
            }
        })
    }

    @RequiresApi(Build.VERSION_CODES.M)
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any exception from super or from the re-checks is swallowed without logging.
        try {
            super.onActivityResult(requestCode, resultCode, data)
            // Each request code maps to one re-check, so returning from the notification settings
            // page refreshes both notification flags before the next getNotification call reads
            // them.
            if (requestCode == REQUEST_NOTIFA) {
                getStatu()
            } else if (requestCode == REQUEST_BACKRUN) {
                getWhite()

            } else if (requestCode == REQUEST_CODE_SET_WALLPAPER) {
                getbz()
            } else if (requestCode == RESULT_ACTION_USAGE_ACCESS_SETTINGS) {
                getUsage()
            }
        } catch (e: Exception) {
        }
    }

    private fun getUsage() {
    }

    /**
     * Runs 3 s after confirming either the revoke dialog or the second logout dialog. It first
     * clears every pending task on mExitHandler, so a second copy from another confirmation does
     * not run again after the activities are popped. It then turns the check state and the privacy
     * agreement off before closing all activities.
     */
    private val mExitAppTask = Runnable {
        mExitHandler.removeCallbacksAndMessages(null)
        ACCKS.getInstance().setCheckState(false)
        PrivacyState.INSTANCE.setAgreed(false)
        ActivityUtil.getInstance().popAllActivity()
    }
    /**
     * mExitAppTask reads this handler only when it runs, and by then all property initializers
     * have finished, so declaring it after the Runnable is fine.
     */
    private var mExitHandler = Handler(Looper.getMainLooper())

    /**
     * 判断通知权限是否打开
     */
    private fun getStatu() {
        // On API 26 and above, a notification channel with the id "Notifa" must also be enabled
        // for the second flag to be true.
        notificationEnabled = NotificationsUtils.areNotificationsEnabled(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannelEnabled = NotificationsUtils.checkNotificationsChannelEnabled(this, "Notifa")
        }
    }
    private fun getbz() {
    }

    /**
     * 跳转通知权限设置
     */
    private fun getNotification() {
        // On API 26 and above the settings page opens when either flag is false; below that only
        // the app-wide flag is checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!notificationEnabled || !notificationChannelEnabled) {
                val intent = Intent()
                intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
                startActivityForResult(intent, REQUEST_NOTIFA)
                // About 500 ms after the settings page is requested, UsageCKSDialogActivity is
                // started on top of it; onDestroy drops this launch if it is still pending.
                mHandler.postDelayed({
                    val intent = Intent(this@ProtectCKSActivity, UsageCKSDialogActivity::class.java)
                    startActivity(intent)
                }, 500)
            }
        } else {
            if (!notificationEnabled) {
                val intent = Intent()
                // Below API 26 the action is given as a raw string and the target app is passed in
                // the "app_package" and "app_uid" extras.
                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                intent.putExtra("app_package", packageName)
                intent.putExtra("app_uid", applicationInfo.uid)
                startActivityForResult(intent, REQUEST_NOTIFA)
                mHandler.postDelayed({
                    val intent = Intent(this@ProtectCKSActivity, UsageCKSDialogActivity::class.java)
                    startActivity(intent)
                }, 500)
            }
        }
    }

    /**
     * 判断悬浮窗是否允许
     */
    private fun getFloat() {
        AppRomUtils.checkFloatPermission(this)
    }

    /**
     * 判断小米锁屏显示是否允许
     */
    private fun getMiSp() {
        AppRomUtils.canShowLockView(this)
    }

    /**
     * 判断小米后台弹出页面是否允许
     */
    private fun getMiStatu() {
        AppRomUtils.canBackgroundStart(this)
    }

    /**
     * 判断vivo悬浮窗是否允许
     */
    private fun getVivo() {
        if (AppRomUtils.getFloatPermissionStatus(this) != 1) {
            AppRomUtils.getFloatPermissionStatus(this)
        }
    }

    /**
     * 判断vivo的后台弹出页面是否允许
     */
    private fun getVivoHt() {
        AppRomUtils.getVivoBgStartActivityPermissionStatus(this)
    }

    /**
     * 判断vivo的锁屏显示是否允许
     */
    private fun getVivoSp() {
        AppRomUtils.getVivoLockStatus(this)
    }

    /**
     * 判断忽略电力优化是否允许
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private fun getWhite() {
        AppRomUtils.isIgnoringBatteryOptimizations(this)
    }

    /**
     * 电量优化设置
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    fun requestIgnoreBatteryOptimizations() {
        try {
            val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
            // The "package:" URI names this app as the one to exempt. The result comes back as
            // REQUEST_BACKRUN, which re-runs getWhite.
            intent.data = Uri.parse("package:" + packageName)
            startActivityForResult(intent, REQUEST_BACKRUN)
        } catch (e: Exception) {
            // If no activity can handle the intent, the exception is printed and nothing else
            // happens.
            e.printStackTrace()
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    override fun onResume() {
        // The checks run on every resume, so changes made in settings are read again when the user
        // returns.
        super.onResume()
        getStatu()
        // For example, "vivo" runs getVivo, getVivoHt and getVivoSp, "Xiaomi" runs getFloat,
        // getMiStatu and getMiSp, and any other value, including null, runs getFloat only.
        if ("vivo" == manufacturer) {
            getVivo()
        } else {
            getFloat()
        }
        if ("Xiaomi" == manufacturer) {
            getMiStatu()
            getMiSp()
        }
        if ("vivo" == manufacturer) {
            getVivoHt()
            getVivoSp()
        }
        // getWhite and getbz run for every manufacturer.
        getWhite()
        getbz()
    }

    override fun onDestroy() {
        super.onDestroy()
        // mHandler is cleared and a running update check cancelled here. Tasks already posted to
        // mExitHandler are not removed.
        mHandler.removeCallbacksAndMessages(null)
        // Cancellation reaches the check only at a suspension point, such as the pending getUpdate
        // call.
        updateCheckJob?.cancel()
    }

    /**
     * Shown after agreeing to the first logout dialog. Agreeing here schedules the same delayed
     * exit that the revoke flow uses.
     */
    fun showUnRegistAccountTwo() {
        if (unRegistAccountDialogTwo == null) {
            unRegistAccountDialogTwo = LogoutDialog(this, 1)
        }
        unRegistAccountDialogTwo!!.setListener(object : LogoutDialog.OnAgreeListener {
            override fun onClickAgree() {
                Toast.makeText(this@ProtectCKSActivity, "已注销，3s后将自动退出应用", Toast.LENGTH_SHORT).show()
                mExitHandler.postDelayed(mExitAppTask, 3000)
            }
        })
        unRegistAccountDialogTwo!!.show()
    }
}
