package com.peltatix.arxivchat.ui

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.printToString
import com.peltatix.arxivchat.BackendRule
import com.peltatix.arxivchat.MainActivity
import com.peltatix.arxivchat.network.ArxivUserManager
import com.peltatix.arxivchat.network.DataRepository
import com.peltatix.arxivchat.network.SettingsManager
import com.peltatix.arxivchat.room.database.PaperDataBase
import kotlinx.coroutines.runBlocking

/** Drives MainActivity as a user does for the search, favourites and history tests (issues 9, 13). */
class SearchDriver(private val compose: AndroidComposeTestRule<*, MainActivity>, private val backend: BackendRule) {

    /** Lets animations, coroutines and network replies run. */
    fun settle(seconds: Int = 3) = repeat(seconds * 2) {
        Thread.sleep(500); compose.mainClock.advanceTimeBy(500); compose.waitForIdle()
    }

    /** Past the splash and the privacy dialog, with the settings loaded, on an empty paper store (Room's instance outlives a test). */
    fun start() {
        Thread { PaperDataBase.getInstance(backend.context).clearAllTables() }.apply { start(); join() }
        // MyApp fetched the settings before BackendRule pointed ApiClient at the stand-in.
        runBlocking { SettingsManager.fetchAndLoadSettings(backend.context) }
        compose.mainClock.advanceTimeBy(2000); compose.waitForIdle()
        if (shown("同意")) compose.onNodeWithText("同意").performClick()
        settle(2)
    }

    fun signIn(subjects: List<String> = emptyList()) {
        runBlocking {
            val user = DataRepository().updateUserInfo(mapOf("google_user_id" to "g-1", "nickname" to "Ada", "subjects" to subjects)).data!!
            ArxivUserManager.onLoginSuccess(backend.context, user)
        }
        settle(2)
    }

    fun tab(label: String) {
        compose.onAllNodesWithText(label)[0].performClick(); settle(2)
    }

    fun shown(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    /** From the Search tab's bar (it shows the settings' placeholder) to the result page. */
    fun openSearch() {
        tab("搜索")
        compose.onNodeWithText(SettingsManager.appSettings!!.settings.search.defaultText!!).performClick()
        settle(1)
    }

    /** Types the words into the result page's field and taps 完成. */
    fun search(words: String) {
        compose.onNode(hasSetTextAction()).performTextInput(words)
        compose.onNodeWithText("完成").performClick()
        settle(4)
    }

    fun scrollTo(text: String): SemanticsNodeInteraction {
        compose.onAllNodes(hasScrollToNodeAction())[0].performScrollToNode(hasText(text, substring = true))
        compose.waitForIdle()
        return compose.onAllNodesWithText(text, substring = true)[0]
    }

    /** Opens the paper from the list on screen, waits for its detail, and goes back. */
    fun open(title: String) {
        scrollTo(title).performClick(); settle(4)
        back()
    }

    fun back() {
        compose.activity.onBackPressedDispatcher.onBackPressed(); settle(2)
    }

    /** Top edge of the text's first node, to compare the order of two texts. */
    fun top(text: String) = compose.onAllNodesWithText(text, substring = true)[0].fetchSemanticsNode().boundsInRoot.top

    fun dump(label: String) = println("=== $label\n" + compose.onAllNodes(isRoot()).printToString(maxDepth = 40)
        .lines().filter { "Text =" in it || "ContentDescription" in it }.joinToString("\n"))
}
