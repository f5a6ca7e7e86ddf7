/*
 * Binds category tabs from CKSColumnSutBean.Data.Col. The selected tab gets an accent color and
 * its name copied into the description view, and other tabs get gray text and an empty
 * description.
 */
package com.yk.clear.faster.ui.ring

import android.graphics.Color
import android.text.TextUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yk.clear.faster.R

class CKSColumnSubAdapter : BaseQuickAdapter<CKSColumnSutBean.Data.Col, BaseViewHolder>(R.layout.cks_item_rank) {

    override fun convert(holder: BaseViewHolder, item: CKSColumnSutBean.Data.Col) {
        // A Col with an empty name skips all binding, so a reused view keeps the previous tab's
        // text and color.
        if (!TextUtils.isEmpty(item.name)) {
            holder.setText(R.id.tv_name, item.name)
            if (item.isSelected){
                holder.setText(R.id.tv_desc, item.name)
                holder.setTextColor(R.id.tv_name, Color.parseColor("#757BF2"))
            }else{
                holder.setText(R.id.tv_desc, "")
                holder.setTextColor(R.id.tv_name, Color.parseColor("#999999"))
            }
        }
    }
}
