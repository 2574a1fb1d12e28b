/*
 * Checks choosing, reordering and removing followed arXiv categories through the category dialog,
 * and that the result reaches the Latest subject tabs, the server and the stored user. Setup and
 * the tap, scroll, wait and settle helpers come from ScreenTestBase. beforeStart signs in with
 * cs.AI and cs.CL already chosen for the removing test and with no categories for the others,
 * which then wait for the dialog. latestTabs reads the selectable nodes sorted by their left edge
 * and keeps only labels starting with cs., so it follows on-screen order, and serverSubjects asks
 * the server directly.
 */
package com.peltatix.arxivchat.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTouchInput
import com.peltatix.arxivchat.R
import com.peltatix.arxivchat.network.ApiClient
import com.peltatix.arxivchat.room.utils.Storage
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Issue 7: choosing, reordering and removing the followed arXiv categories (J9). */
@RunWith(RobolectricTestRunner::class)
class CategorySelectionTest : ScreenTestBase() {
    private val ai = "cs.AI (Artificial Intelligence)"
    private val cl = "cs.CL (Computation and Language)"
    /**
     * The starting state is picked by the test's name, so renaming the removing test changes what
     * it starts with.
     */
    override fun beforeStart(test: String) =
        signIn("subjects" to if (test.startsWith("removing")) listOf("cs.AI", "cs.CL") else emptyList())

    private fun start() {
        settle(6)
    }

    /** The Latest tab's subject tabs, left to right. */
    private fun latestTabs(): List<String> = compose.onAllNodes(isSelectable()).fetchSemanticsNodes()
        .sortedBy { it.boundsInRoot.left }
        .mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString() }
        .filter { it.startsWith("cs.") }

    /**
     * Reads the server's copy of the user, so this check does not depend on what the app shows; !!
     * fails the test if the body or data is null.
     */
    private fun serverSubjects() = runBlocking { ApiClient.apiService.getUserInfo().body()!!.data!!.subjects }

    @Test
    fun chosenAndReorderedCategoriesBecomeLatestTabsInThatOrder() {
        start()
        waitFor(string(R.string.category_selection))
        scrollTo(ai)
        tap(ai)
        scrollTo(cl)
        tap(cl)
        // Back to the top before the drag, so both selected rows are laid out.
        list().performScrollToIndex(0)
        settle()
        // The selected rows are dragged by a long press: cs.CL goes above cs.AI.
        compose.onNode(hasText(cl)).performTouchInput {
            down(center)
            // Holding 1000 ms before moving makes the press a long press, which starts the drag.
            advanceEventTime(1000)
            // Twelve steps of an eighth of the row's height move it up by one and a half rows,
            // enough to pass cs.AI.
            repeat(12) { moveBy(Offset(0f, -height / 8f)); advanceEventTime(30) }
            up()
        }
        settle()
        tap(string(R.string.confirm))
        settle(4)
        assertTrue(!has(string(R.string.category_selection)))
        assertEquals(listOf("cs.CL", "cs.AI"), latestTabs())
        assertEquals(listOf("cs.CL", "cs.AI"), serverSubjects())
        // Kept on the device for the next start.
        assertEquals(listOf("cs.CL", "cs.AI"), Storage.getCurrentUser(context)!!.subjects)
    }

    @Test
    fun removingACategoryDropsItsTab() {
        start()
        waitFor("cs.CL")
        assertEquals(listOf("cs.AI", "cs.CL"), latestTabs())
        tap("添加分类")
        tap(ai)
        tap(string(R.string.confirm))
        settle(4)
        assertEquals(listOf("cs.CL"), latestTabs())
        assertEquals(listOf("cs.CL"), serverSubjects())
    }

    @Test
    fun dismissingWithNoneSelectedKeepsTheDialog() {
        start()
        waitFor(string(R.string.category_selection))
        tap(string(R.string.close_button))
        // Both the close button and back are tried; with nothing selected the dialog must stay
        // after each.
        compose.activity.onBackPressedDispatcher.onBackPressed()
        settle(3)
        assertTrue(has(string(R.string.category_selection)))
        // Confirming with no category chosen must also leave the dialog open.
        tap(string(R.string.confirm))
        settle(3)
        assertTrue(has(string(R.string.category_selection)))
    }
}
