/*
 * Shows a full-screen, dimmed dialog that explains one permission, chosen by code: "0" for the
 * device permission and "1" for storage. show() and dismiss() are overridden so that, once an
 * instance has been dismissed for its code, later show() calls on it do nothing. initView runs
 * right after super.show(), because the first show() triggers onCreate, which inflates the views
 * that initView fills.
 */
package com.yk.clear.faster.ui.splash

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.ViewGroup
import android.widget.TextView
import com.yk.clear.faster.R

class PermissionDialog(context: Context,code:String?) : Dialog(context){

    /**
     * The "0" default is replaced in every case by the constructor value, which may be null.
     */
    var code: String? = "0"
    init {
        this.code = code
    }
    var isDeviceDismissed = false
    var isStorageDismissed = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_permission_cks)
        window!!.setBackgroundDrawable(ColorDrawable(Color.parseColor("#80000000")))
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /**
     * Every key is consumed, so back cannot cancel the dialog; back finishes the owner activity
     * when one is set.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (ownerActivity != null) {
                ownerActivity!!.finish()
            }
        }
        return true
    }
    private fun initView(){
        when(code){
            "0"->{
                findViewById<TextView>(R.id.tv_permission_name).setText("设备权限")
                findViewById<TextView>(R.id.tv_permission_content).setText("用于识别设备，进行设备安全保障等功能")
            }
            "1"->{
                findViewById<TextView>(R.id.tv_permission_name).setText("存储权限")
                findViewById<TextView>(R.id.tv_permission_content).setText("用于缓存图片，存储相关必要信息")
            }
        }
    }


    override fun dismiss() {
        Log.e("Permissdialog","dismiss:"+System.currentTimeMillis()+" code = "+code)
        // These flags belong to this instance and are never reset, so after one dismiss this
        // instance will not show again.
        when(code){
            "0"->isDeviceDismissed = true
            "1"->isStorageDismissed = true

        }
        super.dismiss()
    }
    override fun show() {
        Log.e("Permissdialog","show:"+System.currentTimeMillis()+" code = "+code)
        // Any other code, including null, matches no branch, so the dialog is never displayed.
        when(code){
            "0"->if (!isDeviceDismissed) {
                super.show()
                initView()
            }
            "1"->if (!isStorageDismissed) {
                super.show()
                initView()
            }

        }

    }
}
