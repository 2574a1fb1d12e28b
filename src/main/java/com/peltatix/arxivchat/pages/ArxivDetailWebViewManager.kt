/*
 * Drives an asset HTML page for an arXiv article detail view inside a WebView and keeps a Compose
 * height state in step with it. loadLocalHtml must run first: it themes the page once it becomes
 * visible, then sets localized button labels, then calls onLoaded, after which updateSection can
 * fill content through page-defined setX functions. The page calls back through the
 * JavascriptInterface methods below, which it expects to find on window.Android. Height reports
 * reach contentHeight either on demand or from the observer that injectAutoHeightObserver
 * installs.
 */
package com.peltatix.arxivchat.pages

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.peltatix.arxivchat.R
import com.google.gson.Gson
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class ArxivDetailWebViewManager(//管理 WebView 的所有逻辑 JS 注入 JS 调用
    private val webView: WebView,
    private val onAuthorClick: ((String) -> Unit)? = null,
    private val onSummaryClick:(() -> Unit)? = null,
    private val onMemberClick:(() -> Unit)? = null
) {
    /**
     * Runs on the main dispatcher, so every script launched here reaches the WebView on the UI
     * thread.
     */
    private val scope = MainScope()
    private val gson = Gson()
    /**
     * Stays 0 until the page reports a height through onHeightChanged.
     */
    internal val contentHeight = mutableStateOf(0)

    /** 获取内容高度（用于外部绑定，比如 Column 的 height 修饰符） */
    fun getContentHeight(): MutableState<Int> = contentHeight//可以响应式更新

    /**
     * Measures #article-content, or the body if that element is absent, and calls the bridge only
     * when window.Android.onHeightChanged exists.
     */
    private val reportHeightJs = """
var container = document.getElementById('article-content') || document.body;
var height = container.scrollHeight;
if (window.Android && window.Android.onHeightChanged) {
    window.Android.onHeightChanged(height);
}
""".trimIndent()

    // ==================== 公式刷新函数 ====================
    fun refreshMathJax() {//重新排版页面中的 MathJax 公式
        evaluateJs("""
        (function() {
            if (typeof MathJax !== 'undefined' && MathJax.typesetPromise) {
                MathJax.typesetPromise();
            }
        })();
    """.trimIndent())
    }

    // ==================== 加载本地 HTML ====================
    fun loadLocalHtml(
        context: Context,
        fileName: String,
        isDarkProvider: () -> Boolean,
        onLoaded: () -> Unit
    ) {
        // Replaces any client already set on this WebView.
        webView.webViewClient = object : WebViewClient() {//等加载完客户端
            override fun onPageCommitVisible(view: WebView?, url: String?) {
                super.onPageCommitVisible(view, url)
                // Applied at commit, before onPageFinished, so the page is themed as soon as it is
                // visible rather than only after every resource has loaded.
                applyThemeToWebView(isDarkProvider)//提交后马上调用
            }
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Runs only after load, because the setSummaryButtonName and setMemberButtonName
                // functions are defined by the page's own scripts.
                setLocalizedTexts()
                onLoaded.invoke()
            }
        }
        webView.loadUrl("file:///android_asset/$fileName")
    }

    // ==================== 主题切换 ====================
    private fun buildJsForTheme(isDark: Boolean): String =
        if (isDark) {
            """
        (function() {
            document.documentElement.classList.add('dark-mode');
            if (document.body) document.body.classList.add('dark-mode');
            var vars = document.getElementById('themeVars');
            if (vars) vars.textContent=':root{--bg:#121212;--fg:#e0e0e0}';
        })();
        """
        } else {
            """
        (function() {
            document.documentElement.classList.remove('dark-mode');
            if (document.body) document.body.classList.remove('dark-mode');
            var vars = document.getElementById('themeVars');
            if (vars) vars.textContent=':root{--bg:#ffffff;--fg:#333333}';
        })();
        """
        }

    /**
     * Applies the theme in two forms: the dark-mode class with CSS variable overrides in
     * #themeVars, and a data-theme attribute on the root element.
     */
    fun applyThemeToWebView(isDarkProvider: () -> Boolean) {
        webView.evaluateJavascript(buildJsForTheme(isDarkProvider()), null)
        val themeValue = if (isDarkProvider()) "dark" else "light"
        webView.evaluateJavascript("document.documentElement.setAttribute('data-theme', '$themeValue');", null)
    }

    // ==================== JS 调用 ====================
    private fun setLocalizedTexts() {
        val ctx = webView.context
        val summaryText = ctx.getString(R.string.summary_one_sentence)
        val memberText = ctx.getString(R.string.trial_member)
        // jsString quotes and escapes the resource text, so quotes or newlines in a translation
        // cannot break the call.
        evaluateJs("window.setSummaryButtonName(${jsString(summaryText)});")
        evaluateJs("window.setMemberButtonName(${jsString(memberText)});")
    }

    /**
     * Unknown keys return without running anything. For String fields, a null or non-String value
     * becomes "". Example: ("title", "A \"B\"") runs setTitle("A \"B\""). For summary, canSummary
     * is written raw and defaults to false.
     */
    fun updateSection(key: String, value: Any?, extra: Map<String, Any?>? = null) {
        val functionName = when (key) {
            "title" -> "setTitle(${jsString(value as? String ?: "")});"
            "authors" -> "setAuthors(${jsonEncode(value)});"
            "subjects" -> "setSubjects(${jsString(value as? String ?: "")});"
            "citation" -> "setCitation(${jsString(value as? String ?: "")});"
            "enDescription" -> "setEnglishDescription(${jsString(value as? String ?: "")});"
            "cnDescription" -> "setChineseDescription(${jsString(value as? String ?: "")});"
            "summary" -> "setSummary(${jsString(value as? String ?: "")}, ${jsString(extra?.get("listSummaryIconStr")?.toString() ?: "")}, ${extra?.get("canSummary") ?: false});"
            "subtitle" -> "setSubtitle(${jsString(value as? String ?: "")});"
            "comments" -> "setComments(${jsString(value as? String ?: "")});"
            "submissionHistory" -> {if(value is List<*>)try{"setSubmissionHistory(${jsonEncode(value)});"}catch (e:Exception){return}else return} // ⚠️ 传递对象数组
            else -> return
        }

        // The IIFE keeps any variables the called function leaks out of page globals.
        evaluateJs("""
        (function() {
            $functionName
        })();
    """.trimIndent())
    }

    private fun domId(key: String): String = mapOf(
        "title" to "title",
        "authors" to "authors",
        "subjects" to "subjects",
        "citation" to "citation",
        "enDescription" to "enDescription",
        "cnDescription" to "cnDescription",
        "summary" to "summary",
        "subtitle" to "subtitle",
        "comments" to "comments",
        "submissionHistory" to "submissionHistory",

        ).getOrDefault(key, key)

    //==================== 监听高度 ====================

    /** JS → 获取当前内容高度 */
    fun requestContentHeight() {
        val js = "(function(){ $reportHeightJs })();"

        evaluateJs(js)
    }

    /** JS → 注册宿主JS接口 callback: window.Android.onHeightChanged(height) */
    fun injectAutoHeightObserver() {
        // The __heightObserverInstalled flag makes repeat calls no-ops, so observers are never
        // stacked. DOM mutations, body resizes where ResizeObserver exists, and the load event all
        // trigger a report, plus one immediate report.
        val js = """
    (function () {
        if (window.__heightObserverInstalled) return;
        window.__heightObserverInstalled = true;
        
        function postHeight() { ${reportHeightJs} }

        // 监听各种变化
        new MutationObserver(postHeight).observe(document.body, { childList: true, subtree: true, characterData: true });
        if (window.ResizeObserver) { new ResizeObserver(postHeight).observe(document.body); }
        window.addEventListener('load', postHeight);
        
        postHeight(); // 初始化上报
    })();
    """.trimIndent()
        // Calls evaluateJavascript directly rather than through evaluateJs, so the caller must
        // already be on the UI thread.
        webView.evaluateJavascript(js, null)
    }

    /**
     * Safe to call from any thread. The script runs later on the main thread, in launch order.
     */
    fun evaluateJs(script: String) {
        scope.launch {
            webView.evaluateJavascript(script, null)
        }
    }

    // ==================== JSInterface ====================
    @JavascriptInterface fun onAuthorClick(author: String) { onAuthorClick?.invoke(author) }
    @JavascriptInterface fun onSummaryClick() { onSummaryClick?.invoke() }
    @JavascriptInterface fun onMemberClick() { onMemberClick?.invoke() }
    /**
     * JavascriptInterface methods are invoked on a WebView background thread, not the UI thread.
     */
    @JavascriptInterface fun onHeightChanged(height: Int) {
        Log.d("WebViewDebug", "Height from JS: $height")
        // Switches to Main before writing the Compose state.
        scope.launch(Dispatchers.Main) { getContentHeight().value = height }
    }

    // ==================== 工具 ====================
    private fun jsString(value: String): String {
        // Backslashes are escaped first so the backslashes added for quotes and line breaks are
        // not doubled. Example: a"b\ becomes "a\"b\\".
        return "\"${value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\r", "\\r").replace("\n", "\\n")}\""
    }

    /**
     * Strings reuse jsString, numbers and booleans become bare literals, and any other object is
     * serialized by Gson as JSON, which is valid JavaScript literal syntax.
     */
    private fun jsonEncode(value: Any?): String = when (value) {
        null -> "null"
        is String -> jsString(value)
        is Number, is Boolean -> value.toString()
        is List<*>, is Map<*, *> -> gson.toJson(value)
        else -> gson.toJson(value)
    }

    companion object {
        /**
         * Turns a drawable resource into an inline data URI that HTML can use without file access.
         */
        fun bitmapToBase64DataUri(resId: Int, context: Context): String {
            val bitmap = BitmapFactory.decodeResource(context.resources, resId)
            val output = ByteArrayOutputStream()
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)
            val bytes = output.toByteArray()
            // NO_WRAP omits line breaks, which would otherwise split the data URI.
            val encoded = Base64.encodeToString(bytes, Base64.NO_WRAP)
            return "data:image/png;base64,$encoded"
        }
    }
}
