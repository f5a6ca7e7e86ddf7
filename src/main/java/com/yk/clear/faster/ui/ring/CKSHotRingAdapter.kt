/*
 * Binds hot ring cards. Each card loads its image with Picasso through a CKSCircleCornerForm
 * transform and picks the play-button icon from isPlaying. Clicks go to the single listener set by
 * setButtonListener: onSet receives the item, and onPlay also receives a row position so the host
 * can update that row.
 */
package com.yk.clear.faster.ui.ring

import android.text.TextUtils
import android.widget.ImageView
import app.util.click
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.squareup.picasso.Picasso
import com.yk.clear.faster.R

class CKSHotRingAdapter: BaseQuickAdapter<CKSColumnListBean.Data, BaseViewHolder>(R.layout.cks_item_hot_ring) {
    private var mLinstener:Linstener?=null
    fun setButtonListener(l:CKSHotRingAdapter.Linstener?){
        mLinstener=l
    }
    interface Linstener{
        fun onSet(d:CKSColumnListBean.Data)
        fun onPlay(pos:Int,d:CKSColumnListBean.Data)
    }
    override fun convert(holder: BaseViewHolder, item: CKSColumnListBean.Data) {
        var iv_img = holder.getView<ImageView>(R.id.iv_img)
        // With an empty imgurl no load starts, so the ImageView keeps whatever it last showed.
        if (!TextUtils.isEmpty(item.imgurl)){
            val picasso = Picasso.get().load(item.imgurl)
            picasso.transform(CKSCircleCornerForm(12))
            picasso.into(iv_img)
        }
        if (item.isPlaying){
            holder.setImageResource(R.id.iv_play,R.drawable.cks_ic_play)
        }else{
            holder.setImageResource(R.id.iv_play,R.drawable.cks_ic_pause)
        }
        // adapterPosition is read when the click happens, not when the row is bound, so it
        // reflects any moves since binding; it can be RecyclerView.NO_POSITION if the row is being
        // removed.
        holder.itemView.findViewById<ImageView>(R.id.iv_play).click {
            if (mLinstener!=null){
                mLinstener?.onPlay(holder.adapterPosition,item)
            }
        }
        holder.itemView.findViewById<ImageView>(R.id.iv_set).click {
            if (mLinstener!=null){
                mLinstener?.onSet(item)
            }
        }
    }
}
