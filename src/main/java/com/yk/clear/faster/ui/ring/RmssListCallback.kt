/*
 * Loads a list of search suggestion strings for a keyword on a main-thread coroutine and shows
 * each one as an inflated item. Tapping an item starts a new search for that string. The tap
 * stores the term in the search field and history, resets the search paging and pauses playback if
 * it is running. It calls toRefreshSearchData only after that state is set.
 */
package com.yk.clear.faster.ui.ring

import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.click
import com.yk.clear.faster.R
import com.yk.clear.faster.api.CKSRetrofitClient
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Fills the fl_jishenyiqu flow layout with one clickable item per returned string. The Job is
 * stored in rmssListJob.
 */
internal class RmssListCallback(private val fragment: CKSRingFragment) : (String) -> Unit{
    override fun invoke(it: String) {
        // Only the stored reference is replaced, and a previous job is not cancelled.
        fragment.rmssListJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val map = HashMap<String, Any>().apply {
                    this["a"] = it
                    this["tc"] = UUID.randomUUID().toString().replace("-", "")
                }
                val data = CKSRetrofitClient(4).service.getRmSearchList(map)
                // The old items are cleared first so repeated calls don't stack up. A null
                // data.data then fails on the next line after the layout is already empty.
                fragment.requireView().findViewById<CKSFlowLayout>(R.id.fl_jishenyiqu).removeAllViews()
                for (i in 0 until data.data!!.size ) {
                    val view =
                        LayoutInflater.from(fragment.requireActivity()).inflate(
                            R.layout.item_search_flow, null,
                            false
                        )
                    val tvValue = view.findViewById<TextView>(R.id.tvValue)
                    tvValue.text = data.data!![i]
                    fragment.requireView().findViewById<CKSFlowLayout>(R.id.fl_jishenyiqu).addView(view)
                    // Each handler captures its own index i and reads data.data again when tapped.
                    tvValue.click {
                        fragment.toHideSoft()
                        fragment.searchContent = data.data!![i]
                        // Setting searchFrom to 0 restarts the search results at the first page
                        // for the new term.
                        fragment.searchFrom = 0
                        fragment.requireView().findViewById<EditText>(R.id.ring_r)
                            .setText(
                                Editable.Factory.getInstance()
                                    .newEditable(data.data!![i])
                            )
                        // The term is inserted before historyList is read, so the list below
                        // already contains it.
                        fragment.searchHiUtils!!.insertHistory(data.data!![i])
                        fragment.searchHiUtils!!.historyList.let {
                            // An empty history hides ll_no_search_history, and a non-empty one
                            // shows it.
                            if (it.size<=0)
                            {
                                fragment.requireView().findViewById<LinearLayout>(R.id.ll_no_search_history).visibility=View.GONE
                            }else{
                                fragment.requireView().findViewById<LinearLayout>(R.id.ll_no_search_history).visibility=View.VISIBLE
                                // The list obtained from historyList is reversed in place before
                                // it is given to the adapter.
                                it.reverse()
                                fragment.searchMPHistoryAdapter?.setNewInstance(it)
                                fragment.searchMPHistoryAdapter?.notifyDataSetChanged()
                                fragment.requireView().findViewById<RecyclerView>(R.id.re_ring_ssls)
                                    .setAdapter(fragment.searchMPHistoryAdapter)
                            }
                        }
                        // The status is set to "flow" before toRefreshSearchData runs.
                        fragment.status="flow"
                        if (fragment.isPlaying()) {
                            fragment.pause()
                        }
                        // This runs last, after searchContent, searchFrom and status are set for
                        // the new term.
                        fragment.toRefreshSearchData()

                    }
                }
            } catch (e: Exception) {

                fragment.toException(e)
            }

        }

    }
}
