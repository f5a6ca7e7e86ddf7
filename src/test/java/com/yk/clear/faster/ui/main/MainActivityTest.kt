/*
 * Checks the launcher's first-start flow under Robolectric. The agreement dialog keeps the tab
 * fragments out until it is accepted, and its clickable spans open the two bundled agreement
 * pages. Accepting stores the choice, shows the permission dialog and adds the ring and tax tabs
 * with ring visible, and a later launch skips both dialogs. Declining instead finishes the
 * activity with the agreement still not accepted.
 */
package com.yk.clear.faster.ui.main

import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import com.cleaner.core.common.config.PrivacyState
import com.yk.clear.faster.R
import com.yk.clear.faster.ui.ring.CKSRingFragment
import com.yk.clear.faster.ui.splash.AgreementCKSDialog
import com.yk.clear.faster.ui.splash.PermissionDialog
import com.yk.clear.faster.ui.tax.CKSTaxFragment
import com.yk.clear.faster.ui.wb.WebCKSHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun fragment(activity: MainActivity, type: Class<*>) =
        activity.supportFragmentManager.fragments.single { type.isInstance(it) }

    @Test
    fun firstStartAsksAgreementThenShowsTabsAndIsNotAskedAgain() {
        val activity = launch()
        val agreement = ShadowDialog.getShownDialogs().single { it is AgreementCKSDialog }
        assertTrue(agreement.isShowing)
        // No fragment is added while the agreement is pending.
        assertTrue(activity.supportFragmentManager.fragments.isEmpty())
        val agreementText = agreement.findViewById<TextView>(R.id.tv_agreement).text as Spanned
        // Clicks every span in the agreement text; each one starts the web screen, so two intents
        // are read next and compared in any order.
        agreementText.getSpans(0, agreementText.length, ClickableSpan::class.java).forEach { it.onClick(activity.window.decorView) }
        val pages = listOf(shadowOf(activity).nextStartedActivity, shadowOf(activity).nextStartedActivity)
        assertEquals(setOf("file:///android_asset/privacy_agreement.html", "file:///android_asset/user_agreement.html"),
            pages.map { it.getStringExtra(WebCKSHelper.EXTRA_URL) }.toSet())

        agreement.findViewById<TextView>(R.id.tv_agree).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(PrivacyState.INSTANCE.isAgreed())
        assertFalse(agreement.isShowing)
        assertTrue(ShadowDialog.getLatestDialog() is PermissionDialog)
        assertFalse(fragment(activity, CKSRingFragment::class.java).isHidden)
        assertTrue(fragment(activity, CKSTaxFragment::class.java).isHidden)

        // Switching tab hides the ring fragment and shows the tax one; the idle lets the fragment
        // transaction run.
        activity.findViewById<TextView>(R.id.tv_tab_tax).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(fragment(activity, CKSRingFragment::class.java).isHidden)
        assertFalse(fragment(activity, CKSTaxFragment::class.java).isHidden)

        // Forgets the first launch's dialogs so the check below sees only the second launch. The
        // agreed state is kept, so neither dialog appears and both tabs are added at once.
        ShadowDialog.reset()
        val next = launch()
        assertTrue(ShadowDialog.getShownDialogs().none { it is AgreementCKSDialog || it is PermissionDialog })
        assertEquals(2, next.supportFragmentManager.fragments.size)
    }

    @Test
    fun laterClosesTheApp() {
        val activity = launch()
        ShadowDialog.getShownDialogs().single { it is AgreementCKSDialog }
            .findViewById<TextView>(R.id.tv_cancel).performClick()
        assertTrue(activity.isFinishing)
        assertFalse(PrivacyState.INSTANCE.isAgreed())
    }
}
