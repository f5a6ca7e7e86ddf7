/*
 * Shows a dialog telling the user where in system settings to turn on a permission, with a button
 * that opens this app's settings page. The type value picks the text: 1 asks for sending SMS, and
 * any other value asks for storage. The dialog has no enter or exit animation and closes on either
 * button.
 */
package com.yk.clear.faster.ui.ring

import android.animation.AnimatorSet
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.widget.TextView
import app.ui.dialog.BaseDialog
import app.util.click
import com.yk.clear.faster.R
import com.yk.clear.faster.util.SpanUtils

class CKSPermissionWarningDialog(val activity: Activity, var type: Int = 0) : BaseDialog(activity) {

    /**
     * A width scale of 1 makes the dialog span the full window width.
     */
    override fun setWidthScale() = 1f
    override fun setEnterAnim(): AnimatorSet? = null
    override fun setExitAnim(): AnimatorSet? = null
    override fun getContentViewId() = R.layout.cks_dialog_permission_warning

    override fun init() {
        if (type == 1){
            SpanUtils.with(findViewById(R.id.tv_content))
                .append("在【设置】>【应用程序】>【")
                .append(activity.getString(R.string.app_name))
                .append("】>【信息】> 启用发送短信 ")
                .create()
        }else{
            SpanUtils.with(findViewById(R.id.tv_content))
                .append("在【设置】>【应用程序】>【")
                .append(activity.getString(R.string.app_name))
                .append("】>【权限】>【存储】中启用储存权限 ")
                .create()
        }
        // Opens this app's system settings page so the user can grant the permission
        findViewById<TextView>(R.id.tv_sure).click {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            // The "package" scheme with this app's package name makes the settings screen open on
            // this app's own details page.
            intent.data = Uri.fromParts("package", activity.packageName, null)
            activity.startActivity(intent)
            // The dialog closes right after the settings screen is launched, so it is gone when
            // the user returns.
            dismiss()
        }
        findViewById<TextView>(R.id.tv_cancel).click {
            dismiss()
        }
    }
}
