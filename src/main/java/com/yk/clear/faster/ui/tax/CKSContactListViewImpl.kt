package com.yk.clear.faster.ui.tax

import android.content.Context
import android.util.AttributeSet
import android.widget.ListView

/** The city list of CKSSelectCityActivity. */
class CKSContactListViewImpl @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.listViewStyle
) : ListView(context, attrs, defStyleAttr)
