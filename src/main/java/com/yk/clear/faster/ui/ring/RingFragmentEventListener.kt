/*
 * Handles a RxUtils.OnEvent click for CKSRingFragment. It logs an analytics event through
 * MobclickAgent, then hides yc1 and refreshLayout2 and shows yc2 and yc3.
 */
package com.yk.clear.faster.ui.ring

import android.view.View
import app.util.loadGG
import com.umeng.analytics.MobclickAgent
import com.yk.clear.faster.R
import com.yk.clear.faster.util.RxUtils
import androidx.core.widget.NestedScrollView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class RingFragmentEventListener(val fragment: CKSRingFragment) : RxUtils.OnEvent {

    override fun onEventClick() {
        // The views are changed only inside loadGG's callback, so the layout swap waits for it.
        fragment.requireActivity().loadGG {
            MobclickAgent.onEvent(fragment.activity, "ss")
            fragment.view!!.findViewById<LinearLayout>(R.id.yc1).visibility = View.GONE
            fragment.view!!.findViewById<RelativeLayout>(R.id.yc2).visibility = View.VISIBLE
            fragment.view!!.findViewById<NestedScrollView>(R.id.yc3).visibility = View.VISIBLE
            // This lookup uses a safe call, so if refreshLayout2 is not found, the three changes
            // above still stand.
            fragment.view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout2)?.visibility = View.GONE
        }
    }
}
