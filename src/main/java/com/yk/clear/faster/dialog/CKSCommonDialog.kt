/*
 * Non-cancelable full-width dialog with no animation and empty setup; its layout id of 0 makes
 * onCreateView throw unless a subclass overrides it.
 */
package com.yk.clear.faster.dialog

import android.os.Bundle
import android.view.View

open class CKSCommonDialog:BaseDialogFragment() {
    override fun isCancelable(): Boolean = false
    override fun getLayoutRes(): Int =0
    override fun isFullScreen(): Boolean = false
    override fun getWidthRatio(): Float =1f
    override fun initView(view: View, savedInstanceState: Bundle?) {
    }

    override fun getAnimationRes(): Int =0

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
