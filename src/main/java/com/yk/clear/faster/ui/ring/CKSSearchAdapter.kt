/*
 * Binds a ranked list of search results. A row whose item.isPlaying is true shows a play icon, a
 * highlighted background and two action buttons; any other row shows a rank number coloured by
 * position and hides the buttons. Both buttons forward to the Linstener set by setSetListener.
 */
package com.yk.clear.faster.ui.ring

import android.graphics.Color
import android.text.TextUtils
import android.widget.TextView
import app.util.click
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yk.clear.faster.R

class CKSSearchAdapter :
    BaseQuickAdapter<CKSColumnListBean.Data, BaseViewHolder>(R.layout.item_ss_search) {
    private var mLinstener: Linstener? = null

    fun setSetListener(linstener: Linstener?) {
        this.mLinstener = linstener
    }

    override fun convert(holder: BaseViewHolder, item: CKSColumnListBean.Data) {
        if(!TextUtils.isEmpty(item.title)){
            holder.setText(R.id.tv_name, item.title)
        }

        if(!TextUtils.isEmpty(item.aword)){
            holder.setText(R.id.tv_name_desc, item.aword)
        }

        // Both branches set the visibility of the rank, the icon and both buttons, and the
        // background, so a recycled row takes on the new item's state.
        if(item.isPlaying){
            holder.setGone(R.id.tv_pm,true)
            holder.setVisible(R.id.iv_play,true)
            holder.setImageResource(R.id.iv_play,R.drawable.bill_bxzt)
            holder.setBackgroundColor(R.id.ll_item_bg,context.resources.getColor(R.color.bg))
            holder.setVisible(R.id.tv_set_cl,true)
            holder.setVisible(R.id.tv_set_ls,true)
        }else{
            // The first three positions each get their own colour, and every later position shares
            // a fourth.
            if(holder.position == 0){
                holder.setTextColor(R.id.tv_pm,Color.parseColor("#E12F2F"))
            }else if(holder.position == 1){
                holder.setTextColor(R.id.tv_pm,Color.parseColor("#EB5F00"))
            }else if(holder.position == 2){
                holder.setTextColor(R.id.tv_pm,Color.parseColor("#FFD445"))
            }else{
                holder.setTextColor(R.id.tv_pm,Color.parseColor("#666666"))
            }
            holder.setGone(R.id.iv_play,true)
            holder.setVisible(R.id.tv_pm,true)
            // Rank is position plus one, so position 0 shows 1 and position 3 shows 4.
            holder.setText(R.id.tv_pm,(holder.position+1).toString())
            holder.setBackgroundColor(R.id.ll_item_bg,context.resources.getColor(R.color.white))
            holder.setGone(R.id.tv_set_cl,true)
            holder.setGone(R.id.tv_set_ls,true)
        }

        holder.itemView.findViewById<TextView>(R.id.tv_set_cl).click {
            if(mLinstener != null){
                // onSzcl receives only item.id, while the other button passes the whole item to
                // onClick.
                mLinstener?.onSzcl(item.id)
            }
        }

        holder.itemView.findViewById<TextView>(R.id.tv_set_ls).click {
            if(mLinstener != null){
                mLinstener?.onClick(item)
            }
        }

    }


    interface Linstener {
        fun onClick(item: CKSColumnListBean.Data)
        fun onSzcl(item: String)
    }


}
