/*
 * Drives the launcher's home tools under Robolectric: battery optimisation, the battery readout
 * from broadcasts, audio file clean-up and a refused storage request. RxJava's computation
 * scheduler is swapped for a TestScheduler, so timed steps move only when advance is called, and
 * advance moves that virtual clock and the main looper by the same span. Each test taps a launcher
 * button, checks that the started intent names the expected screen and builds that screen from it.
 * Tests share the external Music folder, which is removed after each one.
 */
package com.yk.clear.faster.ui.home

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.BatteryManager
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.ui.dialog.CleanResultDialog
import app.ui.dialog.DeleteFileDialog
import app.ui.dialog.PermissionDeniedDialog
import app.ui.dialog.PermissionTipDialog
import com.cleaner.core.common.config.PrivacyState
import com.yk.clear.faster.R
import com.yk.clear.faster.adapter.AudioAdapter
import com.yk.clear.faster.ui.main.MainActivity
import com.yk.clear.faster.util.MmkvUtil
import com.yk.clear.faster.vm.BatteryViewModel
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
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
import java.time.Duration
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class HomeToolsTest {

    /**
     * Virtual clock behind every computation-scheduler timer; nothing on it fires until
     * advanceTimeBy moves it.
     */
    private val timer = TestScheduler()
    private val music get() = File(Environment.getExternalStorageDirectory(), "Music")

    @Before
    fun setUp() {
        RxJavaPlugins.setComputationSchedulerHandler { timer }
        // Work subscribed on the IO scheduler runs synchronously on the subscribing thread, so the
        // tests need no wait for it.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        // Puts the agreement and the first start's storage request behind, so the launcher opens
        // without those dialogs.
        PrivacyState.INSTANCE.setAgreed(true)
        MmkvUtil.set("storage_asked", true)
    }

    @After
    fun tearDown() {
        // Restores the default schedulers so the TestScheduler does not leak into other test
        // classes.
        RxJavaPlugins.reset()
        music.deleteRecursively()
    }

    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun main() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** Taps a home tool on the launcher and returns the screen it opens, started. */
    private inline fun <reified T : android.app.Activity> open(main: MainActivity, button: Int): T {
        main.findViewById<View>(button).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(T::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }

    private fun advance(seconds: Long) {
        timer.advanceTimeBy(seconds, TimeUnit.SECONDS)
        // The looper is idled for the same span so main-thread delays also come due along with the
        // Rx timers; advance(3), for example, moves both by 3 s.
        idle(seconds * 1000)
    }

    @Test
    fun batteryOptimiseCountsToHundredThenOpensFinish() {
        val opt = open<BatteryCKSOptActivity>(main(), R.id.tv_battery_opt)
        // After 3 s no screen has started yet; the fourth second brings the count to 100% and
        // starts the finish screen.
        advance(3)
        assertNull(shadowOf(opt).nextStartedActivity)
        advance(1)
        assertEquals("100%", opt.findViewById<TextView>(R.id.tv_battery).text.toString())
        val next = shadowOf(opt).nextStartedActivity
        assertEquals(FinishActivity::class.java.name, next.component?.className)
        // This screen sends 4 in from_statu; 0 is only the fallback used when the extra is absent.
        assertEquals(4, next.getIntExtra("from_statu", 0))
        assertTrue(opt.isFinishing)
    }

    @Test
    fun stoppingBatteryOptimiseEarlyNeverOpensFinish() {
        val opt = open<BatteryCKSOptActivity>(main(), R.id.tv_battery_opt)
        advance(2)
        opt.findViewById<View>(R.id.tv_stop).performClick()
        // Five more seconds, beyond the 4 s a full run takes, show that the stopped countdown
        // never reaches its finish step.
        advance(5)
        assertTrue(opt.isFinishing)
        assertNull(shadowOf(opt).nextStartedActivity)
    }

    @Test
    fun batteryBroadcastsShowPercentAndChargingOnLauncher() {
        val main = main()
        fun send(action: String) = main.sendBroadcast(Intent(action).putExtra("level", 45).putExtra("scale", 100)).also { idle() }
        fun charging() = main.findViewById<TextView>(R.id.tv_battery_charging).text.toString()
        val battery = ViewModelProvider(main).get(BatteryViewModel::class.java)
        // Sent as sticky, so it stays readable after sending. Level 45 of scale 100 gives the 45%
        // checked below, and temperature 315, in tenths of a degree, yields "31".
        main.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 100)
            .putExtra("plugged", BatteryManager.BATTERY_PLUGGED_USB).putExtra("health", BatteryManager.BATTERY_HEALTH_GOOD).putExtra("temperature", 315))
        idle()
        assertEquals("45%", main.findViewById<TextView>(R.id.tv_battery_percent).text.toString())
        assertEquals("未充电", charging())
        send(Intent.ACTION_POWER_CONNECTED) // carries no plug, health or temperature: the sticky change has them
        assertEquals("充电中", charging())
        // connectType 2 is BATTERY_PLUGGED_USB and batteryHealth 2 is BATTERY_HEALTH_GOOD, both
        // taken from the sticky intent.
        battery.connectEvent.value!!.run { assertEquals(listOf(2, 2, "31"), listOf(connectType, batteryHealth, batteryTem)) }
        assertEquals(true, battery.connectedState.value)
        send(Intent.ACTION_POWER_DISCONNECTED)
        assertEquals("未充电", charging())
        assertEquals(false, battery.connectedState.value)
    }

    private fun openAudio(vararg names: String): Pair<AudioFileActivity, AudioAdapter> {
        music.mkdirs()
        // Files hold plain text; the .txt file is written too, and the first audio test expects it
        // to be left out of the list.
        names.forEach { File(music, it).writeText("audio $it") }
        // Storage is granted before the tap, so the launcher opens the audio screen directly
        // instead of the permission tip dialog.
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val audio = open<AudioFileActivity>(main(), R.id.tv_audio_clean)
        // 500 ms of looper time lets posted main-thread work, such as filling the list, run before
        // the adapter is read.
        idle(500)
        return audio to audio.findViewById<RecyclerView>(R.id.recycler_view).adapter as AudioAdapter
    }

    private fun tap(audio: AudioFileActivity, adapter: AudioAdapter, name: String) {
        // Finds the position by name, since the test does not fix the row order.
        val position = adapter.data.indexOfFirst { it.name == name }
        // Works only for a row that has a bound holder, that is, one laid out in the list;
        // otherwise the !! throws.
        audio.findViewById<RecyclerView>(R.id.recycler_view)
            .findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle(100)
    }

    private fun count(audio: AudioFileActivity) = audio.findViewById<TextView>(R.id.tv_select_count).text.toString()

    @Test
    fun audioCleanUpDeletesJustTheSelectedFiles() {
        val (audio, adapter) = openAudio("a.mp3", "b.wav", "c.m4a", "notes.txt")
        assertEquals(setOf("a.mp3", "b.wav", "c.m4a"), adapter.data.map { it.name }.toSet())
        tap(audio, adapter, "a.mp3")
        tap(audio, adapter, "b.wav")
        assertEquals("已选择2个", count(audio))
        assertTrue(audio.findViewById<View>(R.id.tv_clear).isEnabled)

        audio.findViewById<View>(R.id.tv_clear).performClick()
        // The clear button only opens the confirmation; the files are still on disk until its sure
        // button is tapped.
        val confirm = ShadowDialog.getLatestDialog() as DeleteFileDialog
        assertTrue(File(music, "a.mp3").exists())
        confirm.findViewById<View>(R.id.tv_sure).performClick()
        idle()

        assertFalse(File(music, "a.mp3").exists())
        assertFalse(File(music, "b.wav").exists())
        assertTrue(File(music, "c.m4a").exists())
        assertEquals(listOf("c.m4a"), adapter.data.map { it.name })
        assertTrue(ShadowDialog.getLatestDialog() is CleanResultDialog)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals("已选择0个", count(audio))
        assertFalse(audio.findViewById<View>(R.id.tv_clear).isEnabled)
    }

    @Test
    fun noAudioFilesShowTheEmptyView() {
        val (audio, adapter) = openAudio()
        assertTrue(adapter.data.isEmpty())
        // With no data, the adapter's empty layout is the RecyclerView's only child view, at index
        // 0.
        assertSame(adapter.emptyLayout, audio.findViewById<RecyclerView>(R.id.recycler_view).getChildAt(0))
    }

    @Test
    fun audioSelectionStopsAtTen() {
        val names = (1..11).map { "song$it.mp3" }
        val (audio, adapter) = openAudio(*names.toTypedArray())
        // Ten taps fill the selection; the eleventh must toast the limit and leave song11
        // unselected, with the count still at 10.
        names.take(10).forEach { tap(audio, adapter, it) }
        assertEquals("已选择10个", count(audio))
        tap(audio, adapter, "song11.mp3")
        assertEquals("一次最多删除10个文件", ShadowToast.getTextOfLatestToast())
        assertEquals("已选择10个", count(audio))
        assertFalse(adapter.data.single { it.name == "song11.mp3" }.isSelected())
    }

    @Test
    fun deniedStorageShowsDeniedDialogAndNoAudioScreen() {
        val main = main()
        main.findViewById<View>(R.id.tv_audio_clean).performClick()
        (ShadowDialog.getLatestDialog() as PermissionTipDialog).findViewById<View>(R.id.tv_sure).performClick()
        idle()
        // This is the request made by the tip dialog's confirm button; it is answered below with a
        // denial for every permission it asked for.
        val asked = shadowOf(main).lastRequestedPermission
        main.onRequestPermissionsResult(
            asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED }
        )
        idle()
        assertTrue(ShadowDialog.getLatestDialog() is PermissionDeniedDialog)
        // Drains every started intent, so no intent, not only the last one, may name the audio
        // screen.
        val started = generateSequence { shadowOf(main).nextStartedActivity }.toList()
        assertTrue(started.none { it.component?.className == AudioFileActivity::class.java.name })
    }
}
