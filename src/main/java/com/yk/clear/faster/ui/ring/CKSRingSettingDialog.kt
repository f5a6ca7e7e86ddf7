/*
 * Shows a song's title and singer and offers two actions, each passed to the Linstener set through
 * setButtonListener. Every button, including close, dismisses the dialog after its tap is handled.
 */
package com.yk.clear.faster.ui.ring

import android.animation.AnimatorSet
import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import app.ui.dialog.BaseDialog
import app.util.click
import com.yk.clear.faster.R

/**
 * bean may be null, and then both labels get null text.
 */
class CKSRingSettingDialog constructor(
    val activity: Activity,
    var bean: CKSColumnListBean.Data? = null,
) :
    BaseDialog(activity) {
    private var mLinstener: Linstener? = null

    fun setButtonListener(linstener: Linstener?) {
        this.mLinstener = linstener
    }

    override fun getContentViewId() = R.layout.dialog_ring_setting

    override fun setEnterAnim(): AnimatorSet? {
        return null
    }

    override fun setExitAnim(): AnimatorSet? {
        return null
    }

    override fun setWidthScale() = 1f

    override fun init() {
        findViewById<TextView>(R.id.tv_song_name).text = bean?.title
        findViewById<TextView>(R.id.tv_song_author).text = bean?.singer

        findViewById<ImageView>(R.id.iv_close).click {
            dismiss()
        }
        // The listener runs before dismiss, while the dialog is still showing; with no listener
        // the tap only dismisses.
        findViewById<TextView>(R.id.tv_set_cl).click {
            if (mLinstener != null) {
                mLinstener!!.onSetCl()
            }
            dismiss()
        }
        findViewById<TextView>(R.id.tv_set_ring).click {
            if (mLinstener != null) {
                mLinstener!!.onSetRing()
            }
            dismiss()
        }

    }

    interface Linstener {
        fun onSetCl()
        fun onSetRing()
    }
}
