/*
 * Shows the clean result in a dialog at the base width, whose one confirm button only closes it.
 */
package app.ui.dialog

import android.content.Context
import android.widget.TextView
import app.util.click
import com.yk.clear.faster.R

class CleanResultDialog(context: Context) : BaseDialog(context) {

    override fun init() {
        findViewById<TextView>(R.id.tv_sure).click {
            dismiss()
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.dialog_clean_result
    }
}
