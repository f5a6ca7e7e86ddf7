/*
 * An update prompt built on BaseDialog. init fills the version text and then wires the buttons,
 * and mustUpdate decides both whether the dialog can be cancelled and whether the cancel button
 * exists.
 */
package com.cleaner.core.common.dialog

import android.animation.AnimatorSet
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import app.ui.dialog.BaseDialog
import app.util.click
import com.yk.clear.faster.R

/**
 * Shows a newer version, its notes and its download link. "Update" opens the link; a required
 * update can be neither cancelled nor dismissed with back.
 */
class VersionDialog(
    private val activity: Activity,
    private val versionId: String,
    private val versionBody: String,
    private val downloadUrl: String,
    private val mustUpdate: Boolean
) : BaseDialog(activity) {

    override fun init() {
        // With mustUpdate set, the back key can no longer close the dialog.
        setCancelable(!mustUpdate)
        findViewById<TextView>(R.id.tv_version_id).text = "发现新版本 V$versionId"
        findViewById<TextView>(R.id.tv_version_body).text = versionBody
        findViewById<TextView>(R.id.tv_download_url).text = downloadUrl
        findViewById<TextView>(R.id.tv_update).click {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)))
            // A required update stays open after the link is launched, so returning to the app
            // shows the dialog again.
            if (!mustUpdate) dismiss()
        }
        // Hidden for required updates, which leaves the update button as the only way forward.
        findViewById<TextView>(R.id.tv_cancel).visibility = if (mustUpdate) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.tv_cancel).click {
            dismiss()
        }
    }

    override fun getContentViewId(): Int = R.layout.dialog_version_cks

    /**
     * Returns the same 0.8 as the base default.
     */
    override fun setWidthScale(): Float = 0.8f

    override fun setEnterAnim(): AnimatorSet? = null

    override fun setExitAnim(): AnimatorSet? = null
}
