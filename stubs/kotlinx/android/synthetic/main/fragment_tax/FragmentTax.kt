// Stands in for the accessors the removed kotlin-android-extensions plugin generated for
// R.layout.fragment_tax: one Fragment extension property per id CKSTaxFragment uses.
package kotlinx.android.synthetic.main.fragment_tax

import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.yk.clear.faster.R

val Fragment.tax_btn_one: TextView get() = requireView().findViewById(R.id.tax_btn_one)
val Fragment.tax_btn_two: TextView get() = requireView().findViewById(R.id.tax_btn_two)
val Fragment.viewPager: ViewPager get() = requireView().findViewById(R.id.viewPager)
val Fragment.rl_tax_top: RelativeLayout get() = requireView().findViewById(R.id.rl_tax_top)
