/*
 * Asks the user to confirm revoking consent to the privacy policy and user agreement. The body
 * text is built with SpanUtils from fixed sentences with the app_name string inserted three times.
 * Confirming calls the OnSureListener, if one is set, before dismissing, and cancelling only
 * dismisses. setWidthScale returns 0.8 and both animation hooks return null.
 */
package app.ui.dialog

import android.animation.AnimatorSet
import android.content.Context
import android.widget.TextView
import app.util.click
import com.yk.clear.faster.R
import com.yk.clear.faster.util.SpanUtils

class RevokePrivacyDialog(context: Context) : BaseDialog(context) {

    override fun init() {
        findViewById<TextView>(R.id.tv_sure).click {
            // The listener is looked up at tap time, not when init runs, so setListener can come
            // later, and a missing listener leaves only the dismiss.
            getListener()?.onClickSure()
            dismiss()
        }
        findViewById<TextView>(R.id.tv_cancel).click {
            dismiss()
        }
        // The three app_name lookups use the dialog's context, so the inserted name follows that
        // context's resources.
        SpanUtils.with(findViewById<TextView>(R.id.tv_content))
            .append("撤销同意隐私政策及用户协议后，将清空当前所有信息并退出应用。如果您撤回对")
            .append(context.getString(R.string.app_name))
            .append("隐私政策的同意，我们将会停止收集您的个人信息，并按照法律规定删除应用所收集的个人信息，但其他法律法规对于个人信息保存期限有明确规定的除外。因为")
            .append(context.getString(R.string.app_name))
            .append("服务的提供依赖于必要的个人信息收集，如您撤销同意，则视为您不同意我们继续向您提供")
            .append(context.getString(R.string.app_name))
            .append("的服务。确定撤销?")
            .create()
    }

    override fun getContentViewId(): Int {
        return R.layout.dialog_revoke_privacy
    }

    override fun setWidthScale(): Float {
        return 0.8f
    }

    override fun setEnterAnim(): AnimatorSet? {
        return null
    }

    override fun setExitAnim(): AnimatorSet? {
        return null
    }

    private var listener: OnSureListener?=null

    fun getListener(): OnSureListener? {
        return listener
    }

    fun setListener(onClickListen: OnSureListener) {
        this.listener = onClickListen
    }

    interface OnSureListener {
        fun onClickSure()
    }
}
