/*
 * Tests the settings and feedback screens against the server started by StubServerTest. Taps go
 * through tap, which idles the looper 600 ms so each click is accepted. Server replies are awaited
 * with waitFor because HTTP runs off the main thread. Server state is set per test with putConfig
 * and read back with feedbacks. The account-cancel and revoke tests reach settings from the
 * launcher, so both screens can be checked as closed after the three-second reset.
 */
package com.yk.clear.faster.ui.mine

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import app.ui.dialog.LogoutDialog
import app.ui.dialog.RevokePrivacyDialog
import com.cleaner.core.common.config.ACCKS
import com.cleaner.core.common.config.PrivacyState
import com.cleaner.core.common.dialog.VersionDialog
import com.yk.clear.faster.R
import com.yk.clear.faster.StubServerTest
import com.yk.clear.faster.ui.main.MainActivity
import com.yk.clear.faster.ui.wb.WebCKSActivity
import com.yk.clear.faster.util.AppUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SettingsTest : StubServerTest() {

    /** Lets the 500 ms double-click guard pass and pending main-thread work run. */
    private fun advance(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private fun protect(): ProtectCKSActivity = Robolectric.buildActivity(ProtectCKSActivity::class.java).setup().get()

    private fun tap(activity: Activity, id: Int) {
        activity.findViewById<android.view.View>(id).performClick()
        // 600 ms rather than 500, so that back-to-back taps in one test, such as the two update
        // checks, are each accepted.
        advance(600)
    }

    private fun tapInDialog(dialog: Dialog, id: Int) {
        dialog.findViewById<TextView>(id).performClick()
        // A zero advance still runs what the dialog's click posted, such as showing the next
        // dialog, without moving the clock.
        advance(0)
    }

    /**
     * mustUpdate is false and the download URL points at the stub server's port; only versionId
     * varies between cases.
     */
    private fun versionConfig(versionId: String) =
        "{\"versionId\":\"$versionId\",\"versionBody\":\"修复了已知问题\",\"downloadUrl\":\"http://127.0.0.1:8726/app.apk\",\"mustUpdate\":false}"

    @Test
    fun updateCheckToastsWhenNotNewerAndShowsVersionDialogWhenNewer() {
        val activity = protect()
        assertEquals("V " + AppUtils.getAppVersionName(), activity.findViewById<TextView>(R.id.tv_version).text.toString())

        // The same version as the installed one, so the check must answer with the up-to-date
        // toast and no version dialog.
        server.putConfig("version_message_info", versionConfig(AppUtils.getAppVersionName()))
        // Counted before the tap because the latest toast text could be left over from earlier;
        // waiting for the count to grow ties the check to this tap.
        val toasts = ShadowToast.shownToastCount()
        tap(activity, R.id.rl_update1)
        waitFor("up-to-date toast") { ShadowToast.shownToastCount() > toasts }
        assertEquals("您已是最新版本", ShadowToast.getTextOfLatestToast())
        assertFalse(ShadowDialog.getLatestDialog() is VersionDialog)

        // A version far above the installed one, so the reply must open the version dialog showing
        // the config's three fields.
        server.putConfig("version_message_info", versionConfig("99.0.1"))
        tap(activity, R.id.rl_update1)
        waitFor("version dialog") { ShadowDialog.getLatestDialog() is VersionDialog }
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertTrue(dialog.findViewById<TextView>(R.id.tv_version_id).text.contains("99.0.1"))
        assertEquals("修复了已知问题", dialog.findViewById<TextView>(R.id.tv_version_body).text.toString())
        assertEquals("http://127.0.0.1:8726/app.apk", dialog.findViewById<TextView>(R.id.tv_download_url).text.toString())
    }

    @Test
    fun feedbackRefusesEmptyTextAndSendsTextAndContactToServer() {
        val activity = Robolectric.buildActivity(FeedbackCKSActivity::class.java).setup().get()
        // Empty content is refused before any contact check.
        tap(activity, R.id.tv_submit)
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast())
        activity.findViewById<EditText>(R.id.et_content).setText("铃声列表加载慢")
        activity.findViewById<EditText>(R.id.et_contact).setText("12345")
        tap(activity, R.id.tv_submit)
        // A five-digit contact fails the phone number check, and neither refusal reaches the
        // server.
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast())
        assertTrue(server.feedbacks().isEmpty())

        activity.findViewById<EditText>(R.id.et_contact).setText("13800000000")
        tap(activity, R.id.tv_submit)
        // The activity finishing marks the server's reply; the toast and the single stored
        // feedback are checked after it.
        waitFor("thanks") { activity.isFinishing }
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast())
        assertEquals(1, server.feedbacks().size)
        assertEquals("铃声列表加载慢", server.feedbacks()[0]["content"])
        assertEquals("13800000000", server.feedbacks()[0]["contact"])
    }

    /** Opens the settings from the launcher, turns the switch on, and returns both screens. */
    private fun settingsFromLauncher(): Pair<MainActivity, ProtectCKSActivity> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<TextView>(R.id.tv_settings).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(ProtectCKSActivity::class.java.name, intent.component!!.className)
        val protect = Robolectric.buildActivity(ProtectCKSActivity::class.java, intent).setup().get()
        tap(protect, R.id.iv_check)
        // The switch state is held by the ACCKS singleton, so assertResetAfterThreeSeconds can
        // later see the reset clear it.
        assertTrue(ACCKS.getInstance().getCheckState())
        return main to protect
    }

    private fun assertResetAfterThreeSeconds(toast: String, vararg screens: Activity) {
        assertEquals(toast, ShadowToast.getTextOfLatestToast())
        // Two seconds in, nothing is reset yet; only the third second clears the agreement and the
        // switch and finishes every screen passed in.
        advance(2_000)
        assertTrue(PrivacyState.INSTANCE.isAgreed())
        assertFalse(screens.any { it.isFinishing })
        advance(1_000)
        assertFalse(PrivacyState.INSTANCE.isAgreed())
        assertFalse(ACCKS.getInstance().getCheckState())
        assertTrue(screens.all { it.isFinishing })
    }

    @Test
    fun accountCancelThroughTwoDialogsResetsAgreementAndClosesEveryScreen() {
        val (main, protect) = settingsFromLauncher()
        tap(protect, R.id.rl_account_unregist)
        val first = ShadowDialog.getLatestDialog()
        assertTrue(first is LogoutDialog && first.isShowing)
        tapInDialog(first, R.id.tv_sure)
        val second = ShadowDialog.getLatestDialog()
        // A new second dialog, not the first one reused, must ask for the final confirmation.
        assertTrue(second is LogoutDialog && second !== first && second.isShowing)
        assertEquals("确认注销", second.findViewById<TextView>(R.id.tv_title).text.toString())
        tapInDialog(second, R.id.tv_sure)
        assertResetAfterThreeSeconds("已注销，3s后将自动退出应用", main, protect)
    }

    @Test
    fun revokeResetsAgreementAndClosesEveryScreen() {
        val (main, protect) = settingsFromLauncher()
        tap(protect, R.id.rl_delete_user)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is RevokePrivacyDialog && dialog.isShowing)
        tapInDialog(dialog, R.id.tv_sure)
        assertResetAfterThreeSeconds("已撤销协议，3s后将自动退出应用", main, protect)
    }

    @Test
    fun switchStateIsKeptForTheNextSettingsScreen() {
        val first = protect()
        assertFalse(first.findViewById<ImageButton>(R.id.iv_check).isSelected)
        tap(first, R.id.iv_check)
        assertTrue(first.findViewById<ImageButton>(R.id.iv_check).isSelected)
        // A new screen reads the state the previous one left, so each toggle carries over: on,
        // then off again.
        val second = protect()
        assertTrue(second.findViewById<ImageButton>(R.id.iv_check).isSelected)
        tap(second, R.id.iv_check)
        assertFalse(protect().findViewById<ImageButton>(R.id.iv_check).isSelected)
    }

    @Test
    fun agreementRowOpensTheLocalPageInTheWebScreen() {
        val activity = protect()
        tap(activity, R.id.rl_invite1)
        val intent = shadowOf(activity).nextStartedActivity
        val web = Robolectric.buildActivity(WebCKSActivity::class.java, intent).setup().get()
        assertEquals("用户协议", web.findViewById<TextView>(R.id.tv_title).text.toString())
        // The row opens the bundled user agreement asset; the next check confirms that the asset
        // exists and holds the title text.
        assertEquals("file:///android_asset/user_agreement.html", shadowOf(web.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
        assertTrue(web.assets.open("user_agreement.html").bufferedReader().readText().contains("用户协议"))
    }
}
