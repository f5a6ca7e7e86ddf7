/*
 * Binds each AudioBean to a row showing its name, its formatted size and a selection marker taken
 * from the bean's own flag.
 */
package com.yk.clear.faster.adapter

import android.content.Context
import android.text.format.Formatter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yk.clear.faster.R
import com.yk.clear.faster.fileutils.AudioBean

class AudioAdapter(private val mContext: Context) : BaseQuickAdapter<AudioBean, BaseViewHolder>(R.layout.item_audio_file) {

    override fun convert(holder: BaseViewHolder, item: AudioBean) {
        holder.setText(R.id.tv_name, item.name)
        // Formatter turns the byte count into a readable unit for the device locale, so 2048 bytes
        // shows as roughly 2 kB.
        holder.setText(R.id.tv_size, Formatter.formatFileSize(mContext, item.size))
        holder.setImageResource(
            R.id.iv_select,
            if (item.isSelected()) R.drawable.shape_audio_selected else R.drawable.shape_audio_unselected
        )
    }
}
