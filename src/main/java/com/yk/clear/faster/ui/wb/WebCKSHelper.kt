/*
 * Starts WebCKSActivity with the extras it reads: showAssetPage for a bundled HTML file, showWeb
 * for a remote url after logging an analytics event.
 */
package com.yk.clear.faster.ui.wb

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.umeng.analytics.MobclickAgent

object WebCKSHelper {

    /**
     * Intent keys shared with WebCKSActivity, which reads them back; renaming one side breaks the
     * other.
     */
    const val EXTRA_URL = "url"
    const val EXTRA_TITLE = "title"

    /**
     * Opens the local page assets/<key>.html under title.
     */
    fun showAssetPage(context: Context, key: String, title: String, flag: Int = 0) {
        val intent = Intent(context, WebCKSActivity::class.java)
        intent.putExtra(EXTRA_URL, "file:///android_asset/$key.html")
        intent.putExtra(EXTRA_TITLE, title)
        context.startActivity(intent)
    }

    /**
     * Opens url; tag is the analytics event of the entry.
     */
    fun showWeb(activity: Activity, url: String, tag: String) {
        MobclickAgent.onEvent(activity, tag)
        val intent = Intent(activity, WebCKSActivity::class.java)
        intent.putExtra(EXTRA_URL, url)
        activity.startActivity(intent)
    }
}
