// Stands in for the accessors the removed kotlin-android-extensions plugin generated for
// layout cks_fragment_ring (Fragment receiver): one property per id CKSRingFragment uses.
package kotlinx.android.synthetic.main.cks_fragment_ring

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.yk.clear.faster.R

/**
 * Each access calls findViewById on requireView(), so it throws when the fragment has no view and
 * finds the view again every time; the plugin's accessors cached views and gave null when there
 * was no view.
 */
val Fragment.rl_ring: RelativeLayout get() = requireView().findViewById(R.id.rl_ring)
val Fragment.rl_ring_t: RelativeLayout get() = requireView().findViewById(R.id.rl_ring_t)
val Fragment.rr_ring: View get() = requireView().findViewById(R.id.rr_ring)
val Fragment.ll_ring_search: LinearLayout get() = requireView().findViewById(R.id.ll_ring_search)
val Fragment.ring_r: EditText get() = requireView().findViewById(R.id.ring_r)
val Fragment.tv_cancel: TextView get() = requireView().findViewById(R.id.tv_cancel)
val Fragment.tv_new_ring: TextView get() = requireView().findViewById(R.id.tv_new_ring)
val Fragment.tv_hot_ring: TextView get() = requireView().findViewById(R.id.tv_hot_ring)
val Fragment.tv_cool_ring: TextView get() = requireView().findViewById(R.id.tv_cool_ring)
val Fragment.ll_daily_ring: LinearLayout get() = requireView().findViewById(R.id.ll_daily_ring)
val Fragment.ll_hot_ring: LinearLayout get() = requireView().findViewById(R.id.ll_hot_ring)
val Fragment.ll_cool_ring: LinearLayout get() = requireView().findViewById(R.id.ll_cool_ring)
val Fragment.yc1: LinearLayout get() = requireView().findViewById(R.id.yc1)
val Fragment.yc2: RelativeLayout get() = requireView().findViewById(R.id.yc2)
val Fragment.yc3: NestedScrollView get() = requireView().findViewById(R.id.yc3)
val Fragment.rcv_sub_ring: RecyclerView get() = requireView().findViewById(R.id.rcv_sub_ring)
/**
 * Nullable, so a missing view gives null here, while the non-null accessors throw on a missing id.
 */
val Fragment.refreshLayout: SmartRefreshLayout? get() = requireView().findViewById(R.id.refreshLayout)
val Fragment.rcv_video_ring: RecyclerView get() = requireView().findViewById(R.id.rcv_video_ring)
val Fragment.refreshLayout2: SmartRefreshLayout? get() = requireView().findViewById(R.id.refreshLayout2)
val Fragment.re_ring_sslb: RecyclerView get() = requireView().findViewById(R.id.re_ring_sslb)
val Fragment.wss: TextView get() = requireView().findViewById(R.id.wss)
val Fragment.ll_no_search_history: LinearLayout get() = requireView().findViewById(R.id.ll_no_search_history)
val Fragment.ll_ring_qkls: LinearLayout get() = requireView().findViewById(R.id.ll_ring_qkls)
val Fragment.re_ring_ssls: RecyclerView get() = requireView().findViewById(R.id.re_ring_ssls)
val Fragment.ll_no_network: LinearLayout get() = requireView().findViewById(R.id.ll_no_network)
val Fragment.tv_try_again: TextView get() = requireView().findViewById(R.id.tv_try_again)
