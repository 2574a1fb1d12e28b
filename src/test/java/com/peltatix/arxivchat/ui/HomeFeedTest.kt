/*
 * Runs the four Home feeds through MainActivity against the BackendRule server and compares what
 * the lists show with what DataRepository fetches from the same server. start passes the splash
 * with 2000 ms of clock, accepts the privacy dialog and can sign in with given subjects. signIn
 * writes the user to the server and passes the answer to ArxivUserManager. settle mixes real
 * sleeps, which let network answers arrive, with clock steps and idle waits. shownOrder scrolls
 * the feed item by item and collects titles in screen order, and lastOpened reads the server's
 * read history to tell which paper's detail page was opened.
 */
package com.peltatix.arxivchat.ui

import android.text.Spanned
import android.text.style.URLSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.printToString
import com.peltatix.arxivchat.BackendRule
import com.peltatix.arxivchat.FakeAndroidKeyStore
import com.peltatix.arxivchat.MainActivity
import com.peltatix.arxivchat.R
import com.peltatix.arxivchat.model.ArxivPaper
import com.peltatix.arxivchat.network.ArxivUserManager
import com.peltatix.arxivchat.network.DataRepository
import com.peltatix.arxivchat.utils.AppEvent
import com.peltatix.arxivchat.utils.EventBus
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import stubs.backend.StubServer

/** The Home feed (Latest with its daily brief, Hot, Discover, Following) driven through the app against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class HomeFeedTest {
    companion object {
        @JvmStatic @BeforeClass fun ks() { FakeAndroidKeyStore.install() }
    }
    val backend = BackendRule()
    val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val chain: RuleChain = RuleChain.outerRule(backend).around(compose)
    private val repo by lazy { DataRepository() }

    private fun str(id: Int) = compose.activity.getString(id)
    /**
     * Each round sleeps 400 ms of real time, then moves the compose clock 500 ms and waits for
     * idle; the default four rounds sleep about 1.6 s.
     */
    private fun settle(times: Int = 4) = repeat(times) { Thread.sleep(400); compose.mainClock.advanceTimeBy(500); compose.waitForIdle() }
    /**
     * Prints only tree lines that hold text, so a failing test's log shows what was on screen.
     */
    private fun dump(label: String) = println("=== $label\n" + compose.onAllNodes(isRoot()).printToString(maxDepth = 40).lines().filter { it.contains("Text =") }.joinToString("\n"))
    private fun exists(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    /**
     * Up to 20 checks with one settle between them, about 8 s of sleep in all, then dumps the
     * screen and fails.
     */
    private fun waitFor(text: String) { repeat(20) { if (exists(text)) return; settle(1) }; dump("missing $text"); throw AssertionError("never shown: $text") }

    private fun start(subjects: List<String>? = null) {
        compose.mainClock.advanceTimeBy(2000)
        compose.waitForIdle()
        compose.onNodeWithText("同意").performClick()
        settle()
        if (subjects != null) signIn(subjects)
    }

    private fun signIn(subjects: List<String>) {
        runBlocking {
            // The server's answer supplies the user that onLoginSuccess receives; !! fails the
            // test if it has no data.
            val user = repo.updateUserInfo(mapOf("google_user_id" to "g-1", "nickname" to "Ada", "subjects" to subjects)).data!!
            ArxivUserManager.onLoginSuccess(backend.context, user)
        }
        settle()
    }

    private fun tab(label: String) { compose.onAllNodesWithText(label)[0].performClick(); settle(6) }
    /**
     * The first node that can scroll to an index and has a vertical range, which keeps horizontal
     * tab rows out of the match.
     */
    private fun list() = compose.onAllNodes(hasScrollToIndexAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))[0]

    /** The titles of [papers] in the order the visible list shows them, scrolling down item by item until [limit] are seen. */
    private fun shownOrder(papers: List<ArxivPaper>, limit: Int = papers.size): List<String> {
        val titles = papers.map { it.title!! }.toSet()
        // Matches any node whose text includes one of the expected titles, so other text nodes are
        // ignored.
        val isTitle = SemanticsMatcher("a title") { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text in titles } == true }
        val seen = mutableListOf<String>()
        var index = 0
        var misses = 0
        // Stops once limit titles are seen, or after six failed scrolls in a row, which covers the
        // list's end and pages still loading.
        while (seen.size < limit && misses < 6) {
            // A failed scroll, such as to an index past the loaded items, settles twice and
            // retries the same index.
            if (runCatching { list().performScrollToIndex(index) }.isFailure) { misses++; settle(2); continue }
            misses = 0
            compose.waitForIdle()
            // Titles in view are taken top to bottom and added once each, so items seen at several
            // scroll positions are not repeated.
            compose.onAllNodes(isTitle).fetchSemanticsNodes().sortedBy { it.boundsInRoot.top }
                .map { n -> n.config[SemanticsProperties.Text].first { it.text in titles }.text }
                .forEach { if (it !in seen) seen += it }
            index++
        }
        // The last screen can add titles past the limit; take trims them.
        return seen.take(limit)
    }

    /** The paper the server has marked as last read by this caller, which the detail page's load does. */
    private fun lastOpened(): Int? = runBlocking { repo.fetchReadHistoryPapers(1)?.data?.papers?.firstOrNull()?.id }

    @Test
    fun latestListsTheSubjectNewestFirstAndAllPagesOnScroll() {
        start()
        assertTrue(exists(str(R.string.no_subscription)))
        signIn(listOf("cs.AI"))
        // Sorted by timestamp, newest first, the order the feed must show.
        val all = runBlocking { repo.fetchData(1, "", "")!!.data!!.papers!! }.sortedByDescending { it.timestamp }
        assertEquals(40, all.size)
        // "All" is the first tab: 40 papers, of which the list loads the first 20 and the rest on scroll.
        assertEquals(all.map { it.title }, shownOrder(all))
        tab("cs.AI")
        // Page 1 for cs.AI alone, in the same newest-first order.
        val ai = runBlocking { repo.fetchData(1, "cs", "cs.AI")!!.data!!.papers!! }.sortedByDescending { it.timestamp }
        assertEquals(ai.map { it.title }, shownOrder(ai))
    }

    @Test
    fun dailyBriefExpandsOnceAndItsLinkOpensThePaperThenAnotherDayIsRefused() {
        start(listOf("cs.AI"))
        tab("cs.AI")
        waitFor(str(R.string.read_more))
        list().performScrollToNode(hasText(str(R.string.read_more)))
        compose.onAllNodesWithText(str(R.string.read_more))[0].performClick()
        settle(1)
        waitFor(str(R.string.read_less))
        // The brief links its papers by /abs/<arXiv id>; tapping one opens that paper.
        val brief = textViews(compose.activity.window.decorView).first { it.text.contains("daily brief") }
        // The first URLSpan in the brief's text is the link tapped below.
        val link = (brief.text as Spanned).let { it.getSpans(0, it.length, URLSpan::class.java) }[0]
        // The paper whose detailLink equals the span's URL is the one expected to open; first
        // throws if none matches.
        val named = runBlocking { repo.fetchData(1, "cs", "cs.AI")!!.data!!.papers!! }.first { it.detailLink == link.url }
        // onClick runs on the UI thread because it acts on the view.
        compose.runOnUiThread { link.onClick(brief) }
        settle(6)
        assertEquals(named.id, lastOpened())
        // Back on the feed, expanding the brief a second time the same day must be refused with
        // the toast and lead to the pay page.
        compose.activity.onBackPressedDispatcher.onBackPressed()
        settle()
        list().performScrollToNode(hasText(str(R.string.read_more)))
        compose.onAllNodesWithText(str(R.string.read_more))[0].performClick()
        settle()
        assertTrue(ShadowToast.showedToast("Non-members can read Daily Brief once per day"))
        waitFor(str(R.string.button_continue))
    }

    /**
     * Depth-first, so views come in tree order; views that are neither TextView nor ViewGroup add
     * nothing.
     */
    private fun textViews(v: View): List<TextView> = when (v) {
        is TextView -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { textViews(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun hotListsInScoreOrderWithTheScore() {
        start()
        tab(str(R.string.tab_hot))
        val hot = runBlocking { repo.fetchHotPapers(1)!!.data!!.papers!! }
        // Only the first four are compared, in the server's order.
        assertEquals(hot.take(4).map { it.title }, shownOrder(hot, 4))
        list().performScrollToIndex(0)
        // The first card's label joins Hot and the paper's totalHotCount, e.g. Hot 12.
        assertTrue(exists("Hot ${hot[0].totalHotCount}"))
    }

    @Test
    fun discoverListsAndACardOpensItsPaper() {
        start()
        tab(str(R.string.tab_discover))
        val found = runBlocking { repo.fetchFindPapers(1, "cs")!!.data!!.papers!! }
        assertEquals(found.take(3).map { it.title }, shownOrder(found, 3))
        list().performScrollToIndex(0)
        compose.onNodeWithText(found[0].title!!).performClick()
        settle(6)
        // Opening the card must make the server record this paper as last read.
        assertEquals(found[0].id, lastOpened())
    }

    /**
     * Follows the first author of the first hot paper, found by name with a page size of 50, and
     * returns the name; with notify, FollowChanged is sent so the app reloads the follow list.
     */
    private fun followFirstHotAuthor(notify: Boolean = true): String = runBlocking {
        val name = repo.fetchHotPapers(1)!!.data!!.papers!![0].authors!![0]
        repo.postFollowAuthorRaw(repo.getAuthorPapers(1, 50, name).data!!.author_id!!, true)
        if (notify) EventBus.send(AppEvent.FollowChanged)
        name
    }

    @Test
    fun followingShowsTheFollowedAuthorsPapersWithTheName() {
        start()
        tab(str(R.string.tab_follow))
        // Before sign-in the follow tab shows the empty message.
        assertTrue(exists(str(R.string.no_authors_followed_yet)))
        signIn(listOf("cs.AI"))
        val name = followFirstHotAuthor()
        settle()
        val papers = runBlocking { repo.getFollowedPapers(1).data!!.papers!! }
        waitFor(papers[0].title!!)
        assertTrue(exists(name))
    }

    @Test
    fun aServerThatIsDownShowsTheErrorAndRetryLoads() {
        start(listOf("cs.AI"))
        tab(str(R.string.tab_follow))
        // The port is kept so a new server can be started on the address the app already uses.
        val port = backend.server.port()
        backend.server.stop()
        // The event makes the follow list reload while the server is down, which brings up the
        // retry button.
        runBlocking { EventBus.send(AppEvent.FollowChanged) }
        waitFor("重试")
        backend.server = StubServer.start(port)
        // notify is false, so only the retry tap can load the new follow.
        val name = followFirstHotAuthor(notify = false)
        compose.onNodeWithText("重试").performClick()
        settle()
        waitFor(name)
    }
}
