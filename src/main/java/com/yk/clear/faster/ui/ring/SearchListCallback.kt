/*
 * Fetches one search page in a coroutine on the main dispatcher and applies it to the fragment's
 * refresh layout, empty-state text, list and adapter. The request is built from the keyword, the
 * fragment's searchContent and its searchFrom offset. searchFrom also decides whether the page
 * replaces or extends searchList and which indicator is finished. After each page the adapter's
 * item and button listeners are set again, and an item tap toggles playback through the fragment's
 * play and pause. Any exception in the block stops the indicator and is handed to toException.
 */
package com.yk.clear.faster.ui.ring

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.loadGG
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.yk.clear.faster.R
import com.yk.clear.faster.api.CKSRetrofitClient
import com.yk.clear.faster.ui.wb.WebCKSHelper
import com.yk.clear.faster.util.EQLLogUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.UUID

/**
 * Loads one page of search results for keyword into the fragment's search list. The job is kept in
 * searchListJob.
 */
class SearchListCallback(private val fragment: CKSRingFragment) : Function1<String, Unit> {

    override fun invoke(keyword: String) {
        // Runs on the main dispatcher, so the views are touched directly after the suspending
        // request returns. requireView throws if the view is gone, and that ends in the catch
        // block.
        fragment.searchListJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                fragment.requireView().findViewById<RecyclerView>(R.id.re_ring_sslb).layoutManager =
                    LinearLayoutManager(fragment.requireContext(), LinearLayoutManager.VERTICAL, false)
                val map = HashMap<String, Any?>()
                map["a"] = keyword
                // Throws if searchContent is null, and the catch block then handles it like a
                // failed request.
                map["w"] = fragment.searchContent!!
                map["px"] = fragment.searchFrom // 页码，即从多少开始 ，分页使用
                map["ps"] = 20
                // A fresh random value is made for each request, with the dashes removed, so 36
                // characters become 32.
                val tc = UUID.randomUUID().toString()
                val sTc = tc.replace("-","")
                map["tc"] = sTc

                val apiService = CKSRetrofitClient(4).service
                val searchLbList = apiService.getSearchLbList(map)
                // Offset 0 is a fresh search driven by refresh. Any other offset is a load-more,
                // so the matching indicator is finished.
                if(fragment.searchFrom==0){
                    fragment.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout2)?.finishRefresh()
                }else{
                    fragment.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout2)?.finishLoadMore()
                }
                // An empty first page hides the list and shows the not-found text with the search
                // content. searchList itself is left as it was.
                if (fragment.searchFrom==0 && searchLbList.data==null) {
                    fragment.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout2)?.visibility = View.VISIBLE
                    fragment.requireView().findViewById<RecyclerView>(R.id.re_ring_sslb).visibility = View.GONE
                    fragment.requireView().findViewById<TextView>(R.id.wss).visibility = View.VISIBLE
                    fragment.requireView().findViewById<TextView>(R.id.wss).text = "未搜索到"+fragment.searchContent+ "铃声"
                    return@launch
                }
                EQLLogUtils.e("get search list ${searchLbList.data?.size}")
                // Fewer than 20 results, or none on a later page, marks the last page and disables
                // load-more. A full page keeps load-more on even if nothing follows.
                if ((searchLbList.data?.size ?: 0) < 20) {
                    fragment.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout2)?.setEnableLoadMore(false)
                } else {
                    fragment.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout2)?.setEnableLoadMore(true)
                }
                if(fragment.searchFrom==0){
                    // On the first page data is non-null here because of the early return above,
                    // and it replaces searchList and resets the adapter. A later page is appended,
                    // with null treated as no rows.
                    fragment.searchList = searchLbList.data as MutableList<CKSColumnListBean.Data>
                    fragment.searchMPAdapter?.setNewInstance(fragment.searchList)
                }else{
                    fragment.searchList.addAll(searchLbList.data.orEmpty())
                    fragment.searchMPAdapter?.setList(fragment.searchList)
                }

                // Both listeners are set again on every page load, replacing the ones from the
                // previous page.
                fragment.searchMPAdapter!!.setOnItemClickListener(object :
                    OnItemClickListener {

                    override fun onItemClick(
                        adapter: BaseQuickAdapter<*, *>,
                        view: View,
                        position: Int
                    ) {
                        fragment.requireActivity().loadGG {
                            // Tapping the item already playing pauses it and clears every flag.
                            // Any other tap plays that item, marks only the rows with its id and
                            // clears the column list's flags, so only one list shows a playing row
                            // at a time.
                            if (fragment.isPlaying() && fragment.mSearchPosition == position) {
                                fragment.pause()
                                for (data in fragment.searchList) {
                                    data.isPlaying = false
                                }
                                fragment.searchMPAdapter?.notifyDataSetChanged()
                            } else {
                                fragment.type=1
                                fragment.play(fragment.searchList[position].audiourl)
                                for (data in fragment.searchList) {
                                    data.isPlaying = data.id == fragment.searchList[position].id
                                }
                                fragment.searchMPAdapter?.notifyDataSetChanged()
                                for (data in fragment.columnList) {
                                    data.isPlaying=false
                                }
                                fragment.columnMPListAdapter?.notifyDataSetChanged()
                            }
                            // Recorded in both branches. After a pause isPlaying is false, so the
                            // next tap on the same row plays it again.
                            fragment.mSearchPosition = position
                        }
                    }
                })
                fragment.searchMPAdapter!!.setSetListener(object :
                    CKSSearchAdapter.Linstener {


                    override fun onClick(bean: CKSColumnListBean.Data) {
                        // The bean is stored before the permission check starts.
                        fragment.mAudioBean=bean
                        fragment.checkAndRequestPermission()
                    }

                    override fun onSzcl(id: String) {
                        fragment.requireActivity().loadGG {
                            // Opens only inside the loadGG callback. The item id goes in as the
                            // wno parameter.
                            WebCKSHelper.showWeb(
                                fragment.requireActivity(),
                                "https://iring.diyring.cc/friend/YOUR_FRIEND_ID?wno=$id","szcl"
                            )
                        }
                    }
                })
            }catch (e: Exception) {
                // Repeats the indicator stop so a failed request does not leave it spinning. The
                // error then goes to toException. The view is gone if the user left the screen.
                if(fragment.searchFrom==0){
                    // Uses view rather than requireView, since a missing view may be the cause of
                    // the exception.
                    fragment.view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout2)?.finishRefresh()
                }else{
                    fragment.view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout2)?.finishLoadMore()
                }
                fragment.toException(e) }
        }
    }
}
