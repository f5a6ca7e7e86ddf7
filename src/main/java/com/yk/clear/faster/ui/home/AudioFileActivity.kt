/*
 * Scans the device's music files off the main thread, then shows them in a four-column grid. The
 * user can toggle the selection of up to ten items and delete them. startScan fills audios on an
 * io thread. On completion the main thread hides the scanning layout, reveals the content and
 * calls loadData, which builds the adapter over that list. Each selection change and each deletion
 * goes through refreshCount, which derives the counter text and the clear button's enabled state
 * from the adapter's selected items.
 */
package com.yk.clear.faster.ui.home

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.dialog.CleanResultDialog
import app.util.loadGGVideo
import app.util.deleteFileDialog
import com.yk.clear.faster.R
import com.yk.clear.faster.adapter.AudioAdapter
import com.yk.clear.faster.fileutils.AudioBean
import com.yk.clear.faster.fileutils.FileManager
import com.yk.clear.faster.ui.base.BaseCKSActivity
import com.yk.clear.faster.util.RxUtils
import com.yk.clear.faster.util.StatusBarUtil
import com.yk.clear.faster.util.ToastUtils
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class AudioFileActivity : BaseCKSActivity() {

    /**
     * Null until loadData runs, so refreshCount and the clear handler reach it through safe calls
     * and treat a missing adapter as zero selected.
     */
    private var mAdapter: AudioAdapter? = null

    /**
     * Replaced as a whole by the scan result; loadData hands this same list to the adapter through
     * setNewInstance.
     */
    private var audios: MutableList<AudioBean> = mutableListOf()
    private var mdDisposable: Disposable? = null

    /**
     * Only items that FileManager reports as deleted leave the adapter, so a failed delete stays
     * in the grid with its selection kept. The result dialog is shown however many succeed; only
     * null or empty input returns before it.
     */
    internal fun deleteAudio(selectedAudios: List<AudioBean>?) {
        if (selectedAudios == null || selectedAudios.isEmpty()) return
        selectedAudios.forEach { audio ->
            if (FileManager.getInstance(this).delete(audio)) {
                mAdapter?.data?.remove(audio)
            }
        }
        // One full refresh after the loop rather than per-item notifications, because removals
        // shift the positions of later items.
        mAdapter?.notifyDataSetChanged()
        refreshCount()
        CleanResultDialog(this).show()
    }

    /**
     * Must run after the scan completes, since setNewInstance binds the adapter to whatever list
     * audios holds at that moment.
     */
    private fun loadData() {
        mAdapter = AudioAdapter(this)
        val gridLayoutManager = GridLayoutManager(this, 4)
        gridLayoutManager.orientation = RecyclerView.VERTICAL
        findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = gridLayoutManager
            adapter = mAdapter
            mAdapter?.apply {
                setEmptyView(R.layout.layout_audio_empty)
                setNewInstance(audios)
                setOnItemClickListener { adapter, _, position ->
                    val audio = adapter.data[position] as AudioBean
                    val selectCount = mAdapter?.data?.filter { it.isSelected() }?.size
                    // Enforces the ten-item cap: with 10 already selected, tapping an unselected
                    // item is refused with a toast, while tapping a selected one still deselects
                    // it. Example: 9 selected, tap a new item gives 10; tapping another unselected
                    // item then only shows the toast.
                    if ((selectCount ?: 0) < 10 || audio.isSelected()) {
                        audio.setSelected(!audio.isSelected())
                        adapter.notifyItemChanged(position)
                        refreshCount()
                    } else {
                        ToastUtils.showShort("一次最多删除10个文件")
                    }
                }
            }
        }
        // Syncs the counter and the clear button with the freshly bound data before any tap.
        refreshCount()
    }

    private fun refreshCount() {
        val selectCount = mAdapter?.data?.filter { it.isSelected() }?.size
        // A null count, meaning no adapter, falls to the else branch, so the button is disabled.
        if ((selectCount ?: 0) > 0) {
            findViewById<TextView>(R.id.tv_select_count).text = "已选择${selectCount}个"
            findViewById<TextView>(R.id.tv_clear).isEnabled = true
            findViewById<TextView>(R.id.tv_clear).setTextColor(resources.getColor(R.color.clear_enabled))
        } else {
            findViewById<TextView>(R.id.tv_select_count).text = "已选择0个"
            findViewById<TextView>(R.id.tv_clear).isEnabled = false
            findViewById<TextView>(R.id.tv_clear).setTextColor(resources.getColor(R.color.clear_disabled))
        }
    }

    private fun startScan() {
        // The emitter sends no items and only completes, so the backpressure strategy never comes
        // into play.
        mdDisposable = Flowable.create<Int>({
            // This runs on the io thread. audios is only read afterwards by loadData, on the main
            // thread, after completion.
            audios = FileManager.getInstance(this).musics
            it.onComplete()
        }, BackpressureStrategy.ERROR)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                findViewById<RelativeLayout>(R.id.rl_scaning).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_content).visibility = View.VISIBLE
                loadData()
            }
            .subscribe()
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_waste))
        StatusBarUtil.darkMode(this, true)
        RxUtils.doubleClick(findViewById<RelativeLayout>(R.id.rl_waste), object : RxUtils.OnEvent {
            override fun onEventClick() {
                onBackPressed()
            }
        })
        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_clear), object : RxUtils.OnEvent {
            override fun onEventClick() {
                // The selected list is captured once inside this callback, and the same list
                // supplies both the count given to the dialog and the items passed to deleteAudio.
                this@AudioFileActivity.loadGGVideo {
                    val selectedAudios = mAdapter?.data?.filter { it.isSelected() }
                    this@AudioFileActivity.deleteFileDialog(selectedAudios?.size ?: 0) {
                        deleteAudio(selectedAudios)
                    }
                }
            }
        })
        startScan()
    }

    override fun setLayoutId(): Int = R.layout.activity_audio_file

    override fun onBackPressed() {
        // Disposing stops a running scan, so doOnComplete cannot touch the views of an activity
        // that is leaving.
        mdDisposable?.dispose()
        super.onBackPressed()
    }

    override fun onDestroy() {
        // Any other way of leaving (finish, recreation) stops a pending scan the same way.
        mdDisposable?.dispose()
        super.onDestroy()
    }

    override fun initData() {
    }
}
