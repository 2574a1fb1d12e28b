/*
 * Walks the app's first launch and records each screen. It launches MainActivity through
 * ActivityScenario under an empty compose rule. It holds the compose clock to stop on the splash
 * and the consent dialog, then lets the clock run freely to the home and Discover screens. At each
 * step, screen prints every text in all semantic roots. Unless told not to, it also draws the
 * roots' captures into one PNG the size of the activity's window. The Discover step waits for
 * titles fetched from the same server, so the wait follows whatever data that server holds.
 */
package com.peltatix.arxivchat.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.peltatix.arxivchat.BackendRule
import com.peltatix.arxivchat.FakeAndroidKeyStore
import com.peltatix.arxivchat.MainActivity
import com.peltatix.arxivchat.network.DataRepository
import kotlinx.coroutines.runBlocking
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app as a user opens it, against the stand-in backend of stubs/ (in-process): prints the
 * text the screen shows after each step (splash, consent, home, Discover) and saves a picture of
 * each to target/screens/<step>.png.
 *     mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    companion object {
        @JvmStatic @BeforeClass fun keyStore() = FakeAndroidKeyStore.install()
    }

    val backend = BackendRule()
    /**
     * An empty rule, because the test launches the activity itself so it can hold the clock first
     * and keep the activity for its window size.
     */
    val compose = createEmptyComposeRule()
    @get:Rule val chain: RuleChain = RuleChain.outerRule(backend).around(compose)

    private lateinit var activity: MainActivity

    @Test
    fun tour() {
        println("Backend stand-in at ${backend.url}")
        // With autoAdvance off, only advanceTimeBy moves time. The splash is shown at 500 ms and
        // the consent dialog at 2000 ms in total.
        compose.mainClock.autoAdvance = false
        ActivityScenario.launch(MainActivity::class.java).onActivity { activity = it }
        compose.mainClock.advanceTimeBy(500)
        screen("splash")
        compose.mainClock.advanceTimeBy(1500)
        screen("consent", picture = false)
        compose.onNodeWithText("同意").performClick()
        // After consent, the clock runs by itself again, so network answers and animations
        // proceed.
        compose.mainClock.autoAdvance = true
        waitFor("Discover")
        screen("home")
        compose.onNodeWithText("Discover").performClick()
        // Asks the server directly for the first page of the cs list; any one of its titles
        // appearing shows the page loaded. With no titles, waitFor receives no texts and times
        // out.
        val titles = runBlocking { DataRepository().fetchFindPapers(1, "cs") }?.data?.papers?.mapNotNull { it.title }
        waitFor(*titles.orEmpty().toTypedArray())
        screen("discover")
    }

    /** Waits, as network answers arrive, until one of the texts shows. */
    private fun waitFor(vararg texts: String) = compose.waitUntil(20_000) {
        // Each poll moves the clock 100 ms. waitUntil fails after 20 s of real time.
        compose.mainClock.advanceTimeBy(100)
        texts.any { compose.onAllNodesWithText(it).fetchSemanticsNodes().isNotEmpty() }
    }

    private fun screen(step: String, picture: Boolean = true) {
        compose.waitForIdle()
        // Uses the unmerged tree, so the texts of merged children are listed separately. Each
        // window, activity or dialog, has its own root.
        val roots = compose.onAllNodes(isRoot(), useUnmergedTree = true)
        val texts = roots.fetchSemanticsNodes().flatMap { it.texts() }
        println("=== $step: " + texts.joinToString(" | "))
        // The activity's window, with any dialog window drawn centred over it, dimmed, as a phone shows it.
        // A dialog window captures blank under Robolectric: the consent step is printed only.
        if (!picture) return
        val nodes = roots.fetchSemanticsNodes()
        // Roots of zero size are skipped. Indices are kept because nodes[i] and roots[i] are the
        // same root, which is the one to capture.
        val windows = nodes.indices.filter { nodes[it].size.width > 0 && nodes[it].size.height > 0 }
            .map { roots[it].captureToImage().asAndroidBitmap() }
        val decor = activity.window.decorView
        val image = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        Canvas(image).apply {
            drawColor(Color.WHITE)
            windows.forEachIndexed { i, window ->
                if (window.width < width || window.height < height) drawColor(0x99000000.toInt())
                drawBitmap(window, (width - window.width) / 2f, (height - window.height) / 2f, null)
            }
        }
        // The path is relative to the working directory, and parent folders are made as needed.
        val file = File("target/screens/$step.png").absoluteFile.apply { parentFile.mkdirs() }
        file.outputStream().use { image.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("    saved ${file.path}")
    }

    private fun SemanticsNode.texts(): List<String> =
        (config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) + children.flatMap { it.texts() }
}
