/*
 * Shows one category of ringtones as a list loaded 20 items per page, plays a preview of a tapped
 * item and sets a chosen item as the default ringtone. initData calls toGetData, which checks
 * connectivity and then either fetches the column tabs first (getData, which selects the first tab
 * and calls getDataList) or goes straight to getDataList with the id from the intent.
 * Pull-to-refresh, load-more and tab taps all change the shared from and subId fields before
 * calling toRefreshGetData. Setting a ring runs in a fixed order: storage permission, download,
 * write-settings permission, CKSRingSetUtil, then a confirmation dialog, with mAudioBean carrying
 * the chosen item through every step. onPause and onDestroy stop the single MediaPlayer and clear
 * the playing flag.
 */
package com.yk.clear.faster.ui.ring

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.yk.clear.faster.R
import com.yk.clear.faster.api.CKSRetrofitClient
import com.yk.clear.faster.ui.base.BaseCKSActivity
import com.yk.clear.faster.ui.wb.WebCKSHelper
import com.yk.clear.faster.util.EQLThreadUtils
import com.yk.clear.faster.util.MmkvUtil
import com.yk.clear.faster.util.RxUtils
import com.yk.clear.faster.util.StatusBarUtil
import com.yk.clear.faster.util.isInternetAvailable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.callshow.download.CallShowFiles
import app.callshow.download.DownloadListener
import app.callshow.download.DownloadTask
import app.util.getAccountInfoCallshow
import app.util.loadGG
import com.tbruyelle.rxpermissions2.RxPermissions
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import java.io.IOException
import java.net.SocketTimeoutException
import java.util.UUID
import javax.net.ssl.SSLHandshakeException

class CKSClassifyRingActivity : BaseCKSActivity(), MediaPlayer.OnCompletionListener {

    /**
     * Column id sent as "id" in getDataList; read from the "subid" extra, then replaced by the
     * first fetched column and by each tab tap in category mode.
     */
    private var subId: String? = null
    private var name: String? = ""
    private var ringListAdapter: CKSColumnListAdapter? = null
    private var columnMPSubAdapter: CKSColumnSubAdapter? = null
    private var columnList: MutableList<CKSColumnListBean.Data> = mutableListOf()
    private var mMediaPlayer: MediaPlayer? = null
    /**
     * Stays -1 until the first row is tapped; onCompletion indexes columnList with it and skips it
     * when a refresh has since left the list shorter.
     */
    private var mPosition = -1
    /**
     * Tabs fetched by getData without the banner column; its isSelected flags drive the tab
     * highlight and are rewritten on every tab tap.
     */
    private var columnSub: List<CKSColumnSutBean.Data.Col>? = null
    private var columnSubJob: Job? = null
    private var dataListJob: Job? = null
    /**
     * Item chosen for download and ring setting; downloadVideo, toSetRing and toSetSuccessDialog
     * all read it, so it must be set before checkAndRequestPermission runs.
     */
    private var mAudioBean: CKSColumnListBean.Data? = null
    /**
     * Page counter: 0 means a refresh that replaces columnList, each load-more adds 1. It is sent
     * as "px" and also decides whether finishRefresh or finishLoadMore closes the spinner.
     */
    private var from = 0
    /**
     * Index of the selected tab; starts at 0 to match the first column that getData selects.
     */
    private var mSubPosition = 0

    /**
     * Matches the write-settings screen started in toRequestRing to its result in
     * onActivityResult.
     */
    private val REQUEST_CODE_GENERAL_SET_RING = 10001
    override fun setLayoutId(): Int= R.layout.cks_activity_classify_mp

    override fun initData() {
        toGetData()
    }

    override fun initView(savedInstanceState: Bundle?) {
        MmkvUtil.set("isFirst", true)
        val rlClassifyTop = findViewById<RelativeLayout>(R.id.rl_classify_top)
        StatusBarUtil.setPaddingSmart(this, rlClassifyTop)
        StatusBarUtil.darkMode(this,true)
        subId = intent.getStringExtra("subid")
        name = intent.getStringExtra("name")
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle.text = name
        // Only a title equal to this fixed string turns on the horizontal tab row and makes
        // toGetData fetch columns before items; any other title hides the tabs and uses the
        // "subid" extra as is.
        if (name == "分类") {
            findViewById<RecyclerView>(R.id.rcv_sub).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.rcv_sub).layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            columnMPSubAdapter = CKSColumnSubAdapter()
            findViewById<RecyclerView>(R.id.rcv_sub).adapter = columnMPSubAdapter
        } else {
            findViewById<RecyclerView>(R.id.rcv_sub).visibility = View.GONE
        }

        mMediaPlayer = MediaPlayer()

        findViewById<RecyclerView>(R.id.rcv_video).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        ringListAdapter = CKSColumnListAdapter()
        findViewById<RecyclerView>(R.id.rcv_video).adapter = ringListAdapter

        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                finish()
            }

        })

        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_try_again), object : RxUtils.OnEvent {
            override fun onEventClick() {
                // Passing true makes toGetData show a toast when the device is still offline; the
                // first load from initData passes nothing and stays silent.
                toGetData(true)
            }
        })

        (findViewById<SmartRefreshLayout>(R.id.refreshLayout))?.setOnRefreshLoadMoreListener(object :
            OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Resetting from to 0 makes getDataList replace the list instead of appending to
                // it.
                from = 0
                toRefreshGetData()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Raised before the request, so a failed load-more leaves from one page ahead.
                from++
                toRefreshGetData()
            }
        })
    }

    /**
     * Fetches the column tabs, then loads the first tab's items; the network call runs in a
     * coroutine started from the callback of getAccountInfoCallshow, whose value is sent as "a".
     */
    private fun getData() {
       getAccountInfoCallshow {
           columnSubJob = CoroutineScope(Dispatchers.Main).launch {
               try {
                   val columnsParam: MutableMap<String, Any> = HashMap()
                   columnsParam["a"] = it
                   columnsParam["id"] = "324821"
                   columnsParam["px"] = 0
                   columnsParam["ps"] = 20
                   val uuid = UUID.randomUUID().toString()
                   // A fresh random UUID with its dashes removed, 32 hex characters, is sent as
                   // "tc" on every request.
                   columnsParam["tc"] = uuid.replace("-", "")
                   val columnSubBean = CKSRetrofitClient(4).service.getColumnSub(columnsParam)
                   if (columnSubBean.data?.cols != null) {
                       // the banner column is not shown as a category
                       columnSub =  columnSubBean.data?.cols!!.filter { it.name != "轮播图" }
                       // Selecting the first tab here lines up with mSubPosition's initial 0, so
                       // the first tap on tab 0 is ignored as already selected.
                       columnSub!![0].isSelected = true
                       subId = columnSub!![0].id
                       columnMPSubAdapter?.setNewInstance(columnSub as MutableList<CKSColumnSutBean.Data.Col>?)
                       getDataList()
                       // Tapping the selected tab does nothing; another tab pauses any preview,
                       // sets subId, marks only that tab selected and reloads from page 0.
                       columnMPSubAdapter?.setOnItemClickListener { baseQuickAdapter, view, i ->
                           if (mSubPosition == i) return@setOnItemClickListener
                           if (isPlaying()) pause()
                           mSubPosition = i
                           subId = columnSub!![i].id
                           columnSub!!.forEach {
                               it.isSelected = it.id == subId
                           }
                           from = 0
                           toRefreshGetData()
                           columnMPSubAdapter?.notifyDataSetChanged()
                       }
                   }
               } catch (e: Exception) {
                   // Only timeouts and handshake failures switch to the no-network view; any other
                   // exception leaves the screen as it is.
                   if (e is SocketTimeoutException || e is SSLHandshakeException) {
                       findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility = View.GONE
                       findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
                       findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
                   }
               }
           }
       }
    }

    /**
     * Loads one page of items for subId with page size 20, closes the refresh or load-more
     * spinner, then replaces or extends columnList and reattaches the row listeners.
     */
    private fun getDataList() {
        getAccountInfoCallshow {
            dataListJob = CoroutineScope(Dispatchers.Main).launch {
                try {
                    val columnsParam: MutableMap<String, Any> = HashMap()
                    columnsParam["a"] = it
                    columnsParam["id"] = subId!!
                    columnsParam["px"] = from
                    columnsParam["ps"] = 20
                    val uuid = UUID.randomUUID().toString()
                    columnsParam["tc"] = uuid.replace("-", "")
                    val columnListBean = CKSRetrofitClient(4).service.getColumnList(columnsParam)
                    if (from == 0) {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                    } else {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                    }

                    val data = columnListBean.data
                    if (data == null) return@launch
                    // a page shorter than the page size means there is nothing more to load
                    if (data.size < 20) {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(false)
                    } else {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(true)
                    }
                    if (from == 0) {
                        // The adapter gets the columnList object itself, so later addAll calls
                        // change the adapter's data and setList then redraws it.
                        columnList = data as MutableList<CKSColumnListBean.Data>
                        ringListAdapter?.setNewInstance(columnList)
                    } else {
                        columnList.addAll(data)
                        ringListAdapter?.setList(columnList)
                    }
                    // The listener reads columnList and position when tapped, so it always refers
                    // to the list as it stands after the latest page.
                    ringListAdapter!!.setOnItemClickListener { adapter, view, position ->
                        this@CKSClassifyRingActivity.loadGG {
                            // Tapping the row that is playing pauses it and clears every flag;
                            // tapping any other row, or the same row after it finished or while it
                            // is still preparing, starts it again and flags only the item with
                            // that id.
                            if (isPlaying() && mPosition == position) {
                                pause()
                                columnList.forEach {
                                    it.isPlaying = false
                                }
                                ringListAdapter?.notifyDataSetChanged()
                            } else {
                                play(columnList[position].audiourl)
                                columnList.forEach {
                                    it.isPlaying = it.id == columnList[position].id
                                }
                                ringListAdapter?.notifyDataSetChanged()
                            }
                            // Saved in both branches, so the next tap can tell whether it hits the
                            // row now playing.
                            mPosition = position
                        }
                    }
                    ringListAdapter!!.setSetListener(object : CKSColumnListAdapter.Linstener {
                        // The row's set button stores the item before asking for storage
                        // permission, since the download and ring steps read mAudioBean.
                        override fun onClick(bean: CKSColumnListBean.Data) {
                            mAudioBean = bean
                            checkAndRequestPermission()
                        }

                        override fun onSzcl(id: String) {
                            // Opens a web page through WebCKSHelper with the item's id added as
                            // the "wno" query value.
                            WebCKSHelper.showWeb(this@CKSClassifyRingActivity, "https://iring.diyring.cc/friend/YOUR_FRIEND_ID?wno=$id", "szcl")
                        }
                    })
                } catch (e: Exception) {
                    // On any failure the pending spinner is closed the same way as on success
                    // before the no-network view replaces the list.
                    if (from == 0) {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                    } else {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                    }
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
                }
            }
        }
    }

    /**
     * False once onDestroy has set the player to null.
     */
    fun isPlaying(): Boolean {
        return mMediaPlayer != null && mMediaPlayer!!.isPlaying
    }
    /**
     * True from prepareAsync until onPrepared. MediaPlayer does not allow pause while preparing, so
     * pause resets the player during that window, which drops the start onPrepared would make.
     */
    private var isPreparing = false
    private fun isPreparing(): Boolean {
        return mMediaPlayer != null && isPreparing
    }

    /**
     * Starts playback as soon as async preparation ends, unless pause has already reset the player
     * and so cancelled it.
     */
    private val mPreparedListener : MediaPlayer.OnPreparedListener = object :MediaPlayer.OnPreparedListener{
        override fun onPrepared(p0: MediaPlayer?) {
            isPreparing = false
            mMediaPlayer?.start()
        }
    }

    /**
     * The preparing check comes first because isPlaying is still false while preparing, so without
     * it a preview being prepared would start after the user paused it.
     */
    fun pause() {
        if (isPreparing()) {
            mMediaPlayer?.reset()
            isPreparing = false
            return
        }
        if (!isPlaying()) return
        if (mMediaPlayer != null) mMediaPlayer!!.pause()
    }

    /**
     * Each call resets the one player and prepares the new URL asynchronously; mPreparedListener
     * starts it later. If setDataSource throws IOException the error is printed and isPreparing
     * stays false, so nothing plays.
     */
    fun play(uri: String?) {
        try {
            mMediaPlayer?.reset()
            mMediaPlayer?.setDataSource(uri)
            mMediaPlayer?.prepareAsync()
            isPreparing = true
            mMediaPlayer?.setOnPreparedListener(mPreparedListener)
            mMediaPlayer?.setOnCompletionListener(this)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Entry point for the first load and the retry button: it shows the list or the no-network
     * view, and only in category mode fetches tabs before items.
     */
    private fun toGetData(isShowToast: Boolean? = false)  {
        if (isInternetAvailable()) {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
            if (name == "分类") {
                getData()
            } else {
                toRefreshGetData()
            }
        } else {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
            // Shows a toast only when isShowToast is true, which only the retry button passes.
            if (isShowToast!!) Toast.makeText(this, "请检查网络是否连接!", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Reloads items for the current subId and from without fetching the tabs again; used by
     * refresh, load-more, tab taps and the first load outside category mode.
     */
    fun toRefreshGetData() {
        if (isInternetAvailable()) {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
            getDataList()
        } else {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
        }
    }

    /**
     * On Android 6.0 and later, sets the ring at once if this app may write system settings;
     * otherwise it opens the system permission screen, and onActivityResult carries on from there.
     */
    private fun toRequestRing() {
        //判断当前Android版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //先判断有没有权限
            if (Settings.System.canWrite(this)) {
                toSetRing()
            } else {
                val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                intent.data = Uri.parse("package:" + packageName)
                startActivityForResult(intent, REQUEST_CODE_GENERAL_SET_RING)
            }
        }

    }

    fun toRing() {
        toRequestRing()
    }

    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission() {
        RxPermissions(this)
            .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
            .subscribe {
                if (it.granted) {
                    downloadVideo()
                } else {
                    //无权限
                    CKSPermissionWarningDialog(this).show()
                }
            }
    }

    /**
     * Downloads mAudioBean's audio through CallShowFiles; a file that already exists goes straight
     * to toRing, while every other outcome hides or shows the progress panel on the UI thread.
     */
    private fun downloadVideo() {
        CallShowFiles.download(mAudioBean?.audiourl, object : DownloadListener {
            override fun onPrepare(task: DownloadTask?) {

            }
            override fun onAlreadyDownload() {
                // Called directly, not through EQLThreadUtils like the other callbacks.
                toRing()
            }
            override fun onCancel(task: DownloadTask?) {
                EQLThreadUtils.runOnUiThread {
                    findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
                }
            }
            override fun onCompleted(task: DownloadTask?) {
                EQLThreadUtils.runOnUiThread {
                    findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
                    // A closed screen can show no dialog, so its ring is not set.
                    if (!isDestroyed) toRing()
                }
            }
            override fun onDownloading(task: DownloadTask?) {
                EQLThreadUtils.runOnUiThread {
                    // Progress is truncated to a whole number, for example 42.9 shows as "42%".
                    findViewById<TextView>(R.id.tv_load_percent).text = "${task?.progress?.toInt()}%"
                }
            }
            override fun onError(task: DownloadTask?, errorCode: Int) {
                EQLThreadUtils.runOnUiThread {
                    // The toast shows only when the device is offline; other download errors just
                    // hide the panel.
                    if (!isInternetAvailable()) {
                        Toast.makeText(this@CKSClassifyRingActivity, "网络连接异常！", Toast.LENGTH_LONG).show()
                    }
                    findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
                }
            }
            override fun onPause(task: DownloadTask?) {
                EQLThreadUtils.runOnUiThread {
                    findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
                }
            }
            override fun onStart(task: DownloadTask?) {
                EQLThreadUtils.runOnUiThread {
                    findViewById<LinearLayout>(R.id.ll_download).visibility = View.VISIBLE
                }
            }
        })
    }

    /**
     * Passes the item's audio URL, title and singer to CKSRingSetUtil; only success shows the
     * confirmation dialog.
     */
    private fun toSetRing() {
        val filePath = mAudioBean?.audiourl
        val ringName = mAudioBean?.title
        CKSRingSetUtil.setDefaultRing(this,filePath,ringName,mAudioBean?.singer, object : CKSRingSetUtil.Listener {
            override fun onSuccess() {
                toSetSuccessDialog()
            }
        })
    }

    private fun toSetSuccessDialog() {
        val dialog = CKSSetTingShowDialog(this)
        dialog.setSureListener(object : CKSSetTingShowDialog.Linstener {
            override fun onClick() {
                // Confirming saves the local file path that CallShowFiles gives for the item's URL
                // under the "CallShowRing" key.
                MmkvUtil.set("CallShowRing", CallShowFiles.getFilePath(mAudioBean?.audiourl))
            }
        })
        dialog.show()
    }

    /**
     * Stores the bean first so that the set-ring branch downloads and sets this item.
     */
    private fun toSettingCLorRing(bean: CKSColumnListBean.Data) {
        mAudioBean = bean
        val dialog = CKSRingSettingDialog(this, bean)
        dialog.setButtonListener(object : CKSRingSettingDialog.Linstener {
            override fun onSetCl() {
                WebCKSHelper.showWeb(this@CKSClassifyRingActivity, "https://iring.diyring.cc/friend/YOUR_FRIEND_ID?wno=${bean.id}", "szcl")
            }

            override fun onSetRing() {
                checkAndRequestPermission()
            }
        })
        dialog.show()
    }

    private fun toShowPermissionFail() {
        val dialog = CKSSetTingShowDialog(this, 1)
        dialog.setSureListener(object : CKSSetTingShowDialog.Linstener {
            override fun onClick() {

            }
        })
        dialog.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Checks canWrite again instead of trusting resultCode, then either sets the ring or shows
        // the failure dialog.
        if (requestCode == REQUEST_CODE_GENERAL_SET_RING) {
            if (Settings.System.canWrite(this)) {
                toSetRing()
            } else {
                toShowPermissionFail()
            }
        }
    }

    override fun onCompletion(p0: MediaPlayer?) {
        // Also called from onPause. A pull-to-refresh can leave columnList shorter than mPosition.
        columnList.getOrNull(mPosition)?.isPlaying = false
        ringListAdapter?.notifyDataSetChanged()
    }

    override fun onDestroy() {
        // The player is released whether or not it was playing. Both jobs are cancelled so
        // pending requests do not touch views after destroy.
        if (isPlaying()) {
            pause()
        }
        mMediaPlayer?.release()
        mMediaPlayer = null
        columnSubJob?.cancel()
        dataListJob?.cancel()
        super.onDestroy()
    }

    /**
     * Pausing does not fire the completion listener, so onCompletion is called by hand to clear
     * the playing flag on the row.
     */
    override fun onPause() {
        super.onPause()
        if (isPlaying() || isPreparing()) {
            pause()
            onCompletion(mMediaPlayer)
        }
    }
}
