/*
 * Shows ring audio in three categories and in a search view with saved history, previews items
 * through one MediaPlayer, and downloads or sets the chosen item as the default ring. A tab click,
 * refresh, load-more or retry first picks a fetch path from subId and status. It then checks the
 * network and switches the yc1/yc2/yc3/no-network views before calling getAccountInfoCallshow with
 * a callback object bound to this fragment. Paging (from, searchFrom), status, type and the
 * playing positions are shared by these handlers and the callbacks. initView must create the
 * player before play is used, and onDestroyView releases it.
 */
package com.yk.clear.faster.ui.ring

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callshow.download.CallShowFiles
import app.util.getAccountInfoCallshow
import app.util.loadGGVideo
import app.util.click
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.tbruyelle.rxpermissions2.RxPermissions
import com.umeng.analytics.MobclickAgent
import com.yk.clear.faster.R
import com.yk.clear.faster.ui.base.BaseCKSFragment
import com.yk.clear.faster.util.EQLLogUtils
import com.yk.clear.faster.util.EQLObjectUtils
import com.yk.clear.faster.util.MmkvUtil
import com.yk.clear.faster.util.RxUtils
import com.yk.clear.faster.util.StatusBarUtil
import com.yk.clear.faster.util.isInternetAvailable
import kotlinx.android.synthetic.main.cks_fragment_ring.*
import kotlinx.coroutines.Job
import java.io.IOException
import java.net.SocketTimeoutException
import java.util.Collections
import javax.net.ssl.SSLHandshakeException

/**
 * Implements the completion listener so play can register this fragment, and the hide and pause
 * handlers can call onCompletion directly to clear a row's playing flag.
 */
class CKSRingFragment : BaseCKSFragment(), MediaPlayer.OnCompletionListener {

    /**
     * Page index for the column list. Tab clicks and pull-to-refresh reset it to 0, and load-more
     * increments it.
     */
    internal var from: Int = 0
    /**
     * Selects which list onCompletion updates: 0 for columnList, 1 for searchList. toCancelSearch
     * only stops playback while it is 1.
     */
    internal var type: Int = 0
    /**
     * Records the view the last fetch came from so tv_try_again repeats it: "ring" reruns
     * toGetData(true), the four search values rerun toRefreshSearchData(true), and any other value
     * does nothing.
     */
    internal var status = "ring"
    /**
     * Page index for the search list. It is reset to 0 on refresh, on a new search word or when
     * the input is cleared, and incremented on load-more.
     */
    internal var searchFrom: Int = 0
    /**
     * Trimmed search word. It is set to "" when the input is emptied, and is replaced on each IME
     * search or history pick.
     */
    internal var searchContent: String? = null
    /**
     * Index of the playing item in columnList, with -1 meaning none. onCompletion uses it as a
     * list index when type is 0 and skips an index the list does not hold.
     */
    internal var mPosition = -1
    /**
     * Index of the playing row in searchList, read by onCompletion when type is 1.
     */
    internal var mSearchPosition = -1
    internal var mSubPosition = 0
    internal var columnList = mutableListOf<CKSColumnListBean.Data>()
    internal var columnSub: MutableList<CKSColumnSutBean.Data.Col>? = null
    internal var columnMPListAdapter: CKSColumnListAdapter? = null
    internal var columnMPSubAdapter: CKSColumnSubAdapter? = null
    internal var searchList = mutableListOf<CKSColumnListBean.Data>()
    internal var searchMPAdapter: CKSSearchAdapter? = null
    internal var searchMPHistoryAdapter: CKSSearchHistoryAdapter? = null
    private var mMediaPlayer: MediaPlayer? = null
    /**
     * Item acted on by download, set-ring and the saved path. Its fields are read with safe calls,
     * so an unset item passes nulls on to the helpers.
     */
    internal var mAudioBean: CKSColumnListBean.Data? = null
    /**
     * Category id for the list fetch. When it is empty, a click or refresh runs the full toGetData
     * (categories plus list); otherwise it runs only toRefreshGetData.
     */
    internal var subId: String? = null
    /**
     * One id per tab (hot, cool, new); each tab click copies its own id into subId.
     */
    internal var subHotId: String? = null
    internal var subCoolId: String? = null
    var subNewId: String? = null
    internal var searchHiUtils: CKSSearchHiUtils? = null
    internal var columnSubJob: Job? = null
    internal var dataListJob: Job? = null
    internal var searchListJob: Job? = null
    internal var rmssListJob: Job? = null

    override fun setLayoutResId(): Int = R.layout.cks_fragment_ring

    @SuppressLint("CheckResult")
    fun checkAndRequestPermission() {
        // request emits one result for both permissions, granted only when both are, so the download
        // runs once.
        RxPermissions(this)
            .request(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            .subscribe {
                if (it.granted) {
                    downloadVideo()
                } else {
                    // A denial shows the warning dialog instead, and nothing is downloaded.
                    CKSPermissionWarningDialog(activity!!).show()
                }
            }
    }

    private fun downloadVideo() {
        // Downloads the current item's audio; the listener holds this fragment to report progress
        // and results.
        CallShowFiles.download(mAudioBean?.audiourl, RingDownloadListener(this))
    }

    override fun initView() {
        // The player is created here because onDestroyView releases it and sets it to null.
        mMediaPlayer = MediaPlayer()
        // Horizontal row of sub-categories, with vertical lists below for the rings and the search
        // results.
        rcv_sub_ring.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        columnMPSubAdapter = CKSColumnSubAdapter()
        rcv_sub_ring.adapter = columnMPSubAdapter
        rcv_video_ring.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        columnMPListAdapter = CKSColumnListAdapter()
        rcv_video_ring.adapter = columnMPListAdapter
        re_ring_sslb.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        searchMPAdapter = CKSSearchAdapter()
        re_ring_sslb.adapter = searchMPAdapter
        // The three tab handlers differ only in the id they copy and the tab they highlight. Each
        // one resets paging to page 0, stops any preview and fetches the list again.
        RxUtils.doubleClick(tv_new_ring, object : RxUtils.OnEvent {
            override fun onEventClick() {
                from = 0
                status = "ring"
                if (isPlaying()) {
                    pause()
                }
                subId = subNewId
                // The chosen tab gets the highlight colour and the other two turn white.
                tv_new_ring.setTextColor(resources.getColor(R.color.cks_txt_hot))
                tv_hot_ring.setTextColor(resources.getColor(R.color.white))
                tv_cool_ring.setTextColor(resources.getColor(R.color.white))
                if (EQLObjectUtils.isEmpty(subId)) {
                    toGetData()
                } else {
                    toRefreshGetData()
                }
                // Rebinds the current columnSub so the sub-category row redraws after the tab
                // switch.
                columnMPSubAdapter?.setList(columnSub)
                columnMPSubAdapter?.notifyDataSetChanged()
            }
        })
        RxUtils.doubleClick(tv_hot_ring, object : RxUtils.OnEvent {
            override fun onEventClick() {
                from = 0
                status = "ring"
                if (isPlaying()) {
                    pause()
                }
                subId = subHotId
                tv_new_ring.setTextColor(resources.getColor(R.color.white))
                tv_hot_ring.setTextColor(resources.getColor(R.color.cks_txt_hot))
                tv_cool_ring.setTextColor(resources.getColor(R.color.white))
                if (EQLObjectUtils.isEmpty(subId)) {
                    toGetData()
                } else {
                    toRefreshGetData()
                }
                columnMPSubAdapter?.setList(columnSub)
                columnMPSubAdapter?.notifyDataSetChanged()
            }
        })
        RxUtils.doubleClick(tv_cool_ring, object : RxUtils.OnEvent {
            override fun onEventClick() {
                from = 0
                status = "ring"
                if (isPlaying()) {
                    pause()
                }
                subId = subCoolId
                tv_new_ring.setTextColor(resources.getColor(R.color.white))
                tv_hot_ring.setTextColor(resources.getColor(R.color.white))
                tv_cool_ring.setTextColor(resources.getColor(R.color.cks_txt_hot))
                if (EQLObjectUtils.isEmpty(subId)) {
                    toGetData()
                } else {
                    toRefreshGetData()
                }
                columnMPSubAdapter?.setList(columnSub)
                columnMPSubAdapter?.notifyDataSetChanged()
            }
        })
        // Retry passes true so an offline check also shows the network toast, which plain
        // refreshes do not.
        RxUtils.doubleClick(
            tv_try_again,
            object : RxUtils.OnEvent {
                override fun onEventClick() {
                    when (status) {
                        "ring" -> toGetData(true)
                        "search", "history", "editText", "flow" -> toRefreshSearchData(true)
                    }
                }
            })
        // In the ring list, load-more keeps the preview playing and asks for the next page.
        // Refresh pauses it and starts again from page 0.
        refreshLayout?.run {
            this.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    // loadGGVideo is called with an empty callback, so the fetch below does not
                    // wait for it.
                    requireActivity().loadGGVideo {}
                    from++
                    status = "ring"
                    if (EQLObjectUtils.isEmpty(subId)) {
                        toGetData()
                    } else {
                        toRefreshGetData()
                    }
                }

                override fun onRefresh(refreshLayout: RefreshLayout) {
                    requireActivity().loadGGVideo {}
                    from = 0
                    status = "ring"
                    if (isPlaying()) {
                        pause()
                    }
                    if (EQLObjectUtils.isEmpty(subId)) {
                        toGetData()
                    } else {
                        toRefreshGetData()
                    }
                }
            })
        }
        // Search-list paging works the same way but always goes through toRefreshSearchData, using
        // searchFrom as the page.
        refreshLayout2?.run {
            this.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    searchFrom++
                    status = "search"
                    toRefreshSearchData()
                }

                override fun onRefresh(refreshLayout: RefreshLayout) {
                    searchFrom = 0
                    status = "search"
                    if (isPlaying()) {
                        pause()
                    }
                    toRefreshSearchData()
                }
            })
        }
        // Returns from the search UI to the ring list and sets type to 0 for onCompletion.
        RxUtils.doubleClick(
            rr_ring,
            object : RxUtils.OnEvent {
                override fun onEventClick() {
                    type = 0
                    rl_ring_t.visibility = View.VISIBLE
                    yc1.visibility = View.VISIBLE
                    yc2.visibility = View.GONE
                    yc3.visibility = View.GONE
                    refreshLayout2?.visibility = View.GONE
                    ll_no_network.visibility = View.GONE
                    // Clearing the input fires the text watcher, which resets searchFrom and
                    // searchContent.
                    ring_r.setText("")
                }
            }
        )
        RxUtils.doubleClick(
            tv_cancel,
            object : RxUtils.OnEvent {
                override fun onEventClick() {
                    MobclickAgent.onEvent(activity, "qx")
                    status = "ring"
                    toCancelSearch()
                }
            })
        // The remaining click handlers are separate listener objects that hold this fragment.
        RxUtils.doubleClick(ll_ring_search, RingFragmentEventListener(this))
        RxUtils.doubleClick(ll_daily_ring, DailyRingClickListener(this))
        RxUtils.doubleClick(ll_hot_ring, HotRingClickListener(this))
        RxUtils.doubleClick(ll_cool_ring, CoolRingClickListener(this))
        // Adds status-bar padding to both the ring header and the search header.
        StatusBarUtil.setPaddingSmart(requireActivity(), rl_ring)
        StatusBarUtil.setPaddingSmart(requireActivity(), rl_ring_t)
//    search init
        searchHiUtils = CKSSearchHiUtils()
        searchMPHistoryAdapter = CKSSearchHistoryAdapter()
        // Deleting an entry reloads the history and hides the history block once nothing is left.
        // Otherwise it shows the remaining entries in reversed order, as at start-up.
        searchMPHistoryAdapter?.setDeleteListener(object : CKSSearchHistoryAdapter.Linstener {
            override fun onClick(name: String) {
                EQLLogUtils.e("delete name $name")
                val deleteHistoryList = searchHiUtils!!.deleteHistoryList(name)
                if (deleteHistoryList.size <= 0) {
                    ll_no_search_history.visibility = View.GONE
                } else {
                    ll_no_search_history.visibility = View.VISIBLE
                    Collections.reverse(deleteHistoryList)
                    searchMPHistoryAdapter?.setNewInstance(deleteHistoryList)
                    searchMPHistoryAdapter?.notifyDataSetChanged()
                }
            }
        })
        try {
            re_ring_ssls.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
            // The history block is hidden when the stored list is empty. The list is reversed in
            // place before it is shown, so index 0 is the last stored entry.
            val historyList = searchHiUtils!!.historyList
            if (historyList.size <= 0) {
                ll_no_search_history.visibility = View.GONE
            } else {
                ll_no_search_history.visibility = View.VISIBLE
            }
            re_ring_ssls.adapter = searchMPHistoryAdapter
            Collections.reverse(historyList)
            searchMPHistoryAdapter?.setNewInstance(historyList)
            // The click handler reads the history again and reverses it the same way, so position
            // points at the entry the user sees.
            searchMPHistoryAdapter?.setOnItemClickListener { adapter, view, position ->
                val historyList = searchHiUtils!!.historyList
                Collections.reverse(historyList)
                ssls(historyList[position])
            }
        } catch (e: Exception) {
        }
        // clear history
        ll_ring_qkls.click {
            searchHiUtils!!.clearHistory()
            val historyList = searchHiUtils!!.historyList
            if (historyList.size <= 0) {
                ll_no_search_history.visibility = View.GONE
            } else {
                ll_no_search_history.visibility = View.VISIBLE
                searchMPHistoryAdapter?.setNewInstance(historyList)
                searchMPHistoryAdapter?.notifyDataSetChanged()
            }
        }

        ring_r.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {}
            // Only the empty state matters here; typing text starts no search until the IME search
            // action.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (ring_r.text.isEmpty()) {
                    // input cleared: the next search starts from the beginning
                    searchFrom = 0
                    searchContent = ""
                }
            }

        })
        ring_r.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            // Only the IME search action is handled. Empty input shows the toast and returns
            // false, so the action is not consumed.
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (ring_r.text.isNotEmpty()) {
                        toHideSoft()
                        // The word is trimmed, and paging restarts at 0 for a new word.
                        searchContent = ring_r.text.toString().trim()
                        searchFrom = 0
                        ring_r.setSelection(ring_r.text.length)
                        // Input made only of spaces trims to "", so nothing is stored or searched,
                        // but true is still returned below.
                        if (!TextUtils.isEmpty(searchContent)) {
                            searchHiUtils!!.insertHistory(searchContent!!)
                            val historyList = searchHiUtils!!.historyList
                            if (historyList.size <= 0) {
                                ll_no_search_history.visibility = View.GONE
                            } else {
                                ll_no_search_history.visibility = View.VISIBLE
                                // History is shown newest first here too, and the adapter is
                                // reattached to the history list.
                                historyList.reverse()
                                searchMPHistoryAdapter?.setNewInstance(historyList)
                                searchMPHistoryAdapter?.notifyDataSetChanged()
                                re_ring_ssls.adapter = searchMPHistoryAdapter
                            }
                            // Setting status to "editText" lets retry rerun this search.
                            status = "editText"
                            if (isPlaying()) {
                                pause()
                            }
                            toRefreshSearchData()
                        }
                        return true
                    } else {
                        Toast.makeText(activity!!, "搜索内容不能为空！", Toast.LENGTH_SHORT).show()
                    }
                }
                return false
            }
        })
    }

    /**
     * Runs a search for a history entry. It fills the input with the word (non-empty text leaves
     * the watcher's reset idle), records the word again, and redraws the history reversed before
     * fetching page 0.
     */
    private fun ssls(s: String) {
        ring_r.text = Editable.Factory.getInstance().newEditable(s)
        searchContent = s
        searchFrom = 0
        searchHiUtils!!.insertHistory(s)
        var historyList = searchHiUtils!!.historyList
        Collections.reverse(historyList)
        searchMPHistoryAdapter?.setNewInstance(historyList)
        searchMPHistoryAdapter?.notifyDataSetChanged()
        status = "history"
        if (isPlaying()) {
            pause()
        }
        toRefreshSearchData()
    }

    /**
     * Search fetch with a network check. Online, it shows the search container and results list,
     * hides wss, and requests searchFrom's page. Offline, it shows only the no-network view, and
     * shows the toast only when the argument is true.
     */
    internal fun toRefreshSearchData(boolean: Boolean? = false) {
        if (isInternetAvailable()){
            yc1.visibility = View.GONE
            yc2.visibility = View.VISIBLE
            yc3.visibility = View.GONE
            refreshLayout2?.visibility = View.VISIBLE
            re_ring_sslb.visibility = View.VISIBLE
            wss.visibility = View.GONE
            ll_no_network.visibility = View.GONE
            getSearchList()
        }else{
            yc1.visibility = View.GONE
            yc2.visibility = View.GONE
            yc3.visibility = View.GONE
            refreshLayout2?.visibility = View.GONE
            ll_no_network.visibility = View.VISIBLE
            if (boolean!!){
                Toast.makeText(activity, "请检查网络是否连接!", Toast.LENGTH_SHORT).show()
            }
        }

    }

    /**
     * Hides the soft keyboard using the window token of the activity's decor view.
     */
    fun toHideSoft() {
        /**隐藏软键盘**/
        val view: View = requireActivity().window.peekDecorView()
        val inputmanger: InputMethodManager =
            requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputmanger.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Leaves search. It shows the ring list, or the no-network view when offline, empties the
     * input (which resets search paging), and hides the keyboard.
     */
    private fun toCancelSearch() {
        if (isInternetAvailable()) {
            yc1.visibility = View.VISIBLE
            yc2.visibility = View.GONE
            yc3.visibility = View.GONE
            refreshLayout2?.visibility = View.GONE
            ll_no_network.visibility = View.GONE
        } else {
            yc1.visibility = View.GONE
            yc2.visibility = View.GONE
            yc3.visibility = View.GONE
            refreshLayout2?.visibility = View.GONE
            ll_no_network.visibility = View.VISIBLE
        }
        ring_r.setText("")
        toHideSoft()
        // A search preview is stopped and every search row unflagged only while type is 1; a
        // ring-list preview keeps playing.
        if (type == 1 && isPlaying()) {
            pause()
            searchList.forEachIndexed { index, e ->
                e.isPlaying = false
            }
            searchMPAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Re-fetches only the ring list for the current subId and page, leaving the categories as they
     * are.
     */
    internal fun toRefreshGetData(boolean: Boolean? = false) {
        if (isInternetAvailable()){
            yc1.visibility = View.VISIBLE
            yc2.visibility = View.GONE
            yc3.visibility = View.GONE
            refreshLayout2?.visibility = View.GONE
            ll_no_network.visibility = View.GONE
            getDataList()
        }else{
            yc1.visibility = View.GONE
            yc2.visibility = View.GONE
            yc3.visibility = View.GONE
            refreshLayout2?.visibility = View.GONE
            ll_no_network.visibility = View.VISIBLE
            if (boolean!!){
                Toast.makeText(activity, "请检查网络是否连接!", Toast.LENGTH_SHORT).show()
            }
        }

    }

    /**
     * Full load: requests the sub-category columns and the rmss list, with the same network and
     * toast rule as the other fetches.
     */
    private fun toGetData(boolean: Boolean? = false) {
        if (isInternetAvailable()){
            yc1.visibility = View.VISIBLE
            yc2.visibility = View.GONE
            yc3.visibility = View.GONE
            refreshLayout2?.visibility = View.GONE
            ll_no_network.visibility = View.GONE
            getData()
            getRmssList()
        }else{
            yc1.visibility = View.GONE
            yc2.visibility = View.GONE
            yc3.visibility = View.GONE
            refreshLayout2?.visibility = View.GONE
            ll_no_network.visibility = View.VISIBLE
            if (boolean!!){
                Toast.makeText(activity, "请检查网络是否连接!", Toast.LENGTH_SHORT).show()
            }
        }

    }

    /**
     * Each request passes a callback object bound to this fragment; the results arrive through
     * that callback.
     */
    private fun getSearchList() {
        getAccountInfoCallshow(SearchListCallback(this))
    }

    private fun getData() {
        getAccountInfoCallshow(ColumnSubCallback(this))
    }

    fun getDataList() {
        getAccountInfoCallshow(DataListCallback(this))
    }

    private fun getRmssList() {
        getAccountInfoCallshow(RmssListCallback(this))
    }

    /**
     * MediaPlayer.pause is illegal while the player is still preparing, so pause resets the player
     * then, which drops the start onPrepared would make.
     */
    fun pause() {
        if (isPreparing()) {
            mMediaPlayer?.reset()
            isPreparing = false
            return
        }
        if (!isPlaying()) return
        mMediaPlayer?.pause()
    }

    fun isPlaying(): Boolean {
        return mMediaPlayer?.isPlaying ?: false
    }

    /**
     * True from prepareAsync in play until the prepared listener runs or pause resets the player.
     */
    private var isPreparing = false

    private fun isPreparing(): Boolean {
        return mMediaPlayer != null && isPreparing
    }

    /**
     * Starts playback as soon as the asynchronous prepare completes and clears the preparing flag.
     */
    private val mPreparedListener = MediaPlayer.OnPreparedListener {
        isPreparing = false
        mMediaPlayer?.start()
    }

    /**
     * Starts a preview from url. reset returns the player to the idle state that setDataSource
     * requires, and prepareAsync lets the prepared listener start playback later. If setDataSource
     * throws IOException, prepareAsync is skipped and isPreparing keeps its earlier value. After
     * onDestroyView the player is null, so every call here is skipped.
     */
    fun play(url: String) {
        try {
            mMediaPlayer?.reset()
            mMediaPlayer?.setDataSource(url)
            mMediaPlayer?.prepareAsync()
            isPreparing = true
            mMediaPlayer?.setOnPreparedListener(mPreparedListener)
            mMediaPlayer?.setOnCompletionListener(this)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    override fun initData() {
        // First load when the fragment's data is initialised: categories plus list.
        toGetData()
    }

    fun toException(e: Exception) {
        // Only timeout and SSL handshake failures switch to the no-network view. Other exceptions
        // leave the layout unchanged, and so does any failure once the view is gone.
        if ((e is SocketTimeoutException || e is SSLHandshakeException) && view != null) {
            yc1.visibility = View.GONE
            yc2.visibility = View.GONE
            yc3.visibility = View.GONE
            refreshLayout2?.visibility = View.GONE
            ll_no_network.visibility = View.VISIBLE
        }
    }

    /**
     * Request code shared by the write-settings screen launch and onActivityResult.
     */
    private val REQUEST_CODE_GENERAL_SET_RING: Int = 105

    /**
     * On API 23 and above, setting a ring needs permission to write system settings. With it, the
     * ring is set at once; without it, the system permission page opens. Below API 23 this method
     * does nothing.
     */
    private fun toRequestRing() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(requireActivity())) {
                toSetRing()
            } else {
                var intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                intent.data = Uri.parse("package:" + requireActivity().packageName)
                // The outcome is handled in onActivityResult, which reads canWrite again rather
                // than the result code.
                startActivityForResult(intent, REQUEST_CODE_GENERAL_SET_RING)
            }
        }
    }

    /**
     * Sets the current item as the default ring and shows the success dialog when the helper
     * reports success.
     */
    private fun toSetRing() {
        CKSRingSetUtil.setDefaultRing(activity, mAudioBean?.audiourl, mAudioBean?.title, mAudioBean?.singer, object : CKSRingSetUtil.Listener {
            override fun onSuccess() {
                toSetSuccessDialog()
            }
        })
    }

    /**
     * Shows the settings dialog in mode 1 with a confirm listener that does nothing.
     */
    private fun toShowPermissionFail() {
        val dialog = CKSSetTingShowDialog(activity!!, 1)
        dialog.setSureListener(
            object : CKSSetTingShowDialog.Linstener {
                override fun onClick() {
                }
            })
        dialog.show()
    }

    private fun toSetSuccessDialog() {
        val dialog = CKSSetTingShowDialog(activity!!)
        dialog.setSureListener(
            object : CKSSetTingShowDialog.Linstener {
                override fun onClick() {
                    // The downloaded file path is stored under "CallShowRing" only when the user
                    // confirms the success dialog.
                    MmkvUtil.set("CallShowRing", CallShowFiles.getFilePath(mAudioBean?.audiourl))
                }
            })
        dialog.show()
    }

    fun toRing() {
        // The permission check and ring setting run only inside the loadGGVideo callback.
        requireActivity().loadGGVideo {
            toRequestRing()
        }
    }

    /**
     * Clears the playing flag of the item in whichever list type selects, so its row stops showing
     * as playing. No row is changed when the position is -1 (返回 sets type 0 while a search row
     * plays) or past the end of a list replaced since.
     */
    override fun onCompletion(mp: MediaPlayer?) {
        EQLLogUtils.e("MediaPlayer onCompletion")
        // Example: when type is 0 and mPosition is 3, only columnList[3] loses its flag; if the
        // list now has 2 items, getOrNull returns null and no row changes.
        when (type) {
            0 -> {
                columnList.getOrNull(mPosition)?.isPlaying = false
                columnMPListAdapter?.notifyDataSetChanged()
            }
            1 -> {
                searchList.getOrNull(mSearchPosition)?.isPlaying = false
                searchMPAdapter?.notifyDataSetChanged()
            }
        }
    }

    override fun onDestroyView() {
        // The player is released here, as initView makes a new one for the next view.
        if (isPlaying()) {
            pause()
        }
        mMediaPlayer?.release()
        mMediaPlayer = null
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        EQLLogUtils.e("ringFragment onHiddenChanged $hidden")
        if (hidden) {
            // Pausing does not fire the completion listener, so onCompletion is called directly to
            // clear the row's playing flag. Hiding the fragment also leaves search.
            if (isPlaying() || isPreparing()) {
                pause()
                onCompletion(mMediaPlayer)
            }
            toCancelSearch()
        }
    }

    override fun onPause() {
        super.onPause()
        EQLLogUtils.e("ringFragment onPause")
        // The same stop as on hide: a preparing player is reset and a playing one paused, then the
        // row flag is cleared. Search mode is kept.
        if (isPlaying() || isPreparing()) {
            pause()
            onCompletion(mMediaPlayer)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only the write-settings request is handled. If permission is still missing, the failure
        // dialog is shown instead of setting the ring.
        if (requestCode == REQUEST_CODE_GENERAL_SET_RING) {
            if (Settings.System.canWrite(requireActivity())) {
                toSetRing()
            } else {
                toShowPermissionFail()
            }
        }
    }
}
