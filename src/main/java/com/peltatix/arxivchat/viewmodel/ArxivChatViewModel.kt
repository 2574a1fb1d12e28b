/*
 * Hosts a long-lived WebView chat page for one paper and streams model replies into it. The paper
 * is identified by "pdf_link" from saved state, and its text is loaded from the database so every
 * prompt can carry it. ensureWebView must create the view before loadLocalHtml loads the page, and
 * that load happens only once. sendPrompt and sendMessageFromChat build prompts and hand them to
 * sendMessage, which tracks the streaming coroutine in currentJob so cancelCurrentRequest can stop
 * it. saveMessage reads the history back out of the page into Room, and loadCachedMessages returns
 * it for the same link.
 */
package com.peltatix.arxivchat.viewmodel

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.util.Base64
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.peltatix.arxivchat.R
import com.peltatix.arxivchat.network.DataRepository
import com.peltatix.arxivchat.network.SettingsManager
import com.peltatix.arxivchat.room.database.PaperDataBase
import com.peltatix.arxivchat.room.entity.PaperChatEntity
import com.peltatix.arxivchat.utils.AppContextProvider
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.ByteArrayOutputStream
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Because a ViewModel outlives configuration changes, keeping the WebView here lets the page and
 * its messages persist while the screen is recreated.
 */
@HiltViewModel
class ArxivChatViewModel @Inject constructor(
    private val db: PaperDataBase,
    private val repository: DataRepository,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    /** 当前正在运行的协程 */
    private var currentJob: Job? = null
        
    /** WebView 持久实例 */
    var webView: WebView? = null
       
    /**
     * Set by loadLocalHtml before the load starts, so a second call returns at once even if the
     * first page is still loading; reloading would reset the page and the messages added to it.
     */
    var isHtmlLoaded = false
    
    /**
     * Read once and used both to look up the paper text and as the key for the saved chat records.
     */
    private val pdf_link = savedStateHandle.get<String>("pdf_link") ?: ""

    /**
     * Filled asynchronously by init; prompts built before that query finishes carry an empty paper
     * text, and it stays empty when no record is found.
     */
    private var content:String =""

    init {
        // 启动协程获取 content
        viewModelScope.launch {
            val pdfInfo = db.paperDetailDao().getPaperPDFInfoByPDFLink(pdf_link)
            content = pdfInfo?.content ?: ""
        }
    }

    /**
     * Creates the view only once, so the dark or light background is chosen only at creation;
     * later theme changes must go through applyThemeToWebView.
     */
    fun ensureWebView(isDarkProvider: () -> Boolean) {

        val isDarkTheme = isDarkProvider()

        if (webView == null) {
            webView = WebView(AppContextProvider.context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                // JavaScript is required because every later interaction with the page goes
                // through evaluateJavascript.
                settings.javaScriptEnabled = true
                // 根据当前主题设置背景色
                if (isDarkTheme) {
                    setBackgroundColor(android.graphics.Color.BLACK)
                } else {
                    setBackgroundColor(android.graphics.Color.WHITE)
                }
            }
        }
    }

    /**
     * Requires ensureWebView to have run first; the load and the client are attached through safe
     * calls, but the flag is set either way.
     */
    fun loadLocalHtml(activity: Context, fileName: String, isDarkProvider: () -> Boolean, onLoaded: () -> Unit) {

        if (isHtmlLoaded) return
        isHtmlLoaded = true

        webView?.webViewClient = object : WebViewClient() {
            // The theme script needs a live document, so it is applied when the page first becomes
            // visible; onLoaded fires later, once loading finishes.
            override fun onPageCommitVisible(view: WebView?, url: String?) {
                super.onPageCommitVisible(view, url)
                applyThemeToWebView(isDarkProvider)
            }
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                onLoaded()
            }
        }

        webView?.loadUrl("file:///android_asset/$fileName")
    }

    /**
     * Changes both the native background and the page's own styling, so the area outside the page
     * content and the content itself stay consistent.
     */
    fun applyThemeToWebView(isDarkProvider: () -> Boolean) {

        val isDarkTheme = isDarkProvider()

        webView?.setBackgroundColor(if (isDarkTheme) Color.BLACK else Color.WHITE)

        val js = buildJsForTheme(isDarkTheme)
        webView?.evaluateJavascript(js, null)
    }

    /**
     * Both scripts toggle a dark-mode class on html and on body, and rewrite the element with id
     * themeVars to set the --bg and --fg variables; body is checked because the script may run
     * before it exists.
     */
    private fun buildJsForTheme(isDark: Boolean): String {
        return if (isDark) {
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
    }


    /**
     * After destroy the field is nulled, so any later callback's safe calls on webView do nothing.
     */
    override fun onCleared() {
        super.onCleared()
        webView?.destroy()
        webView = null
    }

    /**
     * 发送消息，实现流式响应。
     *
     * @param userPrompt 用户输入的提示词
     * @param systemPrompt 系统提示词
     * @param onDelta 每收到一段新内容时的回调
     * @param onComplete 当流结束时的回调
     * @param onError 出现错误时的回调
     */
    fun sendMessage(
        userPrompt: String,
        systemPrompt: String,
        onDelta: suspend (String) -> Unit,
        onComplete: () -> Unit,
        onError: (Throwable) -> Unit
    ) {

        // Resets the page's chat state before each request; the loading text is escaped for single
        // quotes because it is embedded in a single-quoted JS string.
        webView?.evaluateJavascript("initChatState()", null)

        // 显示加载动画
        val loadingText = AppContextProvider.context.getString(R.string.generating).replace("'", "\\'")
        webView?.evaluateJavascript("window.showAssistantLoading('$loadingText');", null)
                
        // Only the latest job is kept in currentJob. Each delta is switched to Main because the
        // WebView must be touched on the main thread, and completion or failure is reported there
        // too.
        currentJob = viewModelScope.launch(Dispatchers.IO) {
            try {
                repository.chatCompletionStream(userPrompt, systemPrompt).collect { delta ->
                    withContext(Dispatchers.Main) {
                        onDelta(delta)
                    }
                }
                withContext(Dispatchers.Main) { onComplete() }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) { onError(e) }
            }
        }
    }

    /**
     * Backslashes are escaped first so the escapes added afterwards are not doubled; for example,
     * the input a"b becomes "a\"b", a valid double-quoted JS literal.
     */
    fun jsString(value: String): String {
        return "\"" + value
            .replace("\\", "\\\\")
            .replace("\"", "\\\"")
            .replace("\n", "\\n")
            .replace("\r", "\\r") + "\""
    }
    
    /**
     * index selects a preset user prompt from settings and must be in range; with no settings the
     * list is empty, so any index throws. The preset's title is shown in the chat while its prompt
     * text is what gets sent.
     */
    fun sendPrompt(index: Int ,onComplete: () -> Unit, onError: (Throwable) -> Unit) {

        val arxivAppSettings = SettingsManager.getAppSettings()
        val loadedSettings = arxivAppSettings?.settings
        val user_prompts = loadedSettings?.aiChatPrompts?.user ?: emptyList()
        
        val userPrompt = user_prompts[index]
        // The system prompt is the configured system text, then "Here's the paper:\n", then the
        // paper content.
        val systemPrompt = (loadedSettings?.aiChatPrompts?.system ?: "") + "Here's the paper:\n" + content
        
        webView?.evaluateJavascript("addMessageFromiOS(${jsString(userPrompt.title)}, 'user')", null)
        
        sendMessage(
            userPrompt = userPrompt.prompt,
            systemPrompt = systemPrompt,
            onDelta = { delta ->
                val safeDelta = jsString(delta)
                webView?.evaluateJavascript("window.removeAssistantLoading();", null)
                webView?.evaluateJavascript("receiveContent($safeDelta)", null)
            },
            onComplete = {
                webView?.evaluateJavascript("receiveContentFinished()", null)
                onComplete()
            },
            onError = { error ->
                onError(error)
            }
        )
    }
    
    /**
         * 发送聊天输入的消息：
         *  1. 拼接系统提示词与论文内容
         *  2. 将用户消息显示在 WebView 中
         *  3. 调用 sendMessage 发起请求
         *  4. 把流式内容写入 WebView
         *  5. 完成后通知 WebView
         *
         * @param msg 用户输入的消息
         * @param onComplete 完成时的回调
         * @param onError 出错回调
         */
    fun sendMessageFromChat(
        msg: String,
        onComplete: () -> Unit,
        onError: (Throwable) -> Unit
    ) {

        val arxivAppSettings = SettingsManager.getAppSettings()
        val loadedSettings = arxivAppSettings?.settings
        val systemPrompt = (loadedSettings?.aiChatPrompts?.system ?: "") + "Here's the paper:\n" + content

        // Unlike sendPrompt, the typed message is both shown and sent unchanged; the reply
        // handling is the same, with the loading indicator removed on every delta.
        webView?.evaluateJavascript("addMessageFromiOS(${jsString(msg)}, 'user')", null)

        sendMessage(
            userPrompt = msg,
            systemPrompt = systemPrompt,
            onDelta = { delta ->
                val safeDelta = jsString(delta)
                webView?.evaluateJavascript("window.removeAssistantLoading();", null)
                webView?.evaluateJavascript("receiveContent($safeDelta)", null)
            },
            onComplete = {
                webView?.evaluateJavascript("receiveContentFinished()", null)
                onComplete()
            },
            onError = { error ->
                onError(error)
            }
        )
    }

    /**
     * 取消当前正在进行的请求，并在回调中清理 UI 状态。
     */
    fun cancelCurrentRequest(onCanceled: () -> Unit) {
        // 取消协程
        currentJob?.cancel()
        // sendMessage's onComplete will not run for a cancelled job, so the page's stream is
        // finished here instead.
        currentJob = null

        // 在 WebView 中清理加载动画并完成流式输出
        webView?.evaluateJavascript("window.removeAssistantLoading();", null)
        webView?.evaluateJavascript("receiveContentFinished()", null)

        // 回调外部
        onCanceled()
    }

    /**
     * 保存聊天记录（通过 WebView 提取 + ViewModel 存储）
     */
    fun saveMessage(onDone: () -> Unit) {
        // evaluateJavascript returns the script result JSON-encoded, and the literal string "null"
        // when the function returns null or undefined.
        webView?.evaluateJavascript("getRawContentHistoryWithoutWelcome()") { result ->
            try {
                if (result.isNullOrBlank() || result == "null") {
                    println("⚠️ 没有返回聊天数据")
                    onDone()
                    return@evaluateJavascript
                }

                // 1. 解析 JSON
                val gson = Gson()
                val type = object : TypeToken<List<Map<String, Any>>>() {}.type
                // Each item is expected to be a map with "role" and "content" keys.
                val chatList: List<Map<String, Any>> = gson.fromJson(result, type)

                // 2. 转为 PaperChatEntity 列表
                // 先按顺序分组为 [user, assistant] 对
                val chatPairs = chatList.windowed(size = 2, step = 1, partialWindows = false)
                    .filter { it[0]["role"] == "user" && it[1]["role"] == "assistant" }

                // Windows of two adjacent items keep only a user message immediately followed by
                // an assistant one; for example, user, assistant, user, user, assistant yields two
                // pairs, and the unanswered user message is dropped.
                if (chatPairs.isEmpty()) {
                    println("⚠️ 没有有效的 user/assistant 对话")
                    onDone()
                    return@evaluateJavascript
                }

// 转换为 Room 实体
                val newEntities = chatPairs.flatMap { (userMsg, assistantMsg) ->
                    listOf(
                        PaperChatEntity(
                            pdf_link = pdf_link,
                            role = "user",
                            content = userMsg["content"].toString()
                        ),
                        PaperChatEntity(
                            pdf_link = pdf_link,
                            role = "assistant",
                            content = assistantMsg["content"].toString()
                        )
                    )
                }
                // 3. 删除数据库中旧记录 & 写入新记录（异步）
                CoroutineScope(Dispatchers.IO).launch {
                    // Old records for this link are deleted before the new ones are inserted, so
                    // the saved set mirrors the page instead of growing. A missing content value
                    // is stored as the text "null". This scope is not tied to the ViewModel, so
                    // the save continues after onCleared, and finally always reports onDone on
                    // Main.
                    try {
                        val dao = db.paperChatDao()
                        dao.deleteByLink(pdf_link)
                        dao.insertAll(newEntities)
                        println("✅ 已保存 ${newEntities.size} 条聊天记录（论文: $pdf_link）")
                    } catch (e: Exception) {
                        println("❌ 数据库保存失败: ${e.message}")
                        e.printStackTrace()
                    } finally {
                        withContext(Dispatchers.Main) { onDone() }
                    }
                }

            } catch (e: Exception) {
                // Parse failures still call onDone so the caller is not left waiting.
                println("❌ 解析失败: ${e.message}")
                e.printStackTrace()
                onDone()
            }
        }
    }


    /**
     * Returns the records saved by saveMessage for this paper, in the order the DAO gives them.
     */
    fun loadCachedMessages(onDone: (List<PaperChatEntity>) -> Unit) {
        viewModelScope.launch {
            val cached = db.paperChatDao().getChatsByLink(pdf_link)
            withContext(Dispatchers.Main) {
                onDone(cached)
            }
        }
    }

    companion object {
        /**
         * NO_WRAP keeps line breaks out of the Base64 text so it can be embedded in a data URI;
         * PNG is lossless, so the quality value of 100 has no effect.
         */
        fun bitmapToBase64DataUri(resId: Int, context: Context): String {
            val bitmap = BitmapFactory.decodeResource(context.resources, resId)
            val byteArrayOutputStream = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
            val byteArray = byteArrayOutputStream.toByteArray()
            val base64 = Base64.encodeToString(byteArray, Base64.NO_WRAP)
            return "data:image/png;base64,$base64"
        }
    }

    /**
     * 导出 WebView 中的 Markdown 内容
     */
    fun getMarkdownFromWebView(onResult: (String) -> Unit) {
        // Asks the page for its chat as Markdown under a fixed export title; evaluateJavascript
        // delivers the result on the main thread.
        webView?.evaluateJavascript("getMarkdown({title:'对话导出'})") { result ->
            if (result != null && result.isNotBlank() && result != "null") {
                // The result is a JSON string literal; Gson undoes all its escapes (newlines, quotes,
                // backslashes, unicode escapes) in one pass. A blank or "null" result yields "".
                val markdown = Gson().fromJson(result, String::class.java)
                onResult(markdown)
            } else {
                onResult("")
            }
        }
    }

}
