/*
 * Shows download progress on the ring screen and sets the ring when the file is ready. onStart
 * shows the download panel. Cancel, pause, error and completion hide it, and only completion goes
 * on to toRing. onAlreadyDownload calls toRing directly, without posting to the UI thread.
 */
package com.yk.clear.faster.ui.ring

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import app.callshow.download.DownloadListener
import app.callshow.download.DownloadTask
import com.yk.clear.faster.R
import com.yk.clear.faster.util.EQLLogUtils
import com.yk.clear.faster.util.EQLThreadUtils
import com.yk.clear.faster.util.isInternetAvailable

 /**
  * Download callbacks for the ring fragment. View changes are posted with runOnUiThread so they
  * run on the main thread whichever thread reports. Once the user has left the ring screen the
  * fragment has no view, and a callback then changes nothing and sets no ring.
  */
 class RingDownloadListener(private val fragment: CKSRingFragment) : DownloadListener {
    override fun onAlreadyDownload() {
        EQLLogUtils.d("download onAlreadyDownload")
        // Called directly on the reporting thread, with no view check.
        fragment.toRing()
    }

    override fun onCancel(downloadTask: DownloadTask?) {
        EQLLogUtils.d("download onCancel")
        EQLThreadUtils.runOnUiThread {
            fragment.view?.findViewById<LinearLayout>(R.id.ll_download)?.visibility = View.GONE
        }
    }

    override fun onCompleted(downloadTask: DownloadTask?) {
        EQLLogUtils.d("download onCompleted")

        EQLThreadUtils.runOnUiThread {
            (fragment.view ?: return@runOnUiThread).findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
            fragment.toRing()
        }
    }

    override fun onDownloading(downloadTask: DownloadTask?) {
        EQLLogUtils.d("download onDownloading")

        EQLThreadUtils.runOnUiThread {
            // Progress is truncated to a whole percent, so 42.7 shows as "42%". A null task shows
            // "null%".
            fragment.view?.findViewById<TextView>(R.id.tv_load_percent)?.text =
                "${downloadTask?.progress?.toInt()}%"

        }
    }

    override fun onError(downloadTask: DownloadTask?, errorCode: Int) {
        EQLLogUtils.d("download onError")

        EQLThreadUtils.runOnUiThread {
            // The toast appears only when offline. If the activity is null, the early return also
            // skips hiding the panel.
            if (!isInternetAvailable())
                Toast.makeText(fragment.activity ?: return@runOnUiThread, "网络连接异常！", Toast.LENGTH_LONG).show()
            fragment.view?.findViewById<LinearLayout>(R.id.ll_download)?.visibility = View.GONE
        }
    }

    override fun onPause(downloadTask: DownloadTask?) {
        EQLLogUtils.d("download onPause")

        EQLThreadUtils.runOnUiThread {
            fragment.view?.findViewById<LinearLayout>(R.id.ll_download)?.visibility = View.GONE
        }
    }

    override fun onPrepare(downloadTask: DownloadTask?) {
        // Only logs; the panel stays as it is until onStart.
        EQLLogUtils.d("download onPrepare")

    }

    override fun onStart(downloadTask: DownloadTask?) {
        EQLLogUtils.d("download onStart")

        EQLThreadUtils.runOnUiThread {
            fragment.view?.findViewById<LinearLayout>(R.id.ll_download)?.visibility = View.VISIBLE
        }
    }

}
