/*
 * A Robolectric test on the Room database. It inserts papers under two categories and pages one
 * category with a PagingSource, then checks ordering by timestamp. It also stores a detail row and
 * updates its UserOpt through the updateUserOpt extension to check that the vote and favorite
 * flags are read back.
 */
package com.peltatix.arxivchat.room

import androidx.paging.PagingSource
import androidx.test.core.app.ApplicationProvider
import com.peltatix.arxivchat.model.ArxivPaper
import com.peltatix.arxivchat.model.UserOpt
import com.peltatix.arxivchat.room.dao.updateUserOpt
import com.peltatix.arxivchat.room.database.PaperDataBase
import com.peltatix.arxivchat.room.utils.toEntity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PaperStoreTest {
    /**
     * The database comes from getInstance on the Robolectric application context.
     */
    private val db = PaperDataBase.getInstance(ApplicationProvider.getApplicationContext())

    /**
     * Papers differ only by id and timestamp, and their links are built from the id. Id 2 gives
     * "/abs/2412.00002".
     */
    private fun paper(id: Int, timestamp: Long) = ArxivPaper(
        id = id, title = "Paper $id", enSummary = null, zhSummary = null, znTitle = null,
        detailLink = "/abs/2412.0000$id", pdf = "/pdf/2412.0000$id", subjects = "cs.AI", des = "Abstract $id",
        znDes = null, secondCat = "cs", comments = null, cite_as = null, submission_history = emptyList(),
        authors = listOf("Ada Lovelace"), timestamp = timestamp, readingTime = 3,
        userOpt = UserOpt(downCount = 0, isDown = false, isFavorite = false, isRead = false, isUp = false, upCount = 2),
        authorName = null, authorId = null
    )

    @Test
    fun latestPapersPageNewestFirstAndUserOptReachesTheDetail() = runBlocking {
        val dao = db.latestPaperDao()
        dao.insertAll(listOf(paper(1, 100), paper(2, 300), paper(3, 200)).map { it.toEntity("cs.AI") })
        // Paper 4 goes under math.PR, so it must not appear in the cs.AI page.
        dao.insertAll(listOf(paper(4, 400).toEntity("math.PR")))

        // A Refresh with no key, a load size of 10 and no placeholders loads the first page.
        val page = dao.pagingSource("cs.AI").load(PagingSource.LoadParams.Refresh(null, 10, false))
        // Newest first: timestamps 300, 200 and 100 give ids 2, 3 and 1.
        assertEquals(listOf(2, 3, 1), (page as PagingSource.LoadResult.Page).data.map { it.id })

        val detail = db.paperDetailDao()
        detail.insertPaper(paper(2, 300).toEntity())
        // updateUserOpt takes the id before the category, while getPaperById takes the category
        // first.
        detail.updateUserOpt(2, "cs", UserOpt(downCount = 0, isDown = false, isFavorite = true, isRead = false, isUp = true, upCount = 3))
        val opt = detail.getPaperById("cs", 2)!!.userOpt!!
        assertTrue(opt.isUp && opt.isFavorite)
        assertEquals(3, opt.upCount)
    }
}
