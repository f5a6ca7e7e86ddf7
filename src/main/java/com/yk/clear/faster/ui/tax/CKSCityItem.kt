package com.yk.clear.faster.ui.tax

/** One row of the city list. */
class CKSCityItem(var id: Int, var name: String)
