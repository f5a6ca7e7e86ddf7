/*
 * Binds each search result row (title, singer, rounded cover, play state) and forwards taps on the
 * row's play area and set button to one listener. The caller registers that listener through
 * setButtonListener. The click handlers added in convert look up the listener only when tapped, so
 * one set after binding still gets the events.
 */
package com.yk.clear.faster.ui.ring

import android.text.TextUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.util.click
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.squareup.picasso.Picasso
import com.yk.clear.faster.R

class CKSNewSearchAdapter : BaseQuickAdapter<CKSColumnListBean.Data, BaseViewHolder>(R.layout.cks_item_search_new) {

    private var mLinstener: Linstener? = null

    fun setButtonListener(linstener: Linstener?){
        mLinstener = linstener
    }

    override fun convert(holder: BaseViewHolder, item: CKSColumnListBean.Data) {
        // A null or empty title leaves the text view unchanged, so a reused row keeps the text it
        // showed before; singer and image below follow the same rule.
        if (!TextUtils.isEmpty(item.title)){
            holder.setText(R.id.tv_title, item.title)
        }
        if (!TextUtils.isEmpty(item.singer)){
            holder.setText(R.id.tv_singer, item.singer)
        }
        val view = holder.getView<ImageView>(R.id.iv_img)
        if (!TextUtils.isEmpty(item.imgurl)){
            val creator = Picasso.get().load(item.imgurl)
            // The cover is loaded with Picasso and passed through CKSCircleCornerForm(12) before
            // it is shown.
            creator.transform(CKSCircleCornerForm(12))
            creator.into(view)
        }

        // isPlaying picks both the icon and the label, so the button shows pause while the item
        // plays and play otherwise.
        if (item.isPlaying){
            holder.setImageResource(R.id.iv_play, R.mipmap.cks_set_play)
            holder.setText(R.id.tv_play, "暂停")
        }else{
            holder.setImageResource(R.id.iv_play, R.mipmap.cks_set_bofang)
            holder.setText(R.id.tv_play, "播放")
        }
        holder.itemView.findViewById<LinearLayout>(R.id.ll_play).click {
            // adapterPosition is read at tap time, so it reflects the row's current place in the
            // list rather than its place when it was bound.
            mLinstener?.onPlay(holder.adapterPosition, item)
        }
        holder.itemView.findViewById<TextView>(R.id.tv_set).click {
            mLinstener?.onSet(item)
        }
    }

    interface Linstener{
        fun onPlay(pos: Int, item: CKSColumnListBean.Data)
        fun onSet(item: CKSColumnListBean.Data)
    }
}
