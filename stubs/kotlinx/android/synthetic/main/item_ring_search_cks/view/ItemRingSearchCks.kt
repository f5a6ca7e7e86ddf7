// Stands in for the accessors the removed kotlin-android-extensions plugin generated for
// layout item_ring_search_cks (View receiver): the id CKSSearchHistoryAdapter uses.
package kotlinx.android.synthetic.main.item_ring_search_cks.view

import android.view.View
import android.widget.ImageView
import com.yk.clear.faster.R

val View.iv_delete: ImageView get() = findViewById(R.id.iv_delete)
