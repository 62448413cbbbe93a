/*
 * In-app web page screen whose title and address come from intent extras. A missing title shows as
 * empty and a missing url loads nothing.
 */
package com.nortatra.xidi.ui.activity

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.nortatra.xidi.R
import com.nortatra.xidi.base.BaseActivity

/**
 * 网页: 标题 "title", 地址 "url"
 */
class CommonWebActivity : BaseActivity() {

    override fun layoutId(): Int = R.layout.activity_common_web

    override fun title(): String = intent.getStringExtra("title") ?: ""

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<WebView>(R.id.web_view).run {
            settings.javaScriptEnabled = true
            // A plain WebViewClient makes links open inside this WebView instead of being handed
            // to another app.
            webViewClient = WebViewClient()
        }
    }

    override fun initData() {
        intent.getStringExtra("url")?.let { findViewById<WebView>(R.id.web_view).loadUrl(it) }
    }

    override fun onViewClick() {
    }
}
