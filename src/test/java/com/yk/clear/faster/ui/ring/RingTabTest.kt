/*
 * Drives the ring tab of MainActivity under Robolectric against the stub ring server of
 * StubServerTest, and checks what the lists, toasts and players show. Each test calls launch()
 * first, because it sets the lateinit activity that every view helper reads. Views are found by id
 * on that activity, and the tests read the adapters' data lists directly instead of the drawn
 * rows. Waits hand a condition to the inherited waitFor, and many conditions call settle(), so
 * each check also moves the main looper's clock past the double-click guard. Playback is faked
 * through ShadowMediaPlayer's media info provider, and failure by stopping the server or shadowing
 * ConnectivityManager.
 */
package com.yk.clear.faster.ui.ring

import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.yk.clear.faster.R
import com.yk.clear.faster.StubServerTest
import com.yk.clear.faster.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import java.net.InetAddress
import java.net.ServerSocket
import java.time.Duration

/** The ring tab as the launcher hosts it, against the stub ring server. */
@RunWith(RobolectricTestRunner::class)
class RingTabTest : StubServerTest() {

    /**
     * Set only by launch(). Reading it earlier throws UninitializedPropertyAccessException, so
     * every test launches before it touches a helper.
     */
    private lateinit var activity: MainActivity

    /**
     * setup() takes the activity through create, start and resume to visible, so the ring fragment
     * is attached before fragment() looks for it.
     */
    private fun launch() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /**
     * single() throws when the manager holds no CKSRingFragment or more than one, so a missing or
     * doubled tab fails here.
     */
    private fun fragment() = activity.supportFragmentManager.fragments.filterIsInstance<CKSRingFragment>().single()

    /**
     * The view type comes from the caller's type argument or expected type, as in
     * tapRow(v(R.id.rcv_sub_ring), 1). A wrong type fails with a cast error at the caller.
     */
    private fun <T : View> v(id: Int): T = activity.findViewById(id)

    /** Lets the 500 ms double-click guard pass and the main looper settle. */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))

    /**
     * Reads ids from the adapter's data, so rows that have no view on screen still count.
     */
    private fun ringIds(): List<String> = (v<RecyclerView>(R.id.rcv_video_ring).adapter as CKSColumnListAdapter).data.map { it.id }

    private fun searchRows() = (v<RecyclerView>(R.id.re_ring_sslb).adapter as CKSSearchAdapter).data

    /**
     * toList() copies the entries, so the assertion sees the order at this moment even if the
     * adapter's list changes later.
     */
    private fun history() = (v<RecyclerView>(R.id.re_ring_ssls).adapter as CKSSearchHistoryAdapter).data.toList()

    private fun tapRow(list: RecyclerView, position: Int) {
        // Settles first so the 500 ms guard from the previous click has passed; otherwise the tap
        // could be ignored.
        settle()
        // A holder exists only for a laid-out row, so the position must be on screen. The chart
        // test scrolls to row 25 before it taps it. The !! fails the test when no holder exists.
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /**
     * Checks the size and also that every id starts with the column. A previous column's list of
     * the same size does not pass; for example, after tapping 热歌榜 it needs 12 ids that all start
     * with 315497.
     */
    private fun waitForColumn(column: String, count: Int) =
        waitFor("$count rings of $column") { ringIds().size == count && ringIds().all { it.startsWith(column) } }

    /** Types the word over the box's text and presses the search key. */
    private fun search(word: String) {
        // setText replaces whatever the box held, so the search runs on the given word alone.
        v<EditText>(R.id.ring_r).setText(word)
        // Calls the box's editor action listener with the search action, the same path the
        // keyboard's search key takes.
        v<EditText>(R.id.ring_r).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    /**
     * Also requires the box to still show the word and every row to match it in title or singer,
     * so results of an earlier word with the same count do not pass.
     */
    private fun waitForResults(word: String, count: Int) = waitFor("$count results for $word") {
        v<EditText>(R.id.ring_r).text.toString() == word && searchRows().size == count &&
            searchRows().all { it.title.contains(word) || it.singer.contains(word) }
    }

    @Test
    fun browseSubColumnsAndPageTheRingList() {
        launch()
        waitForColumn("310301", 20)
        val subs = (v<RecyclerView>(R.id.rcv_sub_ring).adapter as CKSColumnSubAdapter).data
        assertEquals(listOf("新歌榜", "热歌榜", "酷炫榜", "流行金曲", "经典老歌"), subs.map { it.name })
        assertEquals(listOf(true, false, false, false, false), subs.map { it.isSelected })
        // %03d pads the index to three digits, so the ids run from 310301001 to 310301020.
        assertEquals((1..20).map { "310301%03d".format(it) }.toSet(), ringIds().toSet())

        val refresh = v<SmartRefreshLayout>(R.id.refreshLayout)
        // autoLoadMore returns true when it starts a load. The second page adds 7 rows, for 27 in
        // all.
        assertTrue(refresh.autoLoadMore())
        // settle() inside the condition moves the looper on each check, so the load's callbacks
        // get to run.
        waitFor("second page") { settle(); ringIds().size == 27 }
        assertEquals((1..27).map { "310301%03d".format(it) }.toSet(), ringIds().toSet())
        assertFalse("a short page turns load-more off", refresh.autoLoadMore())
        // A refresh replaces both pages with the first page only, so the count drops back to 20.
        assertTrue(refresh.autoRefresh())
        waitFor("first page again") { settle(); ringIds().size == 20 }
    }

    @Test
    fun subColumnAndTabsLoadTheirRings() {
        launch()
        waitForColumn("310301", 20)
        tapRow(v(R.id.rcv_sub_ring), 1)
        waitForColumn("315497", 12)
        val subs = (v<RecyclerView>(R.id.rcv_sub_ring).adapter as CKSColumnSubAdapter).data
        // single fails unless exactly one sub column is selected, so the selection must move to
        // 热歌榜 and not be added alongside 新歌榜.
        assertEquals("热歌榜", subs.single { it.isSelected }.name)

        // The tab buttons switch columns: this one loads 317137 with 8 rings, and tv_new_ring
        // loads 310301 again.
        v<TextView>(R.id.tv_cool_ring).performClick()
        waitForColumn("317137", 8)
        v<TextView>(R.id.tv_new_ring).performClick()
        waitForColumn("310301", 20)
    }

    @Test
    fun searchPagesAndKeepsHistory() {
        launch()
        waitForColumn("310301", 20)
        v<View>(R.id.ll_ring_search).performClick()
        // idle() runs the work that is already due without moving the clock, which is enough for
        // the panel yc3 to show.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, v<View>(R.id.yc3).visibility)

        // An empty word shows the toast below.
        search("")
        assertEquals("搜索内容不能为空！", ShadowToast.getTextOfLatestToast())

        search("晴天")
        waitForResults("晴天", 11)
        search("阿木")
        waitForResults("阿木", 20)
        assertEquals(View.VISIBLE, v<View>(R.id.yc2).visibility)
        // History is newest first: 阿木 was searched after 晴天, so it is on top.
        assertEquals(listOf("阿木", "晴天"), history())
        // The first page of 阿木 holds 20 of its 24 rows. The second page adds 4, and after that
        // autoLoadMore no longer starts a load.
        assertTrue(v<SmartRefreshLayout>(R.id.refreshLayout2).autoLoadMore())
        waitFor("second search page") { settle(); searchRows().size == 24 }
        assertFalse(v<SmartRefreshLayout>(R.id.refreshLayout2).autoLoadMore())

        search("无此铃声")
        waitFor("not-found text") { v<TextView>(R.id.wss).visibility == View.VISIBLE }
        // The not-found text wraps the word itself.
        assertEquals("未搜索到无此铃声铃声", v<TextView>(R.id.wss).text.toString())

        // An entry of the reopened panel searches again and moves to the top.
        v<View>(R.id.ll_ring_search).performClick()
        // The same history list is reused for the taps and the delete below.
        val rows = v<RecyclerView>(R.id.re_ring_ssls)
        assertEquals(listOf("无此铃声", "阿木", "晴天"), history())
        // Position 2 is 晴天, the oldest entry. Tapping it searches again and moves it to the front.
        tapRow(rows, 2)
        waitForResults("晴天", 11)
        assertEquals(listOf("晴天", "无此铃声", "阿木"), history())

        settle()
        v<View>(R.id.ll_ring_search).performClick()
        settle()
        // The delete icon of position 1 removes only 无此铃声, and the other two keep their order.
        rows.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.iv_delete).performClick()
        settle()
        assertEquals(listOf("晴天", "阿木"), history())
        // After the delete, position 1 is 阿木.
        tapRow(rows, 1)
        waitForResults("阿木", 20)
        v<View>(R.id.ll_ring_search).performClick()
        v<View>(R.id.ll_ring_qkls).performClick()
        // ll_ring_qkls clears the history. A fresh CKSSearchHiUtils also reads an empty list, and
        // the empty-history view ll_no_search_history is hidden.
        assertTrue(CKSSearchHiUtils().historyList.isEmpty())
        assertEquals(View.GONE, v<View>(R.id.ll_no_search_history).visibility)
    }

    @Test
    fun hotWordSearches() {
        launch()
        val flow = v<CKSFlowLayout>(R.id.fl_jishenyiqu)
        // Hot words arrive after launch, so the test waits until the flow layout has at least one
        // child.
        waitFor("hot words") { flow.childCount > 0 }
        v<View>(R.id.ll_ring_search).performClick()
        searchTwoPages("小鹿") // a hot word after a load-more starts at its own first page
        settle()
        v<View>(R.id.ll_ring_search).performClick()
        val word = flow.getChildAt(0).findViewById<TextView>(R.id.tvValue)
        // The hot word is used exactly as shown, so the checks below compare against it and not
        // against a fixed word.
        val text = word.text.toString()
        assertTrue(text.isNotEmpty())
        word.performClick()
        waitFor("results for $text") {
            searchRows().isNotEmpty() && searchRows().all { it.title.contains(text) || it.singer.contains(text) }
        }
        assertEquals(text, v<EditText>(R.id.ring_r).text.toString())
        // The hot word goes in front of the earlier 小鹿.
        assertEquals(listOf(text, "小鹿"), history())
    }

    /** Searches a singer, who has 24 rings, and loads the second page. */
    private fun searchTwoPages(word: String) {
        search(word)
        waitForResults(word, 20)
        // The load-more is tried again inside the wait, with a settle each time, until
        // autoLoadMore actually starts one.
        waitFor("load-more of $word") { settle(); v<SmartRefreshLayout>(R.id.refreshLayout2).autoLoadMore() }
        waitFor("second page of $word") { settle(); searchRows().size == 24 }
    }

    @Test
    fun newWordAfterSearchLoadMoreShowsItsFirstPage() {
        launch()
        waitForColumn("310301", 20)
        v<View>(R.id.ll_ring_search).performClick()
        // After a load-more of 小鹿, a new word must show its own 11 rows and not rows added after
        // page two.
        searchTwoPages("小鹿")
        search("晴天")
        waitForResults("晴天", 11)

        searchTwoPages("小鹿")
        v<View>(R.id.ll_ring_search).performClick()
        // History is now 小鹿 then 晴天, so row 1 is 晴天, and it must again start from its first page.
        tapRow(v(R.id.re_ring_ssls), 1)
        waitForResults("晴天", 11)
    }

    @Test
    fun failedRefreshAndLoadMoreEnd() {
        launch()
        waitForColumn("310301", 20)
        // With the server stopped, every request fails. Both the refresh and the load-more must
        // still bring the layout back to RefreshState.None.
        server.stop()
        val refresh = v<SmartRefreshLayout>(R.id.refreshLayout)
        assertTrue(refresh.autoRefresh())
        waitFor("refresh ended") { settle(); refresh.state == RefreshState.None }
        assertTrue(refresh.autoLoadMore())
        waitFor("load-more ended") { settle(); refresh.state == RefreshState.None }
    }

    @Test
    fun serverThatNeverAnswersShowsNoNetwork() {
        server.stop()
        // Accepts connections but never answers: the requests end at OkHttp's 10 s read timeout.
        ServerSocket(8726, 50, InetAddress.getByName("127.0.0.1")).use {
            // Launch runs inside use, so the socket stays bound until the no-network view has
            // shown, and it is closed afterwards.
            launch()
            // Sleeps in real time because the read timeout counts socket time, not the paused main
            // looper's clock.
            Thread.sleep(10_000)
            waitFor("no-network view") { v<View>(R.id.ll_no_network).visibility == View.VISIBLE }
        }
    }

    @Test
    fun tapPlaysAndSecondTapPauses() {
        // MediaInfo(30_000, 0) gives a 30 s track that is prepared with no delay.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(30_000, 0) }
        launch()
        waitForColumn("310301", 20)
        val list = v<RecyclerView>(R.id.rcv_video_ring)
        val rows = (list.adapter as CKSColumnListAdapter).data

        tapRow(list, 0)
        waitFor("playing") { fragment().isPlaying() }
        // Only the tapped row is marked playing.
        assertEquals(listOf(rows[0].id), rows.filter { it.isPlaying }.map { it.id })

        tapRow(list, 0)
        // A second tap on the same row pauses playback and clears every row's mark.
        assertFalse(fragment().isPlaying())
        assertTrue(rows.none { it.isPlaying })

        // A preview still preparing when the tab is hidden does not start.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(30_000, 1_000) }
        // With a 1 s preparation delay, the fragment is hidden while the player is still
        // preparing. idleFor then moves 2 s, past that delay, and playback must not have started.
        tapRow(list, 1)
        // commitNow applies the hide at once, inside the preparation window.
        activity.supportFragmentManager.beginTransaction().hide(fragment()).commitNow()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertFalse(fragment().isPlaying())
    }

    @Test
    fun searchPreviewEndsAfterReturnToTheRingList() {
        // The preview is 1 s long, so the 2 s idle below runs past its end.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1_000, 0) }
        launch()
        v<View>(R.id.ll_ring_search).performClick()
        search("晴天")
        waitForResults("晴天", 11)
        tapRow(v(R.id.re_ring_sslb), 0)
        waitFor("playing") { fragment().isPlaying() }
        // rr_ring goes back from the search results to the ring list.
        v<View>(R.id.rr_ring).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertFalse(fragment().isPlaying())
    }

    @Test
    fun categoryPreviewAcrossRefreshPauseAndClose() {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(30_000, 0) }
        // The screen reads its title from the name extra; no subid is given here.
        val screen = Robolectric.buildActivity(CKSClassifyRingActivity::class.java, Intent().putExtra("name", "分类")).setup()
        val chart = screen.get()
        val list = chart.findViewById<RecyclerView>(R.id.rcv_video)
        val refresh = chart.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // 20 rows on the first page, then 27 after the load-more.
        waitFor("first page") { list.adapter!!.itemCount == 20 }
        assertTrue(refresh.autoLoadMore())
        waitFor("second page") { settle(); list.adapter!!.itemCount == 27 }
        // Scrolling first makes row 25 laid out, so tapRow finds its holder.
        list.scrollToPosition(25)
        tapRow(list, 25)
        waitFor("playing") { chart.isPlaying() }
        // Refreshing while row 25 plays cuts the list back to 20 rows, so the playing row is no
        // longer in it.
        assertTrue(refresh.autoRefresh())
        waitFor("first page again") { settle(); list.adapter!!.itemCount == 20 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30)) // the preview of row 25 ends

        // A preview still preparing when the screen pauses does not start.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(30_000, 1_000) }
        tapRow(list, 0)
        // Pausing during the 1 s preparation must keep the preview from starting when preparation
        // completes.
        screen.pause()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertFalse(chart.isPlaying())

        // mMediaPlayer is private and is read by reflection. After stop and destroy its shadow
        // must be in State.END, the state a released player is in.
        val player = CKSClassifyRingActivity::class.java.getDeclaredField("mMediaPlayer").apply { isAccessible = true }.get(chart)
        screen.stop().destroy()
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player as MediaPlayer).state)
    }

    @Test
    fun rowWithoutLyricWordShowsItsSinger() {
        launch()
        val list = v<RecyclerView>(R.id.rcv_video_ring)
        // A fresh adapter replaces the fragment's, so the only row bound is the one given here.
        val adapter = CKSColumnListAdapter().also { list.adapter = it }
        adapter.setNewInstance(mutableListOf(CKSColumnListBean.Data("", "", "", "", "", "1", "", "", "", "周杰伦", "", "晴天", false)))
        // createViewHolder and bindViewHolder run the adapter's binding directly, without a layout
        // pass.
        val holder = adapter.createViewHolder(list, 0)
        adapter.bindViewHolder(holder, 0)
        // tv_singer must show the 周杰伦 given in the data, even though most other text fields are
        // empty.
        assertEquals("周杰伦", holder.itemView.findViewById<TextView>(R.id.tv_singer).text.toString())
    }

    @Test
    fun chartEntriesOpenTheirColumn() {
        launch()
        waitForColumn("310301", 20)
        val entries = listOf(
            R.id.ll_daily_ring to ("310301" to "每日铃声"),
            R.id.ll_hot_ring to ("315497" to "铃声榜"),
            R.id.ll_cool_ring to ("317137" to "闹铃榜")
        )
        var opened: Intent? = null
        // nextStartedActivity removes each intent as it reads it, so every click is checked
        // against its own intent.
        for ((id, expected) in entries) {
            v<View>(id).performClick()
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(CKSClassifyRingActivity::class.java.name, intent.component!!.className)
            assertEquals(expected, intent.getStringExtra("subid") to intent.getStringExtra("name"))
            opened = intent
        }
        // The last intent opened is 闹铃榜 with subid 317137. Started for real, its title comes from
        // the name extra and its list loads 8 rings.
        val chart = Robolectric.buildActivity(CKSClassifyRingActivity::class.java, opened).setup().get()
        assertEquals("闹铃榜", chart.findViewById<TextView>(R.id.tv_title).text.toString())
        val list = chart.findViewById<RecyclerView>(R.id.rcv_video)
        waitFor("chart rings") { list.adapter!!.itemCount == 8 }
    }

    @Test
    fun offlineShowsNoNetworkAndRetryToasts() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Kept so the connected state can be restored later in this test.
        val online = cm.activeNetworkInfo
        // A DISCONNECTED wifi network makes the launch find no connection.
        shadowOf(cm).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED
            )
        )
        launch()
        assertEquals(View.VISIBLE, v<View>(R.id.ll_no_network).visibility)
        assertEquals(View.GONE, v<View>(R.id.yc1).visibility)
        // While still offline, retry only shows the toast.
        v<TextView>(R.id.tv_try_again).performClick()
        assertEquals("请检查网络是否连接!", ShadowToast.getTextOfLatestToast())

        shadowOf(cm).setActiveNetworkInfo(online)
        // Settle lets the click guard pass before the second retry.
        settle()
        v<TextView>(R.id.tv_try_again).performClick()
        waitForColumn("310301", 20)
        assertEquals(View.GONE, v<View>(R.id.ll_no_network).visibility)
    }
}
