/*
 * Tests a paper's AI chat page: asking a question, the automatic first preset prompt, storing and
 * replaying the chat, sign-in and pay gates, and Markdown export. ChatPageWebView, a WebView
 * shadow, records every script in order and keeps the page's message list the way chatList.html
 * would, so the two getter scripts can answer. answers() rebuilds the finished streamed replies
 * from the recorded scripts. expected() asks the chat service directly with the same system prompt
 * so each reply can be compared exactly. PaperDriver supplies the backend, device setup and
 * Compose rule chain.
 */
package com.peltatix.arxivchat.ui

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebView
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextInput
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import com.peltatix.arxivchat.FakeAndroidKeyStore
import com.peltatix.arxivchat.R
import com.peltatix.arxivchat.network.AXNonMemberUsageLimiter
import com.peltatix.arxivchat.network.DataRepository
import com.peltatix.arxivchat.network.SettingsManager
import com.peltatix.arxivchat.room.database.PaperDataBase
import java.io.File
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView

/**
 * Robolectric runs no JavaScript: this WebView records each script the app hands to the page and
 * answers the two getters the way chatList.html does, from the messages those scripts put there.
 */
@Implements(WebView::class)
class ChatPageWebView : ShadowWebView() {
    /**
     * Every script the app evaluated, in order. answers() reads it, and the tests check exact
     * script strings in it.
     */
    val scripts = mutableListOf<String>()
    /**
     * Role and content pairs in page order, used to answer the history and Markdown getters.
     */
    private val messages = mutableListOf<Pair<String, String>>()
    /**
     * True from the first chunk of a reply until receiveContentFinished, so later chunks are
     * appended to the last message instead of starting a new one.
     */
    private var streaming = false

    @Implementation
    override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
        super.evaluateJavascript(script, callback)
        scripts += script
        // Takes the first argument when it is a JSON string right after "name(". For example,
        // receiveContent("a\"b") yields a"b. Scripts that start with "window." or take no string
        // argument give null.
        val arg = Regex("^\\w+\\((\".*\")").find(script)?.groupValues?.get(1)?.let { JsonParser.parseString(it).asString }
        // Dispatches on the text before the first '('. Only a user bubble (the script contains
        // 'user')) is added by addMessageFromiOS, while loadMessages replays a stored assistant
        // message.
        when (script.substringBefore('(')) {
            "addMessageFromiOS" -> if (arg != null && script.contains("'user')")) messages += "user" to arg
            "loadMessages" -> messages += "assistant" to arg!!
            "receiveContent" -> if (streaming) messages[messages.lastIndex] = "assistant" to messages.last().second + arg
                else { messages += "assistant" to arg!!; streaming = true }
            "receiveContentFinished" -> streaming = false
        }
        val gson = GsonBuilder().disableHtmlEscaping().create()
        when {
            // The history comes back as a JSON array of {role, content} objects, in the order the
            // messages were added.
            script.startsWith("getRawContentHistoryWithoutWelcome") ->
                callback?.onReceiveValue(gson.toJson(messages.map { mapOf("role" to it.first, "content" to it.second) }))
            // The Markdown is a heading, then each message as a bold role label followed by its
            // content, separated by blank lines.
            script.startsWith("getMarkdown") ->
                callback?.onReceiveValue(gson.toJson("# 对话导出\n\n" + messages.joinToString("\n\n") { "**${it.first}:**\n\n${it.second}" }))
        }
    }
}

/** Issue 12: the AI guide of a paper (chat over the paper's text) and its export as Markdown. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ChatPageWebView::class])
class PaperChatTest {
    companion object {
        /**
         * Runs once before any test of this class, so the app's key store calls have a provider
         * under Robolectric.
         */
        @JvmStatic @BeforeClass fun ks() { FakeAndroidKeyStore.install() }
        /**
         * Must be the title of a paper on page 1 of the hot list; openPaper fails otherwise.
         */
        const val TITLE = "Causal Abstractions for Explaining Agent Decisions"
    }
    val app = PaperDriver()
    /**
     * Rules run in PaperDriver's order: backend, then the device setup, then the Compose activity.
     */
    @get:Rule val chain: RuleChain = app.rules
    /**
     * Lazy, so it is built on first use inside a test, after the rules have started the backend.
     */
    private val repo by lazy { DataRepository() }
    /**
     * Set by openSignedIn; expected() needs it to find the stored PDF text.
     */
    private lateinit var pdfLink: String
    private val db get() = PaperDataBase.getInstance(app.backend.context)
    /**
     * appSettings is non-null only after the device rule has loaded the settings.
     */
    private val prompts get() = SettingsManager.appSettings!!.settings.aiChatPrompts

    /**
     * Walks the view tree depth first and collects every WebView in it.
     */
    private fun webViews(v: View): List<WebView> =
        if (v is WebView) listOf(v) else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { webViews(g.getChildAt(it)) } }.orEmpty()

    /** The chat page's WebView, once the page reports chatList.html loaded. */
    private fun openGuide(): ChatPageWebView {
        app.click(app.string(R.string.ai_intro))
        lateinit var view: WebView
        app.waitUntil("chat WebView") {
            webViews(app.compose.activity.window.decorView)
                .firstOrNull { shadowOf(it).lastLoadedUrl == "file:///android_asset/chatList.html" }?.also { view = it } != null
        }
        val page = shadowOf(view) as ChatPageWebView
        // The shadow does not finish page loads, so the client's onPageFinished is called by hand
        // to start the app's page-ready handling.
        page.webViewClient.onPageFinished(view, page.lastLoadedUrl)
        app.settle()
        return page
    }

    /** The answers streamed to the page, each once finished. */
    private fun answers(page: ChatPageWebView): List<String> {
        // Joins consecutive receiveContent chunks until receiveContentFinished(). For example,
        // chunks "Hel" and "lo" then the finish give ["Hello"]. A reply still streaming is not
        // counted, and replayed loadMessages calls never are.
        val out = mutableListOf<String>(); var cur: StringBuilder? = null
        for (s in page.scripts) when {
            s.startsWith("receiveContent(") -> (cur ?: StringBuilder().also { cur = it }).append(JsonParser.parseString(s.removePrefix("receiveContent(").removeSuffix(")")).asString)
            s == "receiveContentFinished()" -> cur?.let { out += it.toString(); cur = null }
        }
        return out
    }

    /** What the chat service answers the question about this paper, with the paper's text as system prompt. */
    private fun expected(question: String) = runBlocking {
        val text = db.paperDetailDao().getPaperPDFInfoByPDFLink(pdfLink)!!.content!!
        // Builds the system prompt as the settings' system prompt, a fixed separator, then the
        // paper's stored text, and joins every streamed chunk.
        repo.chatCompletionStream(question, prompts.system + "Here's the paper:\n" + text).toList().joinToString("")
    }

    /**
     * Waits for at least n finished replies, not exactly n.
     */
    private fun waitAnswers(page: ChatPageWebView, n: Int) = app.waitUntil("$n answers") { answers(page).size >= n }

    private fun openSignedIn(): ChatPageWebView {
        app.signIn()
        pdfLink = app.openPaper(TITLE)
        return openGuide()
    }

    /**
     * Quotes text the same way the app's scripts do, so expected script strings match character
     * for character.
     */
    private fun js(text: String) = GsonBuilder().disableHtmlEscaping().create().toJson(text)

    @Test
    fun aQuestionGetsTheStreamedAnswerFromThePaperWhichIsStoredAndRestored() {
        var page = openSignedIn()
        assertTrue(page.scripts.any { it.startsWith("window.setAssistantAvatar('data:image/png;base64,") })
        // With no stored chat, the first preset prompt goes out by itself.
        waitAnswers(page, 1)
        val question = "Which causal model do the explanations fit?"
        // onNode requires exactly one node with a set-text action, that is, the chat's input
        // field.
        app.compose.onNode(hasSetTextAction()).performTextInput(question)
        app.clickIcon("发送")
        waitAnswers(page, 2)
        assertTrue("addMessageFromiOS(${js(question)}, 'user')" in page.scripts)
        val answer = answers(page)[1]
        // Requires the page to receive exactly what the service streams for this question and
        // paper text, chunk order included.
        assertEquals(expected(question), answer)
        assertTrue(answer, answer.contains("causal model whose variables align"))
        // Every page function the app calls is in chatList.html.
        val html = app.backend.context.assets.open("chatList.html").reader().readText()
        // For example, "window.setAssistantAvatar('…')" becomes setAssistantAvatar. Names that are
        // not plain identifiers after the cut are skipped.
        page.scripts.map { it.trim().removePrefix("window.").substringBefore('(') }.filter { it.matches(Regex("\\w+")) }
            .forEach { assertTrue(it, html.contains("function $it(")) }

        app.clickIcon("Back")
        val dao = db.paperChatDao()
        // Leaving the page stores the chat, which can happen after a delay. Four rows means both
        // question and answer pairs were written.
        app.waitUntil("stored chat") { runBlocking { dao.getChatsByLink(pdfLink) }.size == 4 }
        val stored = runBlocking { dao.getChatsByLink(pdfLink) }
        assertEquals(listOf("user", "assistant", "user", "assistant"), stored.map { it.role })
        // The first user row holds the preset's title, not its prompt text, because the title is
        // what the page shows.
        assertEquals(listOf(prompts.user[0].title, answers(page)[0], question, answer), stored.map { it.content })

        page = openGuide()
        app.settle(3)
        // On replay a user message is sent with a trailing semicolon, unlike the live bubble
        // checked above.
        assertTrue("addMessageFromiOS(${js(question)}, 'user');" in page.scripts)
        assertTrue("loadMessages(${js(answer)});" in page.scripts)
        // A stored chat is replayed through loadMessages, and no preset prompt is sent again, so
        // nothing streams.
        assertTrue(answers(page).isEmpty())
    }

    @Test
    fun aPresetPromptSendsItsText() {
        val page = openSignedIn()
        waitAnswers(page, 1)
        // The page shows the preset's title, but the service is asked with its prompt text.
        assertEquals(expected(prompts.user[0].prompt), answers(page)[0])
        val preset = prompts.user[1]
        app.click(preset.title)
        waitAnswers(page, 2)
        assertTrue("addMessageFromiOS(${js(preset.title)}, 'user')" in page.scripts)
        assertEquals(expected(preset.prompt), answers(page)[1])
    }

    @Test
    fun aGuestGoesToSignInAndANonMembersSecondPaperTheSameDayGoesToPay() {
        app.openPaper(TITLE)
        app.click(app.string(R.string.ai_intro))
        app.waitUntil("sign-in") { app.has(app.string(R.string.login_with_google)) }
        app.signIn()
        app.settle(2)
        // If the sign-in page is still shown after signing in, back closes it.
        if (app.has(app.string(R.string.login_with_google))) app.compose.activity.onBackPressedDispatcher.onBackPressed()
        app.settle()
        // Another paper's guide was opened earlier today.
        AXNonMemberUsageLimiter.canUseAIGuide("/pdf/2401.00001")
        app.click(app.string(R.string.ai_intro))
        // The pay page is recognised by its continue button.
        app.waitUntil("pay page") { app.has(app.string(R.string.button_continue)) }
    }

    @Test
    fun exportWritesTheChatAsMarkdownAndSharesIt() {
        val page = openSignedIn()
        waitAnswers(page, 1)
        // A formula's backslashes reach the file as they were typed.
        val question = "What does \$\\nabla L\$ stand for?"
        app.compose.onNode(hasSetTextAction()).performTextInput(question)
        app.clickIcon("发送")
        waitAnswers(page, 2)
        // This icon starts the export and share.
        app.clickIcon("展开")
        // startedIntent unwraps the chooser, so this is the ACTION_SEND intent itself.
        val send = app.startedIntent()!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/markdown", send.type)
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // The shared URI's last path segment names the file the app wrote under cacheDir/export.
        val markdown = File(app.backend.context.cacheDir, "export/${uri.lastPathSegment}").readText()
        assertTrue(markdown, markdown.startsWith("# 对话导出") && markdown.contains(answers(page)[0]) && markdown.contains(question))
    }
}
