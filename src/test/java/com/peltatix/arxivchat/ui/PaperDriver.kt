package com.peltatix.arxivchat.ui

import android.content.Intent
import androidx.compose.ui.test.SemanticsNodeInteractionCollection
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.printToString
import androidx.core.content.FileProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.peltatix.arxivchat.BackendRule
import com.peltatix.arxivchat.MainActivity
import com.peltatix.arxivchat.network.ArxivUserManager
import com.peltatix.arxivchat.network.DataRepository
import com.peltatix.arxivchat.network.SettingsManager
import com.peltatix.arxivchat.room.database.PaperDataBase
import com.peltatix.arxivchat.room.utils.Storage
import java.util.TimeZone
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.robolectric.Shadows.shadowOf

/**
 * Runs the app against the backend stand-in as a device in China (so the PDF comes through the
 * PDF service), privacy already agreed and the settings loaded, and drives it as a user does.
 */
class PaperDriver {
    val backend = BackendRule()
    val compose: AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity> =
        createAndroidComposeRule<MainActivity>()
    private val device = object : ExternalResource() {
        private val zone = TimeZone.getDefault()
        override fun before() {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"))
            // FileProvider keeps the first test's cache root for the whole JVM.
            FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
                .let { (it.get(null) as HashMap<*, *>).clear() }
            // The database outlives a test in this JVM: no PDF address of an earlier test's server.
            Thread { PaperDataBase.getInstance(backend.context).clearAllTables() }.apply { start(); join() }
            Storage.setPrivacyAgreed(backend.context, true)
            runBlocking { SettingsManager.fetchAndLoadSettings(backend.context) }
        }
        override fun after() = TimeZone.setDefault(zone)
    }
    val rules: RuleChain = RuleChain.outerRule(backend).around(device).around(compose)

    fun settle(steps: Int = 2) = repeat(steps) {
        Thread.sleep(300); compose.mainClock.advanceTimeBy(500); compose.waitForIdle()
    }

    fun waitUntil(what: String, steps: Int = 40, done: () -> Boolean) {
        repeat(steps) { if (done()) return; settle(1) }
        check(done()) { "no $what in\n" + compose.onAllNodes(isRoot()).printToString(maxDepth = 40) }
    }

    fun texts(text: String): SemanticsNodeInteractionCollection = compose.onAllNodesWithText(text, substring = true)
    fun has(text: String) = texts(text).fetchSemanticsNodes().isNotEmpty()
    fun click(text: String) { waitUntil(text) { has(text) }; texts(text)[0].performClick(); settle() }
    fun clickIcon(description: String) {
        waitUntil(description) { compose.onAllNodesWithContentDescription(description).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodesWithContentDescription(description)[0].performClick(); settle()
    }
    fun dump(label: String) = println("=== $label\n" + compose.onAllNodes(isRoot()).printToString(maxDepth = 40))
    fun string(id: Int): String = backend.context.getString(id)

    fun signIn() = runBlocking {
        val user = DataRepository().updateUserInfo(mapOf("google_user_id" to "g-1", "nickname" to "Ada", "subjects" to listOf("cs.AI"))).data!!
        ArxivUserManager.onLoginSuccess(backend.context, user)
    }

    /** From the start screen, through the Hot tab, to the paper's detail, once its PDF is known; its PDF link. */
    fun openPaper(title: String): String {
        val pdf = runBlocking { DataRepository().fetchHotPapers(1)!!.data!!.papers!!.first { it.title == title }.pdf!! }
        settle(4)
        if (!has(title)) click("Hot")
        click(title)
        val dao = PaperDataBase.getInstance(backend.context).paperDetailDao()
        waitUntil("PDF info") { runBlocking { dao.getPaperPDFInfoByPDFLink(pdf) } != null }
        settle(2)
        return pdf
    }

    /** The next activity the app started, unwrapped from a chooser. */
    fun startedIntent(): Intent? = (shadowOf(backend.context).nextStartedActivity ?: shadowOf(compose.activity).nextStartedActivity)?.let {
        if (it.action == Intent.ACTION_CHOOSER) it.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java) else it
    }
}
