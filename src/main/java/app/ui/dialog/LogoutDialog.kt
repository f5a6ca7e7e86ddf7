/*
 * Shows a logout confirmation dialog whose text depends on type: type 1 replaces the title, button
 * and body text, and any other value replaces only the body. Confirming calls the listener if one
 * is set and then dismisses, while cancelling only dismisses.
 */
package app.ui.dialog

import android.animation.AnimatorSet
import android.content.Context
import android.text.Html
import android.widget.TextView
import app.util.click
import com.yk.clear.faster.R

class LogoutDialog(context: Context, var type: Int) : BaseDialog(context) {

    override fun init() {
        // Type 1 sets the title and confirm button text in code; for any other type these two
        // views keep whatever text they already have.
        if (type == 1) {
            findViewById<TextView>(R.id.tv_title).text = "确认注销"
            findViewById<TextView>(R.id.tv_sure).text = "确认"
            findViewById<TextView>(R.id.tv_content).text =
                Html.fromHtml("我们将<font color=\"#FF3E3E\">彻底删除你的相关信息，</font>一旦删除将不可恢复，请确认是否注销")
        } else {
            findViewById<TextView>(R.id.tv_content).text =
                Html.fromHtml("注销账号是<font color=\"#FF3E3E\">不可恢复的操作，</font>操作之前请确认与账号相关的服务均可进行妥善处理")
        }
        findViewById<TextView>(R.id.tv_sure).click {
            // The listener is read when the button is tapped, so one set after init still applies,
            // and with none set the dialog just closes.
            getListener()?.onClickAgree()
            dismiss()
        }
        findViewById<TextView>(R.id.tv_cancel).click {
            dismiss()
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.dialog_logout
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

    private var listener: OnAgreeListener?=null

    fun getListener(): OnAgreeListener? {
        return listener
    }

    fun setListener(onClickListen: OnAgreeListener) {
        this.listener = onClickListen
    }

    interface OnAgreeListener {
        fun onClickAgree()
    }
}
