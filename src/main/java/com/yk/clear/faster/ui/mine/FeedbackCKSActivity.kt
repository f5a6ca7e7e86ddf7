/*
 * Checks the form on submit, passes it to FeedbackViewModel and reacts to the LiveData that the
 * view model publishes.
 */
package com.yk.clear.faster.ui.mine

import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.util.click
import app.util.isMobileValid
import com.yk.clear.faster.R
import com.yk.clear.faster.bean.FeedCKSbackBean
import com.yk.clear.faster.ui.base.BaseCKSActivity
import com.yk.clear.faster.util.AppUtils
import com.yk.clear.faster.util.ToastUtils
import com.yk.clear.faster.vm.FeedbackViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Sends the feedback text and an optional phone number; the server's answer thanks the user and
 * closes the screen.
 */
class FeedbackCKSActivity : BaseCKSActivity() {

    private val feedbackViewModel: FeedbackViewModel by viewModel()

    override fun setLayoutId(): Int = R.layout.activity_feedback_cks

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_submit).click {
            // Both fields are trimmed, so text made only of whitespace counts as empty.
            val content = findViewById<EditText>(R.id.et_content).text.toString().trim()
            val contact = findViewById<EditText>(R.id.et_contact).text.toString().trim()
            // Empty content is rejected first. The phone number is optional, but when given it
            // must pass isMobileValid, so "12345" is rejected.
            if (content.isEmpty()) {
                ToastUtils.showShort("请输入反馈内容")
            } else if (contact.isNotEmpty() && !isMobileValid(contact)) {
                ToastUtils.showShort("请输入正确的手机号")
            } else {
                // Sends the fixed app source and the installed version name along with the text.
                feedbackViewModel.getFeedback(FeedCKSbackBean(content, contact, "ckqlzs", AppUtils.getAppVersionName()))
            }
        }
    }

    override fun initData() {
        // Any emitted value counts as the server's answer here: the screen thanks the user and
        // closes without looking at it.
        feedbackViewModel.feedbackLiveData.observe(this) {
            ToastUtils.showShort("感谢您的反馈")
            finish()
        }
    }
}
