/*
 * Tests a paper's detail page as opened from the Hot list. The tests cover page scripts, read
 * marks, votes and favourites, summary, related papers, translation with its daily limit, and
 * author pages. The Page shadow makes each loadUrl finish on the main looper and stores every
 * evaluated script in a companion list shared by all instances, which clear() empties before each
 * test. The helpers open a paper through the list, then wait on scripts, Room rows or shown text,
 * advancing the Compose clock 100 ms per poll. The expected values come from the server through
 * DataRepository or from the Room database.
 */
package com.peltatix.arxivchat.ui

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.webkit.ValueCallback
import android.webkit.WebView
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.printToString
import com.peltatix.arxivchat.FakeAndroidKeyStore
import com.peltatix.arxivchat.R
import com.peltatix.arxivchat.model.ArxivPaper
import com.peltatix.arxivchat.network.DataRepository
import com.peltatix.arxivchat.pages.ArxivDetailWebViewManager
import com.peltatix.arxivchat.room.database.PaperDataBase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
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
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowWebView

/** A paper's detail (J12–J19) as a user opens it from the Hot list, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PaperDetailTest.Page::class])
class PaperDetailTest {
    companion object {
        /**
         * Installed once for the class, before any activity starts.
         */
        @JvmStatic @BeforeClass fun keyStore() = FakeAndroidKeyStore.install()
    }

    /** What Robolectric's WebView lacks: a loaded page finishes, and the scripts handed to it are kept. */
    @Implements(WebView::class)
    class Page : ShadowWebView() {
        /**
         * The WebView this shadow belongs to, needed as the view argument of the client callbacks.
         */
        @RealObject lateinit var view: WebView

        @Implementation override fun loadUrl(url: String) {
            super.loadUrl(url)
            // Records the most recently loaded page, which is what bridge and the error messages
            // read.
            last = this
            // Posted rather than called directly, so the app sees the commit and finish callbacks
            // after loadUrl returns.
            Handler(Looper.getMainLooper()).post { webViewClient?.onPageCommitVisible(view, url); webViewClient?.onPageFinished(view, url) }
        }

        @Implementation override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
            // Recorded before super, so even a script whose evaluation throws is listed.
            scripts += script
            super.evaluateJavascript(script, callback)
        }

        companion object {
            /**
             * Held in the companion, so it spans every WebView and every test in the JVM; clear()
             * resets it.
             */
            val scripts = mutableListOf<String>()
            var last: Page? = null
            /**
             * The object the app registered under "Android" on the last loaded page. The tests
             * call it as the page's JavaScript would, and it throws if no page has loaded.
             */
            val bridge get() = last!!.getJavascriptInterface("Android") as ArxivDetailWebViewManager
        }
    }

    val app = PaperDriver()
    @get:Rule val chain: RuleChain = app.rules
    private val compose get() = app.compose
    private val backend get() = app.backend
    /**
     * Lazy, so it is created inside a test after the rules have set up the backend.
     */
    private val repo by lazy { DataRepository() }
    private val db get() = PaperDataBase.getInstance(backend.context)
    private fun text(id: Int) = backend.context.getString(id)

    /**
     * Page's companion state would otherwise carry scripts and a WebView from the previous test.
     */
    @Before fun clear() {
        Page.scripts.clear()
        Page.last = null
    }

    @Test
    fun openingShowsThePaperAndMarksItRead() {
        val paper = openHotPaper { true }
        assertEquals("file:///android_asset/detail.html", Page.last!!.lastLoadedUrl)
        val page = backend.context.assets.open("detail.html").reader().readText()
        // article-content is checked along with the functions; each name only has to appear
        // somewhere in detail.html.
        for (f in listOf("setTitle", "setAuthors", "setSummary", "setSubmissionHistory", "stopSummaryLoading", "article-content", "onSummaryClick"))
            assertTrue(f, page.contains(f))
        for (call in listOf("setAuthors([\"${paper.authors!![0]}\"", "setEnglishDescription(\"${paper.des}\")", "setCitation(\"${paper.cite_as}\")",
                "setSubmissionHistory([{\"Version\":\"v1\"", "setSummaryButtonName(\"${text(R.string.summary_one_sentence)}\")"))
            waitForScript(call)
        // query returns the first column as text, so the read flag reads "1".
        waitFor { query("SELECT userOpt_isRead FROM papers_hot WHERE id = ${paper.id}") == "1" }
        // Opening also marks the abstract link as read and stores the PDF info under the PDF link.
        waitFor { runBlocking { db.readPaperDao().isRead(paper.detailLink!!) && db.paperDetailDao().getPaperPDFInfoByPDFLink(paper.pdf!!) != null } }
    }

    @Test
    fun shareBrowserAndHtmlVersionOpenThePaperLink() {
        val paper = openHotPaper { true }
        val abs = "https://arxiv.org${paper.detailLink}"
        compose.onNodeWithContentDescription("share").performClick()
        // Share starts a chooser; the link is the EXTRA_TEXT of the intent wrapped inside it.
        assertEquals(abs, nextIntent().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        compose.onNodeWithContentDescription("Safari").performClick()
        assertEquals(abs, nextIntent().dataString)
        compose.onNodeWithText(text(R.string.webpage)).performClick()
        assertEquals("https://arxiv.org/html/${paper.detailLink!!.substringAfterLast('/')}", nextIntent().dataString)
    }

    @Test
    fun aGuestsVoteGoesToLogin() {
        openHotPaper { true }
        // A guest's vote leads to the login page.
        compose.onNodeWithContentDescription("UP").performClick()
        waitUntilShown(text(R.string.login_with_google))
    }

    @Test
    fun upThenFavouriteChangeTheCountsInTheDetailAndTheLists() {
        val paper = openHotPaper(signedIn = true) { true }
        val ups = paper.userOpt!!.upCount
        compose.onNodeWithContentDescription("UP").performClick()
        app.settle(4)
        // Room refuses queries on the main thread, so each check runs on Dispatchers.IO.
        waitFor { runBlocking(Dispatchers.IO) { db.paperDetailDao().getPaperById(paper.secondCat!!, paper.id)!!.userOpt!!.upCount } == ups + 1 }
        // Joins the count and the flag. For example, 7 up votes before the tap gives "81".
        waitFor { query("SELECT userOpt_upCount || userOpt_isUp FROM papers_hot WHERE id = ${paper.id}") == "${ups + 1}1" }
        compose.onNodeWithContentDescription("Favorite").performClick()
        app.settle(4)
        waitFor { runBlocking(Dispatchers.IO) { db.paperDetailDao().getPaperById(paper.secondCat!!, paper.id)!!.userOpt!!.isFavorite } }
        // The server's first page of favourites must now include the paper.
        assertTrue(runBlocking { repo.fetchFavoritePapers(1) }!!.data!!.papers!!.any { it.id == paper.id })
        back()
        // Taps the first node with this label, the favourites entry on the list screen.
        compose.onAllNodesWithText("收藏")[0].performClick()
        waitUntilShown(paper.title!!)
    }

    @Test
    fun theSummaryButtonAsksTheChatServiceAndUpdatesThePageAndTheServer() {
        val paper = openHotPaper { true }
        waitForScript("setSummary(")
        // Drops the setSummary calls from the initial load, so only scripts from the click are
        // checked.
        Page.scripts.clear()
        // Called on the UI thread, as the page's JavaScript would call it.
        compose.runOnUiThread { Page.bridge.onSummaryClick() }
        app.settle(6)
        waitForScript("stopSummaryLoading()")
        val stored = runBlocking { repo.getPaperDetail(paper.secondCat!!, paper.id) }!!.data!!.enSummary!!
        // The summary the server now holds must be non-blank, and a setSummary call must start
        // with its first 20 characters.
        assertTrue(stored, stored.isNotBlank() && Page.scripts.any { it.contains("setSummary(\"" + stored.take(20)) })
    }

    @Test
    fun relatedPapersListUnderThePageAndOpenTheirDetail() {
        val paper = openHotPaper { true }
        val related = runBlocking { repo.getRecommendPapers(paper.secondCat!!, paper.id) }.data!!.papers!!
        // Related papers must exist and must not include the paper itself.
        assertTrue(related.isNotEmpty() && related.none { it.id == paper.id })
        compose.onAllNodes(hasScrollToNodeAction())[0].performScrollToNode(hasText(related[0].title!!))
        compose.onAllNodesWithText(related[0].title!!)[0].performClick()
        app.settle(4)
        waitForScript("setTitle(\"${related[0].title}\")")
    }

    /**
     * The zh qualifier runs the app in Chinese, where the translate button is offered.
     */
    @Test @Config(qualifiers = "zh")
    fun translateShowsTheChineseAbstractAndASecondPaperTheSameDayGoesToPay() {
        // Picks a paper with no Chinese abstract yet, so the tap has to fetch a translation.
        val first = openHotPaper { it.znDes.isNullOrEmpty() }
        compose.onNodeWithText(text(R.string.translate)).performClick()
        app.settle(4)
        var translated = ""
        // Polls until the translation is stored and keeps it for the script check.
        waitFor { translated = runBlocking(Dispatchers.IO) { db.paperDetailDao().getPaperById(first.secondCat!!, first.id)!!.znDes }.orEmpty(); translated.isNotEmpty() }
        waitForScript("setChineseDescription(\"" + translated.take(10))
        back()
        // A second untranslated paper, other than the first, uses the day's second translation.
        openFromList(hotPapers().first { it.znDes.isNullOrEmpty() && it.id != first.id })
        compose.onNodeWithText(text(R.string.translate)).performClick()
        app.settle(4)
        // The limit shows the pay page, recognised by its continue button.
        waitUntilShown(text(R.string.button_continue))
    }

    @Test
    fun anAuthorsPageListsTheirPapersAndFollowShowsInTheFollowTab() {
        val paper = openHotPaper(signedIn = true) { true }
        val author = paper.authors!![0]
        compose.runOnUiThread { Page.bridge.onAuthorClick(author) }
        // The first 50 of the author's papers as the server lists them; the page must show the
        // first one.
        val theirs = runBlocking { repo.getAuthorPapers(1, 50, author) }.data!!.papers!!
        waitUntilShown(theirs[0].title!!)
        compose.onNodeWithText("关注").performClick()
        waitUntilShown("已关注")
        // Two backs leave the author page and then the detail page.
        back(); back()
        compose.onNodeWithText("Following").performClick()
        // Scrolling succeeds only if the author's last paper is in a list on the Following tab.
        scrollTo(theirs.last().title!!)
    }

    @Test
    fun afterTheActivityIsRecreatedAnAuthorLinkOpensTheirPage() {
        val author = openHotPaper { true }.authors!![0]
        // Recreates the activity while the detail page is open, then checks that the bridge still
        // opens the author's page.
        compose.activityRule.scenario.recreate()
        app.settle(2)
        compose.runOnUiThread { Page.bridge.onAuthorClick(author) }
        waitUntilShown(runBlocking { repo.getAuthorPapers(1, 50, author) }.data!!.papers!![0].title!!)
    }

    // --- helpers ---

    private fun hotPapers(): List<ArxivPaper> = runBlocking { repo.fetchHotPapers(1) }!!.data!!.papers!!

    /** Opens Hot (optionally signed in) and the first paper that fits; its detail as the server has it. */
    private fun openHotPaper(signedIn: Boolean = false, fits: (ArxivPaper) -> Boolean): ArxivPaper {
        if (signedIn) app.signIn()
        app.settle(2)
        app.click(text(R.string.tab_hot))
        // first throws if no paper on page 1 fits.
        val paper = hotPapers().first(fits)
        openFromList(paper)
        // Returns the server's detail record, which has fields the list item may lack.
        return runBlocking { repo.getPaperDetail(paper.secondCat!!, paper.id) }!!.data!!
    }

    /** Taps the paper's card and waits until its page is filled. */
    private fun openFromList(paper: ArxivPaper) {
        scrollTo(paper.title!!)
        // openPaper also waits until the paper's PDF info is stored.
        app.openPaper(paper.title!!)
        waitForScript("setTitle(\"${paper.title}\")")
    }

    private fun scrollTo(title: String) {
        // Vertical lists only: scrolling the news pager in search of a card not loaded yet turns its pages away from it.
        val lists = compose.onAllNodes(hasScrollToIndexAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))
        // Waits until at least one vertical list exists before searching them.
        compose.waitUntil(20_000) { compose.mainClock.advanceTimeBy(100); lists.fetchSemanticsNodes().isNotEmpty() }
        try {
            // Tries each list in turn. runCatching turns a list without the title into a miss, and
            // polling goes on until one list scrolls to it.
            waitFor {
                (0 until lists.fetchSemanticsNodes().size).any { i -> runCatching { lists[i].performScrollToNode(hasText(title)) }.isSuccess }
            }
        } catch (e: Throwable) {
            // The error lists the whole semantics tree, so a failure shows which screen was open.
            throw AssertionError("\"$title\" in no list of\n" + compose.onAllNodes(androidx.compose.ui.test.isRoot()).printToString(maxDepth = 30), e)
        }
    }

    private fun back() {
        compose.activity.onBackPressedDispatcher.onBackPressed()
        compose.waitForIdle()
    }

    /**
     * Checks activities started from the application context first, then from the activity. A
     * chooser is returned as it is.
     */
    private fun nextIntent(): Intent = shadowOf(backend.context).nextStartedActivity ?: shadowOf(compose.activity).nextStartedActivity

    /**
     * Returns the first column of the first row, or null if the query returns no rows.
     */
    private fun query(sql: String): String? = runBlocking(Dispatchers.IO) { db.query(sql, null).use { if (it.moveToFirst()) it.getString(0) else null } }

    private fun waitForScript(part: String) = try {
        waitFor { Page.scripts.any { it.contains(part) } }
    } catch (e: Throwable) {
        // The message shows the last loaded URL, the first 3000 characters of the recorded scripts
        // and the semantics tree.
        throw AssertionError("no script with $part (page ${Page.last?.lastLoadedUrl}) among\n" + Page.scripts.joinToString("\n").take(3000) + "\n" +
            compose.onAllNodes(androidx.compose.ui.test.isRoot()).printToString(maxDepth = 30), e)
    }

    private fun shows(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    private fun waitUntilShown(text: String) = try {
        waitFor { shows(text) }
    } catch (e: Throwable) {
        throw AssertionError("\"$text\" not shown", e)
    }

    /**
     * Each poll first advances the main clock 100 ms so animations and delays move on. The default
     * wait is 20 s.
     */
    private fun waitFor(seconds: Long = 20, ok: () -> Boolean) = compose.waitUntil(seconds * 1000) { compose.mainClock.advanceTimeBy(100); ok() }
}
