/*
 * Presents the first-run consent dialog. It shows a title built from the app name, two tappable
 * links that open the privacy and user-agreement pages, and buttons to postpone or agree.
 * showAgreementDialog attaches the callback and owner activity, then calls show(). onCreate sizes
 * the window and calls initView to wire the text and buttons. Opening either document stores the
 * agreementDialogIsClick flag through MmkvUtil. The back key finishes the owner activity rather
 * than closing the dialog.
 */
package com.yk.clear.faster.ui.splash

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.yk.clear.faster.R
import com.yk.clear.faster.ui.wb.WebCKSHelper
import com.yk.clear.faster.util.MmkvUtil
import com.yk.clear.faster.util.SpanUtils

class AgreementCKSDialog : Dialog {
    private var mCallBack: AgreementCallBack? = null

    constructor(context: Context) : super(context) {}
    constructor(context: Context, themeResId: Int) : super(context, themeResId) {}


    private fun initView() {
        findViewById<TextView>(R.id.tv_title).text = "欢迎使用" + context.getString(R.string.app_name)


        // A transparent highlight keeps a tapped link from flashing a coloured background when
        // pressed.
        findViewById<TextView>(R.id.tv_agreement).highlightColor = Color.TRANSPARENT
        SpanUtils.with(findViewById<TextView>(R.id.tv_agreement))
            .append("我们非常重视对个人信息的保护，在您使用我们产品前，请仔细阅读").append("《隐私政策》").setForegroundColor(Color.parseColor("#48C9E6")).setClickSpan(object :
                ClickableSpan() {
                override fun onClick(widget: View) {
                    Helper.showPrivacy(context)
                }

                // This repaints the span in the same blue as its foreground colour and keeps the
                // underline, instead of using the TextView's default link style.
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = Color.parseColor("#48C9E6")
                    ds.isUnderlineText = true
                }
            }).append("和").append("《用户服务协议》").setForegroundColor(Color.parseColor("#48C9E6")).setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    Helper.showAgreement(context)
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = Color.parseColor("#48C9E6")
                    ds.isUnderlineText = true
                }
            }).append("全部条款。点击\"同意\"视为您已同意上述协议的全部内容。")
            .create()

        //稍后再说
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // mCallBack!! throws if setCallBack was never given a callback. The dialog stays
                // open here, so closing it is up to the callback.
                mCallBack!!.onDelay()
            }
        })
        //同意并继续
        findViewById<TextView>(R.id.tv_agree).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // onAgree runs before the dialog is dismissed.
                mCallBack!!.onAgree()
                dismiss()
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView adds content, so this order is
        // required.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.fragment_agreement_cks)
        setCanceledOnTouchOutside(false)
        // The transparent background lets the layout's own shape show through. The window spans
        // the full width but wraps its height.
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        initView()
    }

    /**
     * No key event reaches super, and every one is consumed. As a result, back never cancels the
     * dialog; it finishes the owner activity when one is set.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (ownerActivity != null) {
                ownerActivity!!.finish()
            }
        }
        return true
    }

    fun setCallBack(callBack: AgreementCallBack?) {
        this.mCallBack = callBack
    }

    interface AgreementCallBack {
        fun onAgree()
        fun onDelay()
    }

    /**
     * Both entry points set the same flag before opening a bundled page by asset name with a page
     * title.
     */
    object Helper {
        fun showAgreement(context: Context) {
            MmkvUtil.set("agreementDialogIsClick", true)
            WebCKSHelper.showAssetPage(context, "user_agreement", "用户协议", 1)
        }

        fun showPrivacy(context: Context) {
            MmkvUtil.set("agreementDialogIsClick", true)
            WebCKSHelper.showAssetPage(context, "privacy_agreement", "隐私协议", 1)
        }
    }

    companion object {
        /**
         * A null activity makes this call do nothing. Setting ownerActivity is what lets onKeyDown
         * finish the activity.
         */
        fun showAgreementDialog(activity: Activity?, back: AgreementCallBack?) {
            if (activity != null) {
                val agreementDialog = AgreementCKSDialog(activity)
                agreementDialog.setCallBack(back)
                agreementDialog.ownerActivity = activity
                agreementDialog.show()
            }
        }
    }
}
