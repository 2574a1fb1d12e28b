/*
 * Drives the Favorites tab through SearchDriver: favouriting a paper from its detail page, the
 * empty hint a guest sees, and the order of the browsing history for a guest and for a signed-in
 * user. read searches, opens the titles in the order given and returns to the tabs, so its
 * argument order is the reading order. History order is checked by comparing each title's top
 * edge, smaller being higher. The backend rule wraps the compose rule, which launches MainActivity
 * for each test.
 */
package com.peltatix.arxivchat.ui

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.performClick
import com.peltatix.arxivchat.BackendRule
import com.peltatix.arxivchat.FakeAndroidKeyStore
import com.peltatix.arxivchat.MainActivity
import com.peltatix.arxivchat.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Issue 13: the Favorites tab's "My favorites" and "Browsing history". */
@RunWith(RobolectricTestRunner::class)
class FavoritesAndHistoryTest {
    companion object {
        @JvmStatic @BeforeClass fun ks() { FakeAndroidKeyStore.install() }
        const val FIRST = "Chinese Word Segmentation with Character Language Models"
        const val SECOND = "Small Language Models Can Summarise Long Documents"
        const val DIFFUSION = "Diffusion Models for Tabular Data Imputation"
    }
    val backend = BackendRule()
    val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val chain: RuleChain = RuleChain.outerRule(backend).around(compose)
    private val app = SearchDriver(compose, backend)
    private fun text(id: Int) = compose.activity.getString(id)

    /** Opens the papers from the results of the words, in this order, and returns to the tabs. */
    private fun read(words: String, vararg titles: String) {
        // Opening search, searching, opening each title and going back run in this order.
        app.openSearch()
        app.search(words)
        titles.forEach { app.open(it) }
        app.back()
    }

    private fun historyTab() {
        app.tab("收藏")
        app.tab(text(R.string.tab_browsing_history))
    }

    @Test
    fun aPaperFavouritedInItsDetailIsListedUntilUnfavourited() {
        app.start()
        app.signIn()
        app.openSearch()
        app.search("diffusion")
        app.scrollTo(DIFFUSION).performClick(); app.settle(4)
        // The first node described as Favorite is pressed; pressing it again later in the test
        // removes the favourite.
        compose.onAllNodesWithContentDescription("Favorite")[0].performClick(); app.settle(2)
        // Two backs: from the detail page, then from the search results.
        app.back(); app.back()

        app.tab("收藏")
        app.dump("favourites")
        assertTrue(app.shown(DIFFUSION))
        app.scrollTo(DIFFUSION).performClick(); app.settle(4)
        compose.onAllNodesWithContentDescription("Favorite")[0].performClick(); app.settle(2)
        app.back()
        app.dump("favourites after unfavourite")
        assertFalse(app.shown(DIFFUSION))
    }

    @Test
    fun aGuestSeesTheFavouritesHintAndTheLocalHistoryNewestFirst() {
        app.start()
        app.tab("收藏")
        assertTrue(app.shown(text(R.string.no_favorite_papers)))
        read("language model", FIRST, SECOND)
        historyTab()
        app.dump("guest history")
        // SECOND was read last, so a guest's history must put it above FIRST.
        assertTrue(app.top(SECOND) < app.top(FIRST))
    }

    @Test
    fun aSignedInUserSeesTheServersHistoryNewestFirst() {
        app.start()
        // Read as a guest, before sign-in, so the server's history checked below must not list it.
        read("diffusion", DIFFUSION)
        app.signIn()
        // Read signed in, SECOND then FIRST, so FIRST is the newer entry and must be on top.
        read("language model", SECOND, FIRST)
        historyTab()
        app.dump("server history")
        assertTrue(app.top(FIRST) < app.top(SECOND))
        assertFalse(app.shown(DIFFUSION))
    }
}
