/*
 * Binds each row of the ring list: title, singer and a Picasso-loaded cover, plus a play or pause
 * icon and label chosen by item.isPlaying. Taps on the play area and on the set button go to the
 * Linstener stored by setButtonListener.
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

class CKSRingListAdapter :
    BaseQuickAdapter<CKSColumnListBean.Data, BaseViewHolder>(R.layout.item_ss_haha) {

    /**
     * This is read when a tap happens, so a listener set after rows are bound still gets their
     * taps.
     */
    private var mLinstener: Linstener? = null

    fun setButtonListener(linstener: Linstener?) {
        this.mLinstener = linstener
    }

    override fun convert(holder: BaseViewHolder, item: CKSColumnListBean.Data) {
        // Text is written only for a non-empty value; otherwise the view keeps whatever it already
        // shows.
        if (!TextUtils.isEmpty(item.title)) {
            holder.setText(R.id.tv_song_name, item.title!!)
        }
        if (!TextUtils.isEmpty(item.singer)) {
            holder.setText(R.id.tv_song_author, item.singer!!)
        }
        val imageView = holder.getView<ImageView>(R.id.iv_bitmap)
        if (!TextUtils.isEmpty(item.imgurl)) {
            Picasso.get().load(item.imgurl).run {
                this.transform(CKSCircleCornerForm(12))
                this.into(imageView)
            }
        }
        // Icon and label both follow isPlaying, so changing that flag and rebinding the row swaps
        // them together.
        if (item.isPlaying) {
            holder.setImageResource(R.id.iv_bf, R.drawable.bill_bxzt)
            holder.setText(R.id.tv_play, "暂停")
        } else {
            holder.setImageResource(R.id.iv_bf, R.drawable.bill_bbf)
            holder.setText(R.id.tv_play, "播放")
        }

        holder.itemView.findViewById<LinearLayout>(R.id.ll_play).click {
            if (mLinstener != null) {
                // adapterPosition is read when the tap happens, not when the row was bound.
                mLinstener?.onPlay(holder.adapterPosition, item)
            }
        }

        holder.itemView.findViewById<TextView>(R.id.tv_set).click {
            if (mLinstener != null) {
                mLinstener?.onSet(item)
            }
        }
    }


    interface Linstener {
        fun onPlay(position: Int, item: CKSColumnListBean.Data)
        fun onSet(item: CKSColumnListBean.Data)
    }

}
