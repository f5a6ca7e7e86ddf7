/*
 * Tests listing, downloading and setting rings against the stub server, with a hand-made media
 * provider in place of the system one. Each test builds the launcher or the category screen, waits
 * for list rows and taps a row's set button. It then waits for the file under callshow/Ring and
 * for the success or failure dialog, and checks the stored path, the media row marked as a
 * ringtone and the default ringtone. setUp resets the download singleton and deletes the callshow
 * folder so that no earlier file is found. It also grants storage and write-settings access, which
 * a test may take back.
 */
package com.yk.clear.faster.ui.ring

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.app.Application
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.MatrixCursor
import android.media.RingtoneManager
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.os.Process
import android.provider.MediaStore
import android.provider.Settings
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.callshow.download.CallShowFiles
import app.callshow.download.DownloadManager
import com.yk.clear.faster.R
import com.yk.clear.faster.StubServerTest
import com.yk.clear.faster.ui.main.MainActivity
import com.yk.clear.faster.ui.wb.WebCKSActivity
import com.yk.clear.faster.ui.wb.WebCKSHelper
import com.yk.clear.faster.util.MD5
import com.yk.clear.faster.util.MmkvUtil
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL

/**
 * The device's media database as older Android keeps it, where an app may register a file by its
 * path (_data): Robolectric's own media provider follows scoped storage and refuses that.
 */
class LegacyMediaProvider : ContentProvider() {
    /**
     * Every inserted row in order; a row's id is its index plus one, matching the id that insert
     * returns.
     */
    val rows = mutableListOf<ContentValues>()
    var refuse = false // as scoped storage refuses a path
    override fun onCreate() = true
    override fun query(uri: Uri, p: Array<String>?, s: String?, args: Array<String>?, o: String?): Cursor =
        MatrixCursor(arrayOf(MediaStore.MediaColumns._ID)).apply {
            // Only the first selection argument is used, as the path to match; the selection text
            // is ignored, and no match gives an empty cursor.
            rows.forEachIndexed { i, v -> if (v.getAsString(MediaStore.MediaColumns.DATA) == args?.get(0)) addRow(arrayOf<Any>(i + 1)) }
        }
    /**
     * Appends the values and returns the list's new size as the row id, so the first insert gets
     * id 1; with refuse set it throws and adds nothing.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri = if (refuse) throw IllegalArgumentException("_data") else ContentUris.withAppendedId(uri, rows.apply { add(values!!) }.size.toLong())
    override fun getType(uri: Uri) = "audio/aac"
    /**
     * Updates and deletes report zero rows and change nothing; the tests check only inserted
     * values.
     */
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class RingDownloadTest : StubServerTest() {

    private lateinit var media: LegacyMediaProvider
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Registered under the media authority so queries and inserts on MediaStore URIs reach
        // this provider.
        media = Robolectric.setupContentProvider(LegacyMediaProvider::class.java, "media")
        // Clears the download singleton so a manager left by an earlier test is not reused.
        DownloadManager.instance = null
        File(Environment.getExternalStorageDirectory(), "callshow").deleteRecursively()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        // Write-settings access is granted through the app-op, which a test can set to
        // MODE_ERRORED to refuse it.
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
    }

    private fun rows(activity: Activity, listId: Int): RecyclerView {
        val list = activity.findViewById<RecyclerView>(listId)
        // Rows arrive from the server off the main thread, so the looper is idled until the
        // adapter has any item.
        waitFor("ring rows") { (list.adapter?.itemCount ?: 0) > 0 }
        return list
    }

    /** Taps a button of the row at position, binding a holder when the row is off screen. */
    @Suppress("UNCHECKED_CAST")
    private fun tapSet(list: RecyclerView, position: Int, button: Int = R.id.tv_set_ls) {
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // A row off screen has no holder, so one is created and bound to the position by hand,
        // giving its buttons the click handling that binding sets up.
        val holder = list.findViewHolderForAdapterPosition(position)
            ?: adapter.createViewHolder(list, adapter.getItemViewType(position)).also { adapter.bindViewHolder(it, position) }
        holder.itemView.findViewById<TextView>(button).performClick()
    }

    /** Waits for the success dialog, confirms it and checks the stored path and the ringtone. */
    private fun confirmSuccess(url: String) {
        waitFor("success dialog") { ShadowDialog.getLatestDialog() is CKSSetTingShowDialog }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("尊享奇妙来电", dialog.findViewById<TextView>(R.id.tv_status).text.toString())
        dialog.findViewById<TextView>(R.id.tv_sure).performClick()
        // Exactly one success dialog has been shown, so a single tap did not run the set twice.
        assertEquals("one set per tap", 1, ShadowDialog.getShownDialogs().count { it is CKSSetTingShowDialog })
        // The stored path and the media row both use the path that CallShowFiles gives for the
        // URL.
        assertEquals(CallShowFiles.getFilePath(url), MmkvUtil.getString("CallShowRing"))
        val row = media.rows.single { it.getAsString(MediaStore.MediaColumns.DATA) == CallShowFiles.getFilePath(url) }
        assertEquals(true, row.getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE))
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE))
    }

    /**
     * The expected download location, named from an MD5 of the URL plus a fixed string, with .aac
     * added; it must agree with the app's own naming for the waits below.
     */
    private fun ringFile(url: String) =
        File(Environment.getExternalStorageDirectory(), "callshow/Ring/" + MD5.md5(url + "com.jp.scan.oneclock") + ".aac")

    /** Waits for the whole file from the server, then confirms the set. */
    private fun downloadedAndSet(url: String) {
        waitFor("downloaded file") { ringFile(url).exists() }
        // Fetching the URL again straight from the stub server gives the bytes the downloaded copy
        // must match.
        assertArrayEquals(URL(url).readBytes(), ringFile(url).readBytes())
        confirmSuccess(url)
    }

    @Test
    fun downloadAndSetFromRingTab() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = rows(activity, R.id.rcv_video_ring)
        // A page holds 20 rows here.
        assertEquals(20, list.adapter!!.itemCount)
        val ring = (list.adapter as CKSColumnListAdapter).getItem(0)

        tapSet(list, 0)
        downloadedAndSet(ring.audiourl)
    }

    @Test
    fun setCallerRingOpensTheWebScreenWithTheRingId() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = rows(activity, R.id.rcv_video_ring)
        val ring = (list.adapter as CKSColumnListAdapter).getItem(3)

        tapSet(list, 3, R.id.tv_set_cl)
        val web = shadowOf(activity).nextStartedActivity
        assertEquals(WebCKSActivity::class.java.name, web.component!!.className)
        // The web page URL must end with the ring's id as its wno parameter.
        assertTrue(web.getStringExtra(WebCKSHelper.EXTRA_URL)!!.endsWith("wno=" + ring.id))
    }

    @Test
    fun deniedStorageOrWriteSettingsShowTheirDialogs() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = rows(activity, R.id.rcv_video_ring)
        val ring = (list.adapter as CKSColumnListAdapter).getItem(4)
        val storage = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)

        // Storage is taken back first; the set tap must request it, and the denial shows the
        // warning dialog without downloading.
        shadowOf(app).denyPermissions(*storage)
        tapSet(list, 4)
        waitFor("permission request") { shadowOf(activity).lastRequestedPermission != null }
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(request.requestCode, storage, IntArray(2) { PackageManager.PERMISSION_DENIED })
        waitFor("warning dialog") { ShadowDialog.getLatestDialog() is CKSPermissionWarningDialog }
        assertTrue(!ringFile(ring.audiourl).exists())

        // Removed from the queue so the peek below sees only what the second tap starts.
        shadowOf(activity).nextStartedActivityForResult // the permission request, answered above
        shadowOf(app).grantPermissions(*storage)
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.packageName, AppOpsManager.MODE_ERRORED)
        tapSet(list, 4)
        waitFor("write-settings screen") { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val settings = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.intent.action)
        // Returning RESULT_CANCELED while write settings is still refused leads to the failure
        // dialog.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        waitFor("failure dialog") { ShadowDialog.getLatestDialog() is CKSSetTingShowDialog }
        assertEquals("未开通相应权限，设置失败", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_status).text.toString())
    }

    @Test
    fun ringAlreadyOnDiskGoesStraightToSetting() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = rows(activity, R.id.rcv_video_ring)
        val ring = (list.adapter as CKSColumnListAdapter).getItem(1)
        val file = ringFile(ring.audiourl)
        file.parentFile!!.mkdirs()
        // A file already at the expected path makes the tap set it directly; its content staying
        // the same shows that no download replaced it.
        file.writeText("kept")

        tapSet(list, 1)
        confirmSuccess(ring.audiourl)
        assertEquals("kept", file.readText())
    }

    @Test
    fun refusedMediaRowShowsTheFailure() {
        // Set before the screen starts, so inserting the ring's media row throws and the failure
        // toast follows.
        media.refuse = true
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        tapSet(rows(activity, R.id.rcv_video_ring), 0)
        waitFor("failure toast") { ShadowToast.getTextOfLatestToast() == "设置铃声失败！" }
    }

    @Test
    fun leavingTheRingTabWhileItLoadsAndDownloads() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val list = rows(controller.get(), R.id.rcv_video_ring)
        val ring = (list.adapter as CKSColumnListAdapter).getItem(0)
        val fragment = controller.get().supportFragmentManager.fragments.filterIsInstance<CKSRingFragment>().single()
        tapSet(list, 0)
        // Switches to another tab and destroys the activity while the page load and the download
        // started by the tap are still running.
        controller.get().findViewById<TextView>(R.id.tv_hot_ring).performClick()
        controller.pause().stop().destroy()
        // A coroutine's uncaught exception goes to the thread's handler, which on a device ends the app.
        val main = Thread.currentThread()
        val kept = main.uncaughtExceptionHandler
        val crashes = mutableListOf<Throwable>()
        // Exceptions are collected instead of ending the run, and the list is checked for
        // emptiness after the wait.
        main.setUncaughtExceptionHandler { _, e -> crashes.add(e) }
        try {
            // Waits for both background tasks to end after the screen is gone: the fragment's list
            // job and the download.
            waitFor("page and download") { fragment.dataListJob!!.isCompleted && ringFile(ring.audiourl).exists() }
            shadowOf(Looper.getMainLooper()).idle()
        } finally {
            // Restored in finally so a failed wait does not leave the handler in place for later
            // tests.
            main.uncaughtExceptionHandler = kept
        }
        assertEquals(listOf<Throwable>(), crashes)
    }

    @Test
    fun launcherOpensCategoryScreenThatListsAndSets() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<TextView>(R.id.tv_classify).performClick()
        val intent = shadowOf(main).nextStartedActivity
        val activity = Robolectric.buildActivity(CKSClassifyRingActivity::class.java, intent).setup().get()
        val subs = rows(activity, R.id.rcv_sub)
        val names = (subs.adapter as CKSColumnSubAdapter).data.map { it.name }
        // The sub list comes from the server's categories; one of the two names must be present
        // and the other filtered out.
        assertTrue(names.contains("新歌榜") && !names.contains("轮播图"))
        val list = rows(activity, R.id.rcv_video)
        assertEquals(20, list.adapter!!.itemCount)
        val ring = (list.adapter as CKSColumnListAdapter).getItem(2)

        tapSet(list, 2)
        downloadedAndSet(ring.audiourl)
    }
}
