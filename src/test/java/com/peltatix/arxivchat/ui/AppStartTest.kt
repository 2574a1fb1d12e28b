/*
 * Launches MainActivity against the BackendRule server and checks the first screens in order: the
 * splash, the privacy dialog, and the bottom-tab shell once consent is given. FakeAndroidKeyStore
 * is installed once before the class runs, and the rule chain starts the backend before the
 * compose rule. launchPastSplash moves the compose clock 2000 ms and waits for idle, then each
 * test clicks dialog buttons, policy links or tabs. The private extensions at the end find text by
 * exact or substring match, wait for text by stepping the clock, tap the middle of a link inside a
 * longer text, and match bottom bar items by their Tab role.
 */
package com.peltatix.arxivchat.ui

import android.webkit.WebView
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.click
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.peltatix.arxivchat.BackendRule
import com.peltatix.arxivchat.FakeAndroidKeyStore
import com.peltatix.arxivchat.MainActivity
import com.peltatix.arxivchat.dialog.LocalWebViewActivity
import com.peltatix.arxivchat.network.DataRepository
import com.peltatix.arxivchat.room.utils.Storage
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The start of the app as a user opens it: splash, privacy consent, the bottom-tab shell and the home feed. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    companion object {
        /**
         * Runs once, before any test of the class and so before the first activity launch.
         */
        @JvmStatic @BeforeClass fun keyStore() = FakeAndroidKeyStore.install()
    }

    val backend = BackendRule()
    val compose = createEmptyComposeRule()
    @get:Rule val chain: RuleChain = RuleChain.outerRule(backend).around(compose)

    @Test
    fun freshLaunchShowsSplashThenPrivacyDialog() {
        // With auto advance off, time moves only through advanceTimeBy, so the splash is checked
        // in steps: after 1000 ms neither the dialog nor the home tab shows, after 2000 ms the
        // dialog does.
        compose.mainClock.autoAdvance = false
        ActivityScenario.launch(MainActivity::class.java)
        compose.mainClock.advanceTimeBy(1000)
        assertTrue(compose.shows(DIALOG_TITLE).not() && compose.shows("首页").not())
        compose.mainClock.advanceTimeBy(1000)
        compose.onNodeWithText(DIALOG_TITLE).assertExists()
    }

    @Test
    fun consentIsStoredAndRemembered() {
        // The first scenario is closed before the second launch, so the second start has only the
        // stored consent to go by.
        val first = launchPastSplash()
        compose.onNodeWithText("同意").performClick()
        compose.waitForIdle()
        assertTrue(Storage.hasAgreedPrivacy(backend.context))
        compose.bottomTab("首页").assertExists()
        first.close()

        // With consent stored, the second launch must show no dialog and go straight to the tab
        // shell.
        launchPastSplash()
        assertFalse(compose.shows(DIALOG_TITLE))
        compose.bottomTab("首页").assertExists()
    }

    @Test
    fun rejectingFinishesTheActivity() {
        lateinit var activity: MainActivity
        // onActivity hands the running instance out so isFinishing can be read after the click.
        launchPastSplash().onActivity { activity = it }
        compose.onNodeWithText("拒绝").performClick()
        compose.waitForIdle()
        assertTrue(activity.isFinishing)
        assertFalse(Storage.hasAgreedPrivacy(backend.context))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text laid out with real glyph widths, so the tap lands on the link
    fun eachPolicyLinkOpensItsPage() {
        lateinit var activity: MainActivity
        launchPastSplash().onActivity { activity = it }
        // Each pair is the link text inside the dialog and the asset file its page must load.
        for ((link, file) in listOf("《隐私政策》" to "privacy_policy.html", "《用户协议》" to "user_agreement.html")) {
            compose.tapLink(link)
            // Robolectric records the started intent instead of launching it, so the page is built
            // and set up by hand from that intent.
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(LocalWebViewActivity::class.java.name, intent.component!!.className)
            val page = Robolectric.buildActivity(LocalWebViewActivity::class.java, intent).setup().get()
            // The WebView must be the first child of the content view; the cast fails if anything
            // else is.
            val webView = page.findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView
            assertEquals("file:///android_asset/$file", shadowOf(webView).lastLoadedUrl)
            // Also checks that the asset exists and holds HTML, not only that the URL names it.
            assertTrue(page.assets.open(file).reader().readText().contains("<html", ignoreCase = true))
        }
        compose.onNodeWithText(DIALOG_TITLE).assertExists()
    }

    @Test
    fun bottomTabsOpenTheirPages_homeShowsTheServersPapers() {
        // Consent is stored before launch, so no dialog appears and the tabs can be used at once.
        Storage.setPrivacyAgreed(backend.context, true)
        launchPastSplash()
        val repo = DataRepository()
        // Fetched from the same server the app uses, so the titles the feed must show are known;
        // null titles are dropped.
        val random = runBlocking { repo.fetchFindPapers(1, "cs") }!!.data!!.papers!!.mapNotNull { it.title }
        val hot = runBlocking { repo.fetchHotPapers(1) }!!.data!!.papers!!.mapNotNull { it.title }
        for (tab in listOf("Following", "Latest", "Discover", "Hot")) assertTrue(tab, compose.shows(tab))
        // [0] takes the first node with this label, since the same text may appear more than once.
        compose.onAllNodesWithText("Discover")[0].performClick()
        compose.waitUntilShown(random)
        compose.onAllNodesWithText("Hot")[0].performClick()
        compose.waitUntilShown(hot)
        compose.bottomTab("搜索").performClick()
        compose.waitUntilShown("Popular tags")
        compose.bottomTab("收藏").performClick()
        compose.waitUntilShown("Favourites")
        compose.bottomTab("设置").performClick()
        compose.waitUntilShown("Tap to sign in")
        compose.bottomTab("首页").performClick()
        compose.waitUntilShown("Discover")
    }

    private fun launchPastSplash(): ActivityScenario<MainActivity> =
        ActivityScenario.launch(MainActivity::class.java).also {
            // 2000 ms passes the splash, the same total as the two 1000 ms steps of the first
            // test.
            compose.mainClock.advanceTimeBy(2000)
            compose.waitForIdle()
        }
}

private const val DIALOG_TITLE = "隐私政策与用户协议"

/**
 * True when at least one node has the text; exact match unless substring is asked for.
 */
private fun ComposeTestRule.shows(text: String, substring: Boolean = false) =
    onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()

/** Waits, as network answers arrive, until one of the texts shows. */
private fun ComposeTestRule.waitUntilShown(texts: List<String>) =
    try {
        // Each check moves the compose clock 100 ms so delays and animations proceed while network
        // answers arrive in real time; waitUntil gives up after 20 s of wall time.
        waitUntil(20_000) { mainClock.advanceTimeBy(100); texts.any { shows(it) } }
    } catch (e: ComposeTimeoutException) {
        // Only the first three texts go into the message to keep it short.
        throw AssertionError("none of ${texts.take(3)}… shown", e)
    }

private fun ComposeTestRule.waitUntilShown(text: String) = waitUntilShown(listOf(text))

/** Taps the middle of a link's text inside a clickable text. */
private fun ComposeTestRule.tapLink(link: String) {
    val node = onNodeWithText(link, substring = true)
    val layouts = mutableListOf<TextLayoutResult>()
    // The action fills the list with the node's text layouts; only the first is used.
    node.performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(layouts) }
    // Takes the box of the middle character of the link within the whole laid-out text, e.g. a
    // 6-character link starting at index 10 gives character 13.
    val box = layouts[0].getBoundingBox(layouts[0].layoutInput.text.text.indexOf(link) + link.length / 2)
    node.performTouchInput { click(box.center) }
    waitForIdle()
}

/** An item of the bottom navigation bar. */
private fun ComposeTestRule.bottomTab(label: String) =
    onNode(hasText(label) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab))
