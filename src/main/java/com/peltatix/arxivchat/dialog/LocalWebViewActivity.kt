package com.peltatix.arxivchat.dialog

import android.os.Bundle
import android.webkit.WebView
import androidx.activity.ComponentActivity

/**
 * Shows one of the app's bundled pages, named by the "file" extra (for example
 * "privacy_policy.html"), from the assets folder.
 */
class LocalWebViewActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val file = intent.getStringExtra("file") ?: "privacy_policy.html"
        val webView = WebView(this)
        setContentView(webView)
        webView.loadUrl("file:///android_asset/$file")
    }
}
