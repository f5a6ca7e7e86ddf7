package app.ui.dialog

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.widget.TextView
import app.util.click
import com.yk.clear.faster.R

/**
 * type 0 is the storage permission, the one the app asks for; "去设置" opens the app's settings page
 * to grant it there.
 */
class PermissionDeniedDialog(context: Context, var type: Int) : BaseDialog(context) {

    override fun init() {
        findViewById<TextView>(R.id.tv_content).text = "未获得存储权限，该功能无法使用，请在设置中开启"
        findViewById<TextView>(R.id.tv_sure).click {
            context.startActivity(
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.packageName))
            )
            dismiss()
        }
        findViewById<TextView>(R.id.tv_cancel).click {
            dismiss()
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.dialog_permission_denied
    }
}
