/*
 * Binds ranked song rows. A playing row shows a playing icon, a highlighted background and two
 * extra controls. Every other row shows its 1-based rank, with its own color for the first three
 * positions. The host registers one Linstener through setSetListener, and each bind wires the two
 * buttons to send the row's id to onSzcl or the whole item to onClick; nothing happens while no
 * listener is set.
 */
package com.yk.clear.faster.ui.ring

import android.graphics.Color
import android.text.TextUtils
import android.widget.TextView
import app.util.click
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yk.clear.faster.R

class CKSColumnListAdapter: BaseQuickAdapter<CKSColumnListBean.Data, BaseViewHolder>(R.layout.cks_item_rank_song) {
    private var mLinstener:Linstener?=null
    fun setSetListener(l:Linstener?){
        mLinstener=l
    }
    interface Linstener{
        fun onSzcl(toneId:String)
        fun onClick(d:CKSColumnListBean.Data)
    }
    override fun convert(holder: BaseViewHolder, item: CKSColumnListBean.Data) {
        // An empty title or singer leaves the view's current text as it was.
        if (!TextUtils.isEmpty(item.title)){
            holder.setText(R.id.tv_name,item.title)
        }
        if (!TextUtils.isEmpty(item.singer)){
            holder.setText(R.id.tv_singer,item.singer)
        }
        if (item.isPlaying){
            holder.setGone(R.id.tv_num,true)
            holder.setVisible(R.id.iv_num,true)
            holder.setImageResource(R.id.iv_num,R.drawable.cks_song_playing)
            holder.setBackgroundColor(R.id.rl_item,context.resources.getColor(R.color.cks_bg_item_song_list_click))
            holder.setVisible(R.id.tv_set_cl,true)
            holder.setVisible(R.id.iv_voice,true)
        }else{
            // Rank color and rank text both come from holder.position, so position 2 shows "3" in
            // the third color and position 5 shows "6" in gray.
            if (holder.position==0){
                holder.setTextColor(R.id.tv_num, Color.parseColor("#E12F2F"))
            }else if (holder.position==1){
                holder.setTextColor(R.id.tv_num, Color.parseColor("#EB5F00"))
            }else if (holder.position==2){
                holder.setTextColor(R.id.tv_num, Color.parseColor("#FFD445"))
            }else{
                holder.setTextColor(R.id.tv_num, Color.parseColor("#666666"))
            }
            // Each branch sets both visibility states and the background because rows are reused;
            // leaving one out would carry a previous item's icon or highlight into this row.
            holder.setGone(R.id.iv_num,true)
            holder.setVisible(R.id.tv_num,true)
            holder.setText(R.id.tv_num,(holder.position+1).toString())
            holder.setBackgroundColor(R.id.rl_item,context.resources.getColor(R.color.cks_bg_item_song_list))
            holder.setGone(R.id.tv_set_cl,true)
            holder.setGone(R.id.iv_voice,true)
        }
        // The handlers are attached again on every bind so that each one captures the item being
        // bound now.
        holder.itemView.findViewById<TextView>(R.id.tv_set_cl).click {
            if (mLinstener!=null){
                mLinstener?.onSzcl(item.id)
            }
        }
        holder.itemView.findViewById<TextView>(R.id.tv_set_ls).click {
            if (mLinstener!=null){
                mLinstener?.onClick(item)
            }
        }
    }
}
