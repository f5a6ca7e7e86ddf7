/*
 * Confirms a file deletion. Confirm hands the decision to the registered listener and then closes;
 * cancel closes without telling anyone.
 */
package app.ui.dialog

import android.content.Context
import android.widget.TextView
import app.util.click
import com.yk.clear.faster.R

/**
 * Asks before deleting; count is the number of selected files.
 */
class DeleteFileDialog(context: Context, var count: Int) : BaseDialog(context) {

    override fun init() {
        // count fills the prompt, so a count of 3 asks whether to delete 3 selected files.
        findViewById<TextView>(R.id.tv_content).text = "确定删除选中的${count}个文件吗？删除后无法恢复"
        findViewById<TextView>(R.id.tv_sure).click {
            // With no listener set, confirm only closes the dialog. When one is set, it runs
            // before dismiss.
            getListener()?.onClickAgree()
            dismiss()
        }
        findViewById<TextView>(R.id.tv_cancel).click {
            dismiss()
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.dialog_delete_file
    }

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
