/*
 * Runs a paged request for a list of column items and puts the result into the fragment's list
 * adapter. Each call launches a main-thread coroutine that reads the fragment's shared paging
 * state (subId, from, columnList, columnMPListAdapter) to build the request. It ends the
 * refreshLayout refresh or load-more to match the page being loaded. It then replaces or extends
 * columnList and re-attaches the item click and listener callbacks on every successful page. The
 * fragment's view must exist and subId must be non-null when the request runs.
 */
package com.yk.clear.faster.ui.ring

import android.view.View
import app.util.loadGG
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.yk.clear.faster.R
import com.yk.clear.faster.api.CKSRetrofitClient
import com.yk.clear.faster.ui.wb.WebCKSHelper
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Runs one page request for the string it is given. The Job is kept in dataListJob on the fragment,
 * and the work runs on the main dispatcher.
 */
internal class DataListCallback(private val fragment: CKSRingFragment) : (String) -> Unit{
    override fun invoke(it: String) {
        // Assigning the new Job only replaces the stored reference, and an earlier running job is
        // not cancelled here.
        fragment.dataListJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val map = HashMap<String, Any>().apply {
                    this["a"] = it
                    // A null subId throws here, and the catch block routes it to toException.
                    this["id"] = fragment.subId!!
                    // px is the paging offset taken from fragment.from, and ps is the page size of
                    // 20 that the size check below relies on.
                    this["px"] = fragment.from
                    this["ps"] = 20
                    // A fresh 32-character hex token is built for each request by stripping the
                    // hyphens from a random UUID.
                    this["tc"] = UUID.randomUUID().toString().replace("-", "")
                }
                val data = CKSRetrofitClient(4).service.getColumnList(map)
                // An offset of 0 means a first page or pull-to-refresh, so the refresh indicator
                // is closed; any other offset closes load-more.
                if (fragment.from == 0) {
                    fragment.requireView().findViewById<SmartRefreshLayout?>(R.id.refreshLayout)?.finishRefresh()
                } else {
                    fragment.requireView().findViewById<SmartRefreshLayout?>(R.id.refreshLayout)?.finishLoadMore()
                }
                data.data?.let {
                    // A short page means there is nothing more to load; 13 items disable
                    // load-more, while exactly 20 keep it enabled even if the next page comes back
                    // empty.
                    if (it.size < 20) {
                        fragment.requireView().findViewById<SmartRefreshLayout?>(R.id.refreshLayout)?.setEnableLoadMore(
                            false
                        )
                    } else {
                        fragment.requireView().findViewById<SmartRefreshLayout?>(R.id.refreshLayout)?.setEnableLoadMore(
                            true
                        )
                    }
                    if (fragment.from == 0) {
                        // On a first page the returned list itself becomes columnList and is
                        // reversed in place.
                        fragment.columnList= it as MutableList<CKSColumnListBean.Data>
                        
                        fragment.columnList.reverse()
                        
                        fragment.columnMPListAdapter?.setNewInstance(fragment.columnList)

                    } else {

                        // The new page is appended and then the whole list is reversed; pages
                        // [1,2] then [3,4] give [2,1], then [2,1,3,4], then [4,3,1,2].
                        fragment.columnList.addAll(it)
                        
                        fragment.columnList.reverse()
                        
                        fragment.columnMPListAdapter?.setList(fragment.columnList)
                    }
                    // Both listeners are set again after every successful page, each time
                    // replacing the previous ones.
                    fragment.columnMPListAdapter!!.setOnItemClickListener(
                        object : OnItemClickListener {
                            override fun onItemClick(
                                adapter: BaseQuickAdapter<*, *>,
                                view: View,
                                position: Int
                            ) {
                                // The tapped position is handed to ColumnPlayToggle through loadGG
                                // on the activity.
                                fragment.requireActivity().loadGG(ColumnPlayToggle(fragment, position))
                            }
                        })
                    fragment.columnMPListAdapter!!.setSetListener(object :
                        CKSColumnListAdapter.Linstener {
                        override fun onClick(bean: CKSColumnListBean.Data) {
                            // The bean is stored on the fragment before checkAndRequestPermission
                            // runs.
                            fragment.mAudioBean=bean
                            fragment.checkAndRequestPermission()
                        }

                        override fun onSzcl(id: String) {
                            // The item id is passed as the wno query parameter of the page opened
                            // by showWeb.
                            WebCKSHelper.showWeb(
                                fragment.requireActivity(),
                                "https://iring.diyring.cc/friend/YOUR_PARTNER_ID?wno=$id",
                                "szcl"
                            )
                        }

                    })
                }

            } catch (e: Exception) {
                // Any failure ends the refresh or load-more on refreshLayout, then passes the
                // exception to toException. The view is gone if the user left the screen meanwhile.
                if (fragment.from == 0) {
                    fragment.view?.findViewById<SmartRefreshLayout?>(
                        R.id.refreshLayout
                    )?.finishRefresh()
                } else {
                    fragment.view?.findViewById<SmartRefreshLayout?>(
                        R.id.refreshLayout
                    )?.finishLoadMore()
                }
                fragment.toException(e)
            }

        }
    }

}
