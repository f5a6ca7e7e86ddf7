/*
 * Adapts CKSCityItem rows for a list, writing each item's name into tv_city_name of the given row
 * layout.
 */
package com.yk.clear.faster.ui.tax

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.yk.clear.faster.R

/** Lists the cities by name in the given row layout. */
class CKSCityAdapter(context: Context, private val layout: Int, list: List<CKSCityItem>?) :
    ArrayAdapter<CKSCityItem>(context, layout, list.orEmpty()) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Recycled rows are reused; new ones are inflated unattached because the list view adds
        // them itself.
        val view = convertView ?: LayoutInflater.from(context).inflate(layout, parent, false)
        view.findViewById<TextView>(R.id.tv_city_name).text = getItem(position)?.name
        return view
    }
}
