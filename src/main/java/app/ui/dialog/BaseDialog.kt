package app.ui.dialog

import android.animation.AnimatorSet
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import com.yk.clear.faster.R

/**
 * A dialog whose width is setWidthScale() of the screen's, 0.8 unless a dialog overrides it. No
 * dialog gives an animator, so the animator members return null and nothing runs them.
 */
abstract class BaseDialog(context: Context) : Dialog(context, R.style.dialog_style) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getContentViewId())
        window?.setLayout(
            (context.resources.displayMetrics.widthPixels * setWidthScale()).toInt(),
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        init()
    }

    abstract fun init()

    abstract fun getContentViewId(): Int

    open fun setWidthScale(): Float = 0.8f

    open fun setEnterAnim(): AnimatorSet? = null

    open fun setExitAnim(): AnimatorSet? = null
}
