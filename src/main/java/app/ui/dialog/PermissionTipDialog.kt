/*
 * Explains a permission request before it is made. Confirm calls the listener and then closes;
 * cancel only closes, so the caller's request runs only when the user agrees.
 */
package app.ui.dialog

import android.content.Context
import android.widget.TextView
import app.util.click
import com.yk.clear.faster.R

/**
 * Explains the storage request; agreeing starts it.
 */
class PermissionTipDialog(context: Context) : BaseDialog(context) {

    override fun init() {
        findViewById<TextView>(R.id.tv_sure).click {
            // checkPermission sets the listener before show(); without one, agreeing only
            // dismisses.
            getListener()?.onClickAgree()
            dismiss()
        }
        findViewById<TextView>(R.id.tv_cancel).click {
            dismiss()
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.dialog_permission_tip
    }

    /**
     * Only one listener is kept, and setting it again replaces it.
     */
    private var listener: OnAgreeListener? = null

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
