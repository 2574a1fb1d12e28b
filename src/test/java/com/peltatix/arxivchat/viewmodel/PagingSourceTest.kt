/*
 * Checks the view-model layer against the BackendRule server, with a plain Application in place of
 * the app's own, so MainActivity is never started. The paging sources are loaded by hand through
 * pages(), which also fixes how they number pages. The view models are checked by running the main
 * looper with awaitMain until their flows hold a value. The exact counts and titles depend on the
 * server's data set.
 */
package com.peltatix.arxivchat.viewmodel

import android.app.Application
import android.os.Looper
import androidx.paging.PagingSource
import androidx.paging.PagingSource.LoadParams
import androidx.paging.PagingSource.LoadResult
import com.peltatix.arxivchat.BackendRule
import com.peltatix.arxivchat.model.ArxivPaper
import com.peltatix.arxivchat.network.ApiClient
import com.peltatix.arxivchat.network.DataRepository
import com.peltatix.arxivchat.room.database.PaperDataBase
import com.peltatix.arxivchat.viewmodel.PagingSource.ArxivAuthorPagingSource
import com.peltatix.arxivchat.viewmodel.PagingSource.ArxivReadPagingSource
import com.peltatix.arxivchat.viewmodel.PagingSource.ArxivSearchPagingSource
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PagingSourceTest {
    @get:Rule
    val backend = BackendRule()
    private val repository by lazy { DataRepository() }

    /** Loads page 1 and then the page its nextKey names, which is past the end of the small data set. */
    private fun pages(source: PagingSource<Int, ArxivPaper>): List<ArxivPaper> = runBlocking {
        // Casting to Page fails the test if the source returns an error result. A refresh with a
        // null key is expected to name page 2 next.
        val first = source.load(LoadParams.Refresh(null, 50, false)) as LoadResult.Page
        assertEquals(2, first.nextKey)
        val second = source.load(LoadParams.Append(first.nextKey!!, 50, false)) as LoadResult.Page
        // The empty second page ends paging with a null nextKey, and points back to page 1.
        assertEquals(listOf(null, 1), listOf(second.nextKey, second.prevKey))
        assertTrue(second.data.isEmpty())
        first.data
    }

    /** Runs the main looper, where view-model coroutines resume, until the condition holds. */
    private fun awaitMain(done: () -> Boolean) {
        // 200 rounds of 25 ms give about 5 s of sleep before timing out. Each round, idle() runs
        // the tasks queued on the main looper.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(25)
        }
        throw AssertionError("timed out")
    }

    @Test
    fun searchAuthorAndReadHistoryPageThroughTheServersResults() {
        val found = pages(ArxivSearchPagingSource(repository, "cs", "language model"))
        // Every result must be in the cs group and contain both words, ignoring case, in its title
        // and description joined together.
        assertTrue(found.isNotEmpty() && found.all { p -> p.secondCat == "cs" && listOf("language", "model").all { it in (p.title + " " + p.des).lowercase() } })

        var authorId: Int? = null
        // The callback keeps the first author id reported and ignores later ones.
        val byAuthor = pages(ArxivAuthorPagingSource(repository, "Hanna Novak") { authorId = authorId ?: it })
        assertEquals(6, byAuthor.size)
        assertTrue(authorId != null && byAuthor.all { "Hanna Novak" in it.authors.orEmpty() })

        runBlocking {
            // Opening two details writes read history. The read source lists them most recent
            // first, so the second one opened comes first.
            repository.getPaperDetail("cs", byAuthor[0].id)
            repository.getPaperDetail("cs", byAuthor[1].id)
        }
        assertEquals(listOf(byAuthor[1].id, byAuthor[0].id), pages(ArxivReadPagingSource(repository)).map { it.id })
    }

    @Test
    fun latestViewModelKeepsTheDailyBriefsOfItsSubjectAndTranslateTasksLoad() {
        // The briefs are loaded without any call from the test, so it only waits for them.
        val latest = ArxivLatestViewModel(PaperDataBase.getInstance(backend.context), repository, "cs.AI")
        awaitMain { latest.dailySummaries.value.isNotEmpty() }
        assertTrue(latest.dailySummaries.value.all { it.subject.equals("cs.AI", true) && !it.summary.isNullOrBlank() })

        val pdf = runBlocking { repository.fetchData(1, "cs", "cs.AI")!!.data!!.papers!!.first().pdf }
        // The pair's first value must be true for the request; the PDF path is made absolute with
        // the API host.
        assertTrue(runBlocking { repository.createPDFTranslation(ApiClient.arxivHost + pdf, "A paper") }.first)
        val translate = ArxivTranslateViewModel(PaperDataBase.getInstance(backend.context), repository)
        translate.loadTasks()
        awaitMain { translate.tasks.value.isNotEmpty() && !translate.isLoading.value }
        // The one task just created is expected, with status START.
        assertEquals(listOf("START"), translate.tasks.value.map { it.status })
    }

    @Test
    fun aPapersTextThatFailedToLoadIsFetchedAgainOnTheNextOpening() {
        val db = PaperDataBase.getInstance(backend.context)
        val pdf = runBlocking { repository.fetchHotPapers(1)!!.data!!.papers!!.first().pdf!! }
        // Binds a free port and closes it at once, so requests to it fail to connect and the
        // offline load fails.
        val closed = java.net.ServerSocket(0).use { it.localPort }
        ApiClient.init(backend.context, "http://127.0.0.1:$closed/")
        val offline = ArxivPaperDetailViewModel(db, DataRepository())
        offline.getPDFInfo(pdf)
        awaitMain { offline.pdfInfo.value != null }
        // A failed text load still sets pdfInfo, with empty fullText.
        assertEquals("", offline.pdfInfo.value!!.fullText)

        // ApiClient is pointed back at the server. The new view model shares the database with the
        // offline one, so the empty text stored there must not stop a fresh fetch.
        ApiClient.init(backend.context, backend.url)
        val online = ArxivPaperDetailViewModel(db, DataRepository())
        online.getPDFInfo(pdf)
        awaitMain { online.pdfInfo.value?.fullText?.isNotEmpty() == true }
    }
}
