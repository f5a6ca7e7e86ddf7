/*
 * Shows one web page inside the app, titled by the EXTRA_TITLE extra and loaded from the EXTRA_URL
 * extra that WebCKSHelper puts in the intent.
 */
package com.yk.clear.faster.ui.wb

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.yk.clear.faster.R
import com.yk.clear.faster.ui.base.BaseCKSActivity

/**
 * A title bar over a WebView that loads the intent's url; links open in the same WebView.
 */
class WebCKSActivity : BaseCKSActivity() {

    override fun setLayoutId(): Int = R.layout.activity_web_cks

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        // A missing title extra leaves the bar blank rather than showing null.
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra(WebCKSHelper.EXTRA_TITLE) ?: ""
        val webView = findViewById<WebView>(R.id.web_view)
        webView.settings.javaScriptEnabled = true
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing links
        // to a browser.
        webView.webViewClient = WebViewClient()
    }

    override fun initData() {
        findViewById<WebView>(R.id.web_view).loadUrl(intent.getStringExtra(WebCKSHelper.EXTRA_URL) ?: "")
    }
}
