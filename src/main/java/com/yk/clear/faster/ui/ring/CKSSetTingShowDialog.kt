/*
 * Shows a result dialog that the user cannot cancel. A status of 0 picks the success icon and
 * text; any other value picks the failure icon and message. The single button at tv_sure first
 * notifies the optional listener and then dismisses the dialog.
 */
package com.yk.clear.faster.ui.ring

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.yk.clear.faster.R

class CKSSetTingShowDialog(val activity: Activity, val status:Int = 0): Dialog(activity,R.style.dialog_style), View.OnClickListener {
    var mLinstener: Linstener?=null
    interface Linstener{
        fun onClick()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_setting_show_cks)
        // Both outside taps and the back key are blocked, so tv_sure is the only way to close the
        // dialog.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        initView()
    }

    private fun initView(){
        if (status == 0){
            findViewById<ImageView>(R.id.iv_ic).setImageResource(R.mipmap.dialog_success)
            findViewById<TextView>(R.id.tv_status).setText("尊享奇妙来电")
        }else{
            findViewById<ImageView>(R.id.iv_ic).setImageResource(R.mipmap.dialog_field)
            findViewById<TextView>(R.id.tv_status).setText("未开通相应权限，设置失败")
        }
        findViewById<TextView>(R.id.tv_sure).setOnClickListener(this)
    }

    /**
     * The listener fires before dismiss(), so its work runs while the dialog is still on screen.
     */
    override fun onClick(v: View?) {
        mLinstener?.onClick()
        dismiss()
    }
    fun setSureListener(mLinstener: Linstener?) {
        this.mLinstener = mLinstener
    }


}
