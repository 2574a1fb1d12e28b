/*
 * Runs search flows end to end on MainActivity under Robolectric. Each test starts the app through
 * SearchDriver, which clears the paper store, reloads settings and gets past the consent dialog.
 * It then types or taps searches and checks both the screen and Storage's search history. The rule
 * chain starts BackendRule before the compose rule, so the app's requests reach the server, and
 * the expected titles come from its data. search reads the hot tags and placeholder text from
 * SettingsManager, so it is only usable after app.start() has loaded them.
 */
package com.peltatix.arxivchat.ui

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.peltatix.arxivchat.BackendRule
import com.peltatix.arxivchat.FakeAndroidKeyStore
import com.peltatix.arxivchat.MainActivity
import com.peltatix.arxivchat.R
import com.peltatix.arxivchat.network.SettingsManager
import com.peltatix.arxivchat.room.utils.Storage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Issue 9: searching papers from the Search tab and the Latest tab, the search history and the hot tags. */
@RunWith(RobolectricTestRunner::class)
class SearchTest {
    companion object {
        @JvmStatic @BeforeClass fun ks() { FakeAndroidKeyStore.install() }
    }
    val backend = BackendRule()
    val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val chain: RuleChain = RuleChain.outerRule(backend).around(compose)
    private val app = SearchDriver(compose, backend)
    private val search get() = SettingsManager.appSettings!!.settings.search


    @Test
    fun keywordSearchListsTheMatchesPagesToTheEndAndOpensAPaper() {
        app.start()
        app.openSearch()
        app.search("the")
        app.dump("results")
        // 36 of the server's 40 papers match, newest first; the last is reached by scrolling.
        assertTrue(app.shown("Conformal Prediction under Distribution Shift"))
        // performScrollToNode keeps the list loading further pages until the row exists. After
        // that, the empty-state text 暂无论文 must be absent.
        app.scrollTo("Video Question Answering with Event Memory")
        assertFalse(app.shown("暂无论文"))
        // Scrolls again to get a fresh node for the row and clicks it. The Favorite button on the
        // page that opens shows that the detail loaded.
        app.scrollTo("Video Question Answering with Event Memory").performClick()
        app.settle(4)
        app.dump("detail")
        assertTrue(compose.onAllNodesWithContentDescription("Favorite").fetchSemanticsNodes().isNotEmpty())
        app.back()

        // A leading space plus a nonsense word is expected to match nothing, so the result page
        // shows the empty-state text.
        app.search(" zzqx")
        assertTrue(app.shown("暂无论文"))
    }

    @Test
    fun theHistoryKeepsSearchesNewestFirstAndClearEmptiesIt() {
        app.start()
        // Each round reopens the result page from the tab, so each search is recorded. back
        // returns to the tab, where the history list is shown.
        for (words in listOf("conformal", "dashcam")) {
            app.openSearch()
            app.search(words)
            app.back()
        }
        // Newest first: the second search is at index 0.
        assertEquals(listOf("dashcam", "conformal"), Storage.getSearchHistory(backend.context))
        assertTrue(app.shown("dashcam") && app.shown("conformal"))
        compose.onNodeWithText(compose.activity.getString(R.string.clear_history_button_title)).performClick()
        app.settle(1)
        assertEquals(emptyList<String>(), Storage.getSearchHistory(backend.context))
        assertFalse(app.shown("dashcam") || app.shown("conformal"))
    }

    @Test
    fun aHotTagFromTheSettingsRunsItsSearch() {
        app.start()
        app.tab("搜索")
        // Takes the first hot tag that mentions diffusion in either language. first throws if the
        // settings hold none, which fails the test.
        val tag = search.hotTags!!.first { it.contains("diffusion", true) || it.contains("扩散") }
        compose.onNodeWithText(tag).performClick()
        app.settle(4)
        assertTrue(app.shown("Diffusion Models for Tabular Data Imputation"))
        // The tag alone makes up the history, so tapping a tag is recorded like a typed search.
        assertEquals(listOf(tag), Storage.getSearchHistory(backend.context))
    }

    @Test
    fun searchingWithinASubjectSendsItsArchive() {
        app.start()
        // Signing in with cs.AI as the only subject puts a cs.AI entry on the home tab. Opening it
        // scopes the next search to that subject.
        app.signIn(listOf("cs.AI"))
        app.tab("首页")
        compose.onAllNodesWithText("cs.AI")[0].performClick()
        app.settle(3)
        // The search bar is tapped only if its placeholder text is found on the subject page.
        compose.onAllNodesWithText(search.defaultText!!, substring = true).let { if (it.fetchSemanticsNodes().isNotEmpty()) it[0].performClick() }
        app.settle(1)
        app.search("the")
        // The first test's unscoped search for the same word lists the conformal paper. Here it
        // must be missing while the other title shows, so the results come from the subject only.
        assertTrue(app.shown("Self-Supervised Depth from Dashcam Video"))
        assertFalse(app.shown("Conformal Prediction under Distribution Shift"))
    }
}
