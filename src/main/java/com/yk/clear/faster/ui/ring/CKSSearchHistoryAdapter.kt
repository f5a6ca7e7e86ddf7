/*
 * Binds each search-history keyword into a list row that shows the text. A tap on the row's delete
 * icon sends that keyword to the listener set through setDeleteListener.
 */
package com.yk.clear.faster.ui.ring

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yk.clear.faster.R
import kotlinx.android.synthetic.main.item_ring_search_cks.view.*
import org.jetbrains.anko.sdk27.coroutines.onClick

class CKSSearchHistoryAdapter: BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_ring_search_cks) {

    var mLinstener: Linstener?=null
    interface Linstener{
        fun onClick(keyword:String)

    }

    fun setDeleteListener(mLinstener: Linstener?) {
        this.mLinstener = mLinstener
    }

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_name,item)
        // The listener is read when the tap happens, so one registered after binding still gets
        // taps. With no listener set, a tap does nothing.
        holder.itemView.iv_delete.onClick {
            mLinstener?.onClick(item)
        }
    }
}
