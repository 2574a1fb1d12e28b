/*
 * Gives UI tests a common harness. A JUnit rule chain starts the BackendRule server, then marks
 * the privacy policy as agreed and calls the subclass's beforeStart hook, and only then launches
 * MainActivity through the compose rule. Tests drive the screen with text-based helpers. waitFor
 * polls, settling between checks, until some node's text or content description matches. tap waits
 * for a match and then clicks the first clickable one. scrollTo scrolls a dialog's list in
 * preference to the page's. signIn goes through the server's user update and the login manager, so
 * the signed-in user is whatever the server returns.
 */
package com.peltatix.arxivchat.ui

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.printToString
import com.peltatix.arxivchat.BackendRule
import com.peltatix.arxivchat.FakeAndroidKeyStore
import com.peltatix.arxivchat.MainActivity
import com.peltatix.arxivchat.network.ArxivUserManager
import com.peltatix.arxivchat.network.DataRepository
import com.peltatix.arxivchat.room.utils.Storage
import kotlinx.coroutines.runBlocking
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.rules.RuleChain
import org.junit.runners.model.Statement

/**
 * The app started against the backend stand-in with the privacy policy already agreed;
 * [beforeStart] runs once the server is up, before the activity starts.
 */
abstract class ScreenTestBase {
    companion object {
        /**
         * Runs once per test class, before any rule or test of that class.
         */
        @JvmStatic @BeforeClass fun keyStore() { FakeAndroidKeyStore.install() }
    }
    val backend = BackendRule()
    val compose = createAndroidComposeRule<MainActivity>()
    val context get() = backend.context
    open fun beforeStart(test: String) {}

    /**
     * The order matters. backend is outermost, so its context and server exist when the middle
     * statement writes the privacy flag and calls beforeStart. compose is innermost, so the
     * activity launches only after both; moving compose outward would start the app before the
     * flag is stored.
     */
    @get:Rule val chain: RuleChain = RuleChain.outerRule(backend).around { base, description ->
        object : Statement() {
            override fun evaluate() {
                Storage.setPrivacyAgreed(context, true)
                beforeStart(description.methodName)
                base.evaluate()
            }
        }
    }.around(compose)

    /** Signs a user in through the server, as the sign-in pages do. */
    fun signIn(vararg fields: Pair<String, Any>) = runBlocking {
        // The fixed id and nickname come first in the map, so a field passed in with the same key
        // replaces them. The !! fails the test if the server returns no user.
        val user = DataRepository().updateUserInfo(mapOf("google_user_id" to "g-1", "nickname" to "Ada", *fields)).data!!
        ArxivUserManager.onLoginSuccess(context, user)
    }

    /**
     * Each step sleeps 200 ms of real time, advances the compose main clock by 500 ms, then waits
     * for idle. The default of two steps gives 1 s of compose time.
     */
    fun settle(steps: Int = 2) = repeat(steps) {
        Thread.sleep(200); compose.mainClock.advanceTimeBy(500); compose.waitForIdle()
    }

    /**
     * When clickable is false, the second matcher accepts every node, so the result is every node
     * whose text or content description matches.
     */
    private fun nodes(text: String, substring: Boolean, clickable: Boolean = false) = compose.onAllNodes(
        (hasText(text, substring) or hasContentDescription(text, substring)) and
            (if (clickable) SemanticsMatcher.keyIsDefined(SemanticsActions.OnClick) else SemanticsMatcher("any") { true })
    )

    fun has(text: String, substring: Boolean = false) = nodes(text, substring).fetchSemanticsNodes().isNotEmpty()

    fun waitFor(text: String, substring: Boolean = false) {
        // Gives up after 30 rounds of settle(1), which is 6 s of real sleep and 15 s of clock
        // time. On failure the printed semantics tree is put in the error.
        repeat(30) { if (has(text, substring)) return; settle(1) }
        error("no \"$text\" in\n" + compose.onAllNodes(isRoot()).printToString(maxDepth = 60))
    }

    /** Taps the first clickable node showing the text (or labelled with it), wherever it is on the page. */
    fun tap(text: String, substring: Boolean = false) {
        waitFor(text, substring)
        // waitFor only checks that some node matches, so a text shown only on non-clickable nodes
        // fails here with an index error. Otherwise index 0 is the first clickable match in tree
        // order.
        nodes(text, substring, clickable = true)[0].performSemanticsAction(SemanticsActions.OnClick)
        settle()
    }

    /** The open dialog's list, else the page's. */
    fun list(): SemanticsNodeInteraction {
        // A scrollable node counts as in a dialog if it is the dialog or sits inside one. With no
        // such node, the first scrollable node of the whole tree is used.
        val inDialog = hasScrollAction() and (isDialog() or hasAnyAncestor(isDialog()))
        val dialog = compose.onAllNodes(inDialog).fetchSemanticsNodes().isNotEmpty()
        return compose.onAllNodes(if (dialog) inDialog else hasScrollAction())[0]
    }

    /** Scrolls the list until a row with the text is shown. */
    fun scrollTo(text: String) {
        list().performScrollToNode(hasText(text))
        settle(1)
    }

    fun string(id: Int): String = compose.activity.getString(id)
}
