/*
 * Runs each paging mediator against the server started by BackendRule and checks the rows it
 * writes to the Room database against what the repository fetches directly. fill runs a REFRESH
 * and then an APPEND on a mediator and reads its table back through a paging source. served
 * fetches the same page straight from DataRepository for comparison. The tests cover row order,
 * keeping one subject's rows apart from another's, follows and favourites set on the server before
 * loading, a stopped server, and PDF address and text lookups.
 */
package com.peltatix.arxivchat.room

import android.app.Application
import androidx.paging.ExperimentalPagingApi
import androidx.paging.LoadType
import androidx.paging.PagingConfig
import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.paging.RemoteMediator
import androidx.paging.RemoteMediator.MediatorResult
import com.peltatix.arxivchat.BackendRule
import com.peltatix.arxivchat.model.ArxivResponse
import com.peltatix.arxivchat.network.ApiClient
import com.peltatix.arxivchat.network.DataRepository
import com.peltatix.arxivchat.room.database.PaperDataBase
import com.peltatix.arxivchat.room.mediator.FavoritePaperRemoteMediator
import com.peltatix.arxivchat.room.mediator.FindPaperRemoteMediator
import com.peltatix.arxivchat.room.mediator.FollowPaperRemoteMediator
import com.peltatix.arxivchat.room.mediator.HotPaperRemoteMediator
import com.peltatix.arxivchat.room.mediator.LatestPaperRemoteMediator
import com.peltatix.arxivchat.room.entity.CommonPaperEntity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@OptIn(ExperimentalPagingApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RemoteMediatorTest {
    @get:Rule
    val backend = BackendRule()
    /**
     * Lazy, so the database is opened on first use inside a test, after the rule has set up its
     * context.
     */
    private val db by lazy { PaperDataBase.getInstance(backend.context) }
    private val repository by lazy { DataRepository() }

    /**
     * An empty paging state: no loaded pages, no anchor position, page size 50 and no leading
     * placeholders. Every load in this file gets a fresh one, so a mediator learns nothing about
     * what is already loaded from it.
     */
    private fun <T : Any> state() = PagingState<Int, T>(emptyList(), null, PagingConfig(50), 0)

    /** Refreshes, appends (the data set fits in one page of 50, so page 2 is empty) and reads the table back. */
    private suspend fun <T : CommonPaperEntity> fill(mediator: RemoteMediator<Int, T>, source: () -> PagingSource<Int, T>): List<Int> {
        // The casts throw ClassCastException if the mediator returns Error, which fails the test
        // with that exception rather than an assertion message.
        assertEquals(false, (mediator.load(LoadType.REFRESH, state()) as MediatorResult.Success).endOfPaginationReached)
        assertEquals(true, (mediator.load(LoadType.APPEND, state()) as MediatorResult.Success).endOfPaginationReached)
        // Reads up to 100 rows from the start of the table; the cast assumes the source answers
        // with a Page.
        return (source().load(PagingSource.LoadParams.Refresh(null, 100, false)) as PagingSource.LoadResult.Page).data.map { it.id }
    }

    /**
     * Each !! fails the test with a NullPointerException if the response or any nested field is
     * null; the ids keep the server's order.
     */
    private suspend fun served(fetch: suspend () -> ArxivResponse?) = fetch()!!.data!!.papers!!.map { it.id }

    @Test
    fun hotAndDiscoverKeepTheServersOrder() = runBlocking {
        // Compared as lists, so the table must hold the server's rows in the server's order, not
        // only the same ids.
        assertEquals(served { repository.fetchHotPapers(1) }, fill(HotPaperRemoteMediator(db, repository)) { db.hotPaperDao().pagingSource() })
        assertEquals(served { repository.fetchFindPapers(1, "cs") }, fill(FindPaperRemoteMediator(db, repository)) { db.findPaperDao().pagingSource() })
    }

    @Test
    fun latestFillsOneSubjectWithoutTouchingAnother() = runBlocking {
        val ai = fill(LatestPaperRemoteMediator("cs", "cs.AI", db, repository)) { db.latestPaperDao().pagingSource("cs.AI") }
        val cl = fill(LatestPaperRemoteMediator("cs", "cs.CL", db, repository)) { db.latestPaperDao().pagingSource("cs.CL") }
        // Compared as sets, so the order of the Latest table is not checked here.
        assertEquals(served { repository.fetchData(1, "cs", "cs.AI") }.toSet(), ai.toSet())
        assertEquals(served { repository.fetchData(1, "cs", "cs.CL") }.toSet(), cl.toSet())
        // Refilling cs.AI is the step under test: the cs.CL rows read below must equal the earlier
        // ones, order included.
        fill(LatestPaperRemoteMediator("cs", "cs.AI", db, repository)) { db.latestPaperDao().pagingSource("cs.AI") }
        assertEquals(cl, (db.latestPaperDao().pagingSource("cs.CL").load(PagingSource.LoadParams.Refresh(null, 100, false)) as PagingSource.LoadResult.Page).data.map { it.id })
    }

    @Test
    fun followAndFavouritesFillFromTheCallersState() = runBlocking {
        // The author is looked up by name to get an id, then followed on the server before the
        // mediator loads.
        val authorId = repository.getAuthorPapers(1, authorName = "Hanna Novak").data!!.author_id!!
        assertTrue(repository.postFollowAuthorRaw(authorId, true))
        val follow = fill(FollowPaperRemoteMediator(db, repository)) { db.followPaperDao().pagingSource() }
        assertEquals(served { repository.getAuthorPapers(1, authorName = "Hanna Novak") }.toSet(), follow.toSet())
        // The follow list must hold exactly that author's papers, six of them.
        assertEquals(6, follow.size)

        // Paper 3 is favourited before paper 5, so the expected [5, 3] puts the latest favourite
        // first.
        repository.favoritePaper(true, 3, "cs")
        repository.favoritePaper(true, 5, "cs")
        assertEquals(listOf(5, 3), fill(FavoritePaperRemoteMediator(db, repository)) { db.favoritePaperDao().pagingSource() })
    }

    @Test
    fun aBackendThatIsDownEndsTheListsOrReportsAnError() = runBlocking {
        // After this every request from repository fails for the rest of the test.
        backend.server.stop()
        // The hot list takes a failed fetch as its end; the follow list reports the error.
        val hot = HotPaperRemoteMediator(db, repository).load(LoadType.REFRESH, state())
        assertEquals(true, (hot as MediatorResult.Success).endOfPaginationReached)
        assertTrue(FollowPaperRemoteMediator(db, repository).load(LoadType.REFRESH, state()) is MediatorResult.Error)
    }

    @Test
    fun pdfAddressesAndTextComeFromTheBackendAndA404FallsBack() = runBlocking {
        // Empty category and subject fetch page 1 of all papers; the first paper's pdf path is
        // reused below.
        val pdf = repository.fetchData(1, "", "")!!.data!!.papers!!.first().pdf!!
        // The full address is arxivHost followed directly by the path, with no separator added.
        assertEquals(ApiClient.arxivHost + pdf, repository.fetchPDFFileUrl(pdf))
        assertTrue(repository.fetchPDFText(pdf)!!.contains("Abstract"))
        // An id the server does not have gives null rather than an exception.
        assertEquals(null, repository.fetchPDFText("/pdf/9999.99999"))
    }
}
