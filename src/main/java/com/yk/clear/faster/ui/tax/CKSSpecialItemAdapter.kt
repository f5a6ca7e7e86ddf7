/*
 * Binds each CKSSpecialItem to a row with a check box, a title and an editable amount, and keeps
 * the amount in step with the item as the user types. Rows are recycled, so each bind first
 * removes the TextWatcher that the row's previous item left in the EditText's tag. Only then does
 * it set the new text. It then attaches a watcher tied to the current item and stores that watcher
 * in the tag for the next bind.
 */
package com.yk.clear.faster.ui.tax

import android.text.Editable
import android.text.TextWatcher
import android.widget.CheckBox
import android.widget.EditText
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yk.clear.faster.R

class CKSSpecialItemAdapter : BaseQuickAdapter<CKSSpecialItem, BaseViewHolder>(R.layout.cks_item_special_deduction) {

    override fun convert(holder: BaseViewHolder, item: CKSSpecialItem) {
        val edittext = holder.getView<EditText>(R.id.et_item_account)
        //首先保证每次都是空白的editText，获取存储的item的watcher对象
        val oldWatcher = edittext.getTag()
        if (oldWatcher is TextWatcher) {
            edittext.removeTextChangedListener(oldWatcher)
        }
        holder.getView<CheckBox>(R.id.cb_select).isChecked = item.isCheck
        holder.setText(R.id.tv_item_title, item.name)
        // No watcher is attached while this text is set, so filling a recycled row never writes
        // into any item.
        holder.setText(R.id.et_item_account, item.account.toString())
        if (item.isCheck) {
            // Only ticked rows show the edit background, and 0 clears it for unticked rows.
            holder.setBackgroundResource(R.id.et_item_account, R.mipmap.cks_edite_date)
        } else {
            holder.setBackgroundResource(R.id.et_item_account, 0)
        }
        // Position 5 is the sixth row, the last of the six default items, and its bottom spacer is
        // hidden.
        if (holder.adapterPosition == 5) {
            holder.setGone(R.id.view_space_bottom, true)
        } else {
            holder.setVisible(R.id.view_space_bottom, true)
        }
        // The watcher writes to the item captured at this bind, so edited amounts land on that
        // object for as long as the watcher stays attached.
        val watcher: TextWatcher = object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            override fun afterTextChanged(editable: Editable?) {
                //每次变化更改对应item的数据
                val str = editable.toString()
                // Clearing the field stores 0 rather than keeping the last amount.
                if (str.isEmpty()) {
                    item.account = 0
                } else {
                    val lastIndex = str.length - 1
                    for (i in 0..lastIndex) {
                        val strI: Char = str[i]
                        if (!strI.equals("0")) {
                            if (i == 0) {
                                val new = str.toInt()
                                item.account = new
                            } else {
                                val new = str.subSequence(0, i).toString()
                                if (new.isEmpty()) {
                                    item.account = 0
                                } else {
                                    item.account = new.toInt()
                                }
                            }
                            break
                        }
                        if (i == str.length - 1 && strI.equals("0")) {
                            item.account = 0
                        }
                        if (i == lastIndex) {
                            break
                        }
                    }
                }
            }
        }
        edittext.addTextChangedListener(watcher)

        //每次数据变化时将该watcher存储在Edittext的Tag里，以便再次刷新数据时获取并且取消监听
        edittext.setTag(watcher)


    }
}
