/*
 * Checks the full-text page of one paper: downloading its PDF into the cache, mailing and sharing
 * that file, creating and following a translation, and the daily limit for non-members.
 * PaperDriver supplies the rule chain, backend and UI helpers. openFullText runs first in every
 * test that uses the file, since it sets s3Url, which names the cached file. That name is arxiv_
 * plus the URL's hashCode plus .pdf in the cache directory, and intents built from it are checked
 * against the app's FileProvider content URI under cache/.
 */
package com.peltatix.arxivchat.ui

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextClearance
import com.peltatix.arxivchat.FakeAndroidKeyStore
import com.peltatix.arxivchat.PdfEngineStandIn
import com.peltatix.arxivchat.R
import com.peltatix.arxivchat.network.AXNonMemberUsageLimiter
import com.peltatix.arxivchat.network.DataRepository
import com.peltatix.arxivchat.room.utils.Storage
import com.peltatix.arxivchat.utils.PdfDownloader
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Issue 11: the full-text PDF page, mailing and sharing the PDF, its translation and the translation history. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PdfEngineStandIn::class])
class FullTextPdfTest {
    companion object {
        @JvmStatic @BeforeClass fun ks() { FakeAndroidKeyStore.install() }
        const val TITLE = "Causal Abstractions for Explaining Agent Decisions"
    }
    val app = PaperDriver()
    @get:Rule val chain: RuleChain = app.rules

    /**
     * Set only by openFullText; reading cached before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var s3Url: String
    /**
     * A getter, so the name is recomputed from the current s3Url each time; a negative hash gives
     * a name such as arxiv_-123.pdf.
     */
    private val cached get() = File(app.backend.context.cacheDir, "arxiv_${s3Url.hashCode()}.pdf")

    /** Opens the paper's full text and waits for its PDF (the PDF service's address, as a device in China gets it). */
    private fun openFullText() {
        val pdf = app.openPaper(TITLE)
        // The download address comes from the repository, not the paper's pdf path, and is the key
        // the progress map is read with below.
        s3Url = runBlocking { DataRepository().fetchPDFFileUrl(pdf) }
        app.click(app.string(R.string.full_text))
        // progressMap holds a percentage per URL; 100 means the download is finished.
        app.waitUntil("downloaded PDF") { PdfDownloader.progressMap.value[s3Url] == 100 }
        app.settle(2)
    }

    @Test
    fun fullTextDownloadsThePdfFromThePdfServiceAndHandsItToTheRenderer() {
        openFullText()
        // The address must lie under the backend's pdf/ path, so the download came from the test
        // server.
        assertTrue(s3Url.startsWith(app.backend.url + "pdf/"))
        // The first four bytes must be the PDF header, read as ASCII.
        assertEquals("%PDF", cached.readBytes().copyOfRange(0, 4).toString(Charsets.US_ASCII))
        app.dump("pdf page")
        // Loading is over: the page shows what the renderer made of the file, and the chat bar.
        assertTrue(!app.has("%") && !app.has("文件解析失败") && app.has(app.string(R.string.input_placeholder)))
    }

    @Test
    fun mailRefusesAnInvalidAddressThenStartsTheMailIntentWithTheFileAndTheStoredAddress() {
        openFullText()
        app.clickIcon("Send to Email")
        val field = app.compose.onNode(hasSetTextAction())
        // An address without @ must be refused with the invalid message and start no intent.
        field.performTextInput("ada at example")
        app.click(app.string(R.string.confirm))
        assertTrue(app.has(app.string(R.string.dialog_email_invalid)))
        assertNull(app.startedIntent())
        // Cleared first so the valid address is not appended to the invalid one.
        field.performTextClearance()
        field.performTextInput("ada@example.com")
        app.click(app.string(R.string.confirm))
        val mail = app.startedIntent()!!
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertEquals(listOf("ada@example.com"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        // The attachment is the cached file served through the app's file provider.
        assertEquals("content://com.peltatix.arxivchat.fileprovider/cache/${cached.name}",
            mail.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java).toString())
        // The accepted address is stored in Storage for later use.
        assertEquals("ada@example.com", Storage.getEmail(app.backend.context))
    }

    @Test
    fun shareStartsActionSendWithTheFile() {
        openFullText()
        app.clickIcon("Share PDF")
        val share = app.startedIntent()!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("application/pdf", share.type)
        val uri = share.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // The shared URI is read back through the content resolver, so the bytes are compared, not
        // only the name.
        val bytes = app.backend.context.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
        assertTrue(bytes.contentEquals(cached.readBytes()))
    }

    private fun refresh(status: Int) {
        // Swipes down on the first scrollable node to refresh, then waits for the given status
        // text; in the translation test each call sees the next state, 50% then 100%.
        app.compose.onAllNodes(hasScrollAction())[0].performTouchInput { swipeDown() }
        app.waitUntil("status") { app.has(app.string(status)) }
    }

    @Test
    fun aTranslationIsCreatedListedFollowedToSuccessAndItsResultDownloadsAndOpens() {
        openFullText()
        app.clickIcon("PDF 翻译")
        app.waitUntil("history") { app.has(app.string(R.string.translate_history)) && app.has(TITLE) }
        assertTrue(app.has(app.string(R.string.translate_status_start)))
        refresh(R.string.translate_status_progress)
        assertTrue(app.has("50%"))
        refresh(R.string.translate_status_success)
        assertTrue(app.has("100%"))

        // single() fails unless exactly one translation exists; its mono PDF URL keys both the
        // cache file name and the progress map.
        val mono = runBlocking { DataRepository().fetchPDFTranslations() }.single().downloadUrls!!.monoPdf!!
        val file = File(app.backend.context.cacheDir, "arxiv_${mono.hashCode()}.pdf")
        app.click(app.string(R.string.mono_pdf))
        app.waitUntil("translated PDF") { PdfDownloader.progressMap.value[mono] == 100 }
        // ISO_8859_1 maps each byte to one char, so the binary file can be read as text to check
        // its header.
        assertTrue(file.readText(Charsets.ISO_8859_1).startsWith("%PDF"))
        app.settle(2)
        // The second tap, with the file already downloaded, must start a VIEW intent for it.
        app.click(app.string(R.string.mono_pdf))
        val view = app.startedIntent()!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("application/pdf", view.type)
        assertEquals("content://com.peltatix.arxivchat.fileprovider/cache/${file.name}", view.data.toString())
    }

    @Test
    fun aNonMembersSecondTranslationTheSameDayGoesToPay() {
        // Another paper was translated earlier today.
        AXNonMemberUsageLimiter.canUsePDFTranslation(app.backend.url + "pdf/2401.00001", false)
        // The limiter already holds a translation for another URL today, so this paper's request
        // is the day's second.
        openFullText()
        app.clickIcon("PDF 翻译")
        app.waitUntil("pay page") { app.has(app.string(R.string.button_continue)) }
        // The pay page shows instead, and no translation was created on the server.
        assertTrue(runBlocking { DataRepository().fetchPDFTranslations() }.isEmpty())
    }
}
