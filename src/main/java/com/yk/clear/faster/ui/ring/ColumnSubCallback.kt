/*
 * Loads the sub-columns for a column code on the main dispatcher and stores them on the fragment.
 * The first remaining entry becomes the selected tab. The known ids are copied into the fragment's
 * new, hot and cool fields. The list goes to the sub adapter before getDataList runs. A tab click
 * handler then keeps subId, mSubPosition and the isSelected flags in step and reloads the data.
 */
package com.yk.clear.faster.ui.ring

import app.util.loadGG
import com.yk.clear.faster.api.CKSRetrofitClient
import com.yk.clear.faster.util.EQLLogUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.UUID

 class ColumnSubCallback(private val fragment: CKSRingFragment) : Function1<String, Unit> {
    override fun invoke(it: String) {
        // The launched job is kept on the fragment, replacing any earlier one.
        fragment.columnSubJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val params = HashMap<String, Any>()
                params["a"] = it
                params["id"] = "324821"
                params["px"] = 0
                params["ps"] = 20
                // A fresh 32-character hex token each call, because the dashes are stripped from
                // the UUID.
                params["tc"] = UUID.randomUUID().toString().replace("-", "")
                val apiService = CKSRetrofitClient(4).service

                val bean = apiService.getColumnSub(params)

                bean.data?.cols?.let { list ->

                    fragment.columnSub = list.filter {
                        !(it.name == "轮播图" || it.name.contains("抖音"))
                    }.toMutableList()


                    fragment.columnSub?.get(0)!!.isSelected = true
                    fragment.subId = fragment.columnSub?.get(0)!!.id
                    EQLLogUtils.d("subid ${fragment.columnSub?.get(0)!!.id}")
                    // Only these three ids set fields. Any other id is ignored, and an id that is
                    // missing leaves its field unchanged.
                    fragment.columnSub!!.forEach {
                        when (it.id) {
                            "310301" -> {
                                fragment.subNewId = it.id
                            }
                            "315497" -> {
                                fragment.subHotId = it.id

                            }
                            "317137" -> {
                                fragment.subCoolId = it.id

                            }
                        }
                    }

                    // The adapter gets the list before getDataList runs, so the first tab's subId
                    // is already set when data is fetched.
                    fragment.columnMPSubAdapter?.setNewInstance(fragment.columnSub)
                    fragment.getDataList()

                    fragment.columnMPSubAdapter?.setOnItemClickListener { adapter, view, position ->
                        if (fragment.mSubPosition == position) {
                            return@setOnItemClickListener
                        }
                        fragment.requireActivity().loadGG(callback = {

                        })

                        if (fragment.isPlaying())
                            fragment.pause()

                        fragment.mSubPosition = position


                        // For example, a click at position 2 sets subId to the third entry's id,
                        // and only that entry stays selected.
                        fragment.subId = fragment.columnSub?.get(position)!!.id

                        fragment.columnSub!!.forEach {
                            it.isSelected = it.id == fragment.subId
                        }
                        // from is reset to 0 before the refresh, so the reload for the new tab
                        // starts again.
                        fragment.from = 0
                        EQLLogUtils.d("subid click ${fragment.subId}")
                        fragment.toRefreshGetData()
                        fragment.columnMPSubAdapter?.notifyDataSetChanged()

                    }
                }


            } catch (e: Exception) {
                // Any failure in the request or in the list handling is passed to the fragment.
                fragment.toException(e)
            }
        }
    }
}
