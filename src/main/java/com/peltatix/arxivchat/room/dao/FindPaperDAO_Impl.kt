/*
 * Stores, pages and edits rows of the papers_find table on a Room database. An insert adapter,
 * built once in init, turns each FindPaperEntity into the 22 parameters of an INSERT OR REPLACE
 * and flattens its nullable UserOpt into six userOpt_ columns. The paging source reads rows back
 * in orderIndex order and rebuilds entities, UserOpt included, from those same columns. The two
 * update methods rewrite only userOpt_ columns of a row matched by both id and secondCat, and
 * clear empties the table. Writes run through performSuspending inside a transaction, while page
 * reads run read-only.
 */
package com.peltatix.arxivchat.room.dao

import androidx.paging.PagingSource
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomRawQuery
import androidx.room.paging.LimitOffsetPagingSource
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.peltatix.arxivchat.model.UserOpt
import com.peltatix.arxivchat.room.entity.FindPaperEntity
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class FindPaperDAO_Impl(
  __db: RoomDatabase,
) : FindPaperDAO {
  /**
   * Database that every query runs on; it is also handed to the paging source so that source can
   * watch papers_find for changes.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by every insertAll call; the positions that bind uses must match
   * the column list in createQuery.
   */
  private val __insertAdapterOfFindPaperEntity: EntityInsertAdapter<FindPaperEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfFindPaperEntity = object : EntityInsertAdapter<FindPaperEntity>() {
      // OR REPLACE means a row that conflicts on a key is deleted and the new row is inserted, so
      // inserting the same papers twice leaves one copy of each instead of throwing.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `papers_find` (`id`,`title`,`znTitle`,`enSummary`,`zhSummary`,`detailLink`,`pdf`,`subjects`,`des`,`secondCat`,`comments`,`citeAs`,`timestamp`,`readingTime`,`subject`,`orderIndex`,`userOpt_downCount`,`userOpt_isDown`,`userOpt_isFavorite`,`userOpt_isRead`,`userOpt_isUp`,`userOpt_upCount`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Binds by 1-based position in the column list above, so position 2 is title and position 22
      // is userOpt_upCount; each nullable field becomes SQL NULL when it is null.
      protected override fun bind(statement: SQLiteStatement, entity: FindPaperEntity) {
        statement.bindLong(1, entity.id.toLong())
        val _tmpTitle: String? = entity.title
        if (_tmpTitle == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpTitle)
        }
        val _tmpZnTitle: String? = entity.znTitle
        if (_tmpZnTitle == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpZnTitle)
        }
        val _tmpEnSummary: String? = entity.enSummary
        if (_tmpEnSummary == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpEnSummary)
        }
        val _tmpZhSummary: String? = entity.zhSummary
        if (_tmpZhSummary == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpZhSummary)
        }
        val _tmpDetailLink: String? = entity.detailLink
        if (_tmpDetailLink == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpDetailLink)
        }
        val _tmpPdf: String? = entity.pdf
        if (_tmpPdf == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpPdf)
        }
        val _tmpSubjects: String? = entity.subjects
        if (_tmpSubjects == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpSubjects)
        }
        val _tmpDes: String? = entity.des
        if (_tmpDes == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpDes)
        }
        val _tmpSecondCat: String? = entity.secondCat
        if (_tmpSecondCat == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpSecondCat)
        }
        val _tmpComments: String? = entity.comments
        if (_tmpComments == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpComments)
        }
        val _tmpCiteAs: String? = entity.citeAs
        if (_tmpCiteAs == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpCiteAs)
        }
        // timestamp and readingTime are stored as integers; readingTime is widened from Int to
        // Long before binding.
        val _tmpTimestamp: Long? = entity.timestamp
        if (_tmpTimestamp == null) {
          statement.bindNull(13)
        } else {
          statement.bindLong(13, _tmpTimestamp)
        }
        val _tmpReadingTime: Int? = entity.readingTime
        if (_tmpReadingTime == null) {
          statement.bindNull(14)
        } else {
          statement.bindLong(14, _tmpReadingTime.toLong())
        }
        // subject and orderIndex have no null branch, so the entity must always supply them.
        statement.bindText(15, entity.subject)
        statement.bindLong(16, entity.orderIndex.toLong())
        // A null UserOpt writes NULL into all six userOpt_ columns; otherwise each Boolean is
        // stored as 1 or 0, so isFavorite = true binds 1 at position 19.
        val _tmpUserOpt: UserOpt? = entity.userOpt
        if (_tmpUserOpt != null) {
          statement.bindLong(17, _tmpUserOpt.downCount.toLong())
          val _tmp: Int = if (_tmpUserOpt.isDown) 1 else 0
          statement.bindLong(18, _tmp.toLong())
          val _tmp_1: Int = if (_tmpUserOpt.isFavorite) 1 else 0
          statement.bindLong(19, _tmp_1.toLong())
          val _tmp_2: Int = if (_tmpUserOpt.isRead) 1 else 0
          statement.bindLong(20, _tmp_2.toLong())
          val _tmp_3: Int = if (_tmpUserOpt.isUp) 1 else 0
          statement.bindLong(21, _tmp_3.toLong())
          statement.bindLong(22, _tmpUserOpt.upCount.toLong())
        } else {
          statement.bindNull(17)
          statement.bindNull(18)
          statement.bindNull(19)
          statement.bindNull(20)
          statement.bindNull(21)
          statement.bindNull(22)
        }
      }
    }
  }

  /**
   * Writes the whole list inside one write transaction (read-only false, transaction true), so an
   * exception partway through rolls back the rows already written; an empty list writes nothing.
   */
  public override suspend fun insertAll(papers: List<FindPaperEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfFindPaperEntity.insert(_connection, papers)
  }

  /**
   * LimitOffsetPagingSource appends LIMIT and OFFSET to this query for each page and invalidates
   * itself when papers_find changes, so insertAll, the updates and clear all make pagers reload.
   */
  public override fun pagingSource(): PagingSource<Int, FindPaperEntity> {
    val _sql: String = "SELECT * FROM papers_find ORDER BY orderIndex ASC"
    val _rawQuery: RoomRawQuery = RoomRawQuery(_sql)
    return object : LimitOffsetPagingSource<FindPaperEntity>(_rawQuery, __db, "papers_find") {
      // Runs each page query read-only and outside a transaction; limitOffsetQuery already carries
      // the page's LIMIT and OFFSET values, and its binding function applies them to the statement
      // before stepping.
      protected override suspend fun convertRows(limitOffsetQuery: RoomRawQuery, itemCount: Int): List<FindPaperEntity> = performSuspending(__db, true, false) { _connection ->
        val _stmt: SQLiteStatement = _connection.prepare(limitOffsetQuery.sql)
        limitOffsetQuery.getBindingFunction().invoke(_stmt)
        try {
          // Columns are looked up by name, so the column order of SELECT * does not matter; a
          // column missing from the table throws instead of being misread.
          val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
          val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
          val _columnIndexOfZnTitle: Int = getColumnIndexOrThrow(_stmt, "znTitle")
          val _columnIndexOfEnSummary: Int = getColumnIndexOrThrow(_stmt, "enSummary")
          val _columnIndexOfZhSummary: Int = getColumnIndexOrThrow(_stmt, "zhSummary")
          val _columnIndexOfDetailLink: Int = getColumnIndexOrThrow(_stmt, "detailLink")
          val _columnIndexOfPdf: Int = getColumnIndexOrThrow(_stmt, "pdf")
          val _columnIndexOfSubjects: Int = getColumnIndexOrThrow(_stmt, "subjects")
          val _columnIndexOfDes: Int = getColumnIndexOrThrow(_stmt, "des")
          val _columnIndexOfSecondCat: Int = getColumnIndexOrThrow(_stmt, "secondCat")
          val _columnIndexOfComments: Int = getColumnIndexOrThrow(_stmt, "comments")
          val _columnIndexOfCiteAs: Int = getColumnIndexOrThrow(_stmt, "citeAs")
          val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
          val _columnIndexOfReadingTime: Int = getColumnIndexOrThrow(_stmt, "readingTime")
          val _columnIndexOfSubject: Int = getColumnIndexOrThrow(_stmt, "subject")
          val _columnIndexOfOrderIndex: Int = getColumnIndexOrThrow(_stmt, "orderIndex")
          val _columnIndexOfUserOptDownCount: Int = getColumnIndexOrThrow(_stmt, "userOpt_downCount")
          val _columnIndexOfUserOptIsDown: Int = getColumnIndexOrThrow(_stmt, "userOpt_isDown")
          val _columnIndexOfUserOptIsFavorite: Int = getColumnIndexOrThrow(_stmt, "userOpt_isFavorite")
          val _columnIndexOfUserOptIsRead: Int = getColumnIndexOrThrow(_stmt, "userOpt_isRead")
          val _columnIndexOfUserOptIsUp: Int = getColumnIndexOrThrow(_stmt, "userOpt_isUp")
          val _columnIndexOfUserOptUpCount: Int = getColumnIndexOrThrow(_stmt, "userOpt_upCount")
          val _result: MutableList<FindPaperEntity> = mutableListOf()
          // Each step() moves to the next row of the page; a page with no rows yields an empty
          // list.
          while (_stmt.step()) {
            val _item: FindPaperEntity
            val _tmpId: Int
            // Stored as a 64-bit integer and narrowed to Int, so a stored value outside Int range
            // would wrap.
            _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
            val _tmpTitle: String?
            if (_stmt.isNull(_columnIndexOfTitle)) {
              _tmpTitle = null
            } else {
              _tmpTitle = _stmt.getText(_columnIndexOfTitle)
            }
            val _tmpZnTitle: String?
            if (_stmt.isNull(_columnIndexOfZnTitle)) {
              _tmpZnTitle = null
            } else {
              _tmpZnTitle = _stmt.getText(_columnIndexOfZnTitle)
            }
            val _tmpEnSummary: String?
            if (_stmt.isNull(_columnIndexOfEnSummary)) {
              _tmpEnSummary = null
            } else {
              _tmpEnSummary = _stmt.getText(_columnIndexOfEnSummary)
            }
            val _tmpZhSummary: String?
            if (_stmt.isNull(_columnIndexOfZhSummary)) {
              _tmpZhSummary = null
            } else {
              _tmpZhSummary = _stmt.getText(_columnIndexOfZhSummary)
            }
            val _tmpDetailLink: String?
            if (_stmt.isNull(_columnIndexOfDetailLink)) {
              _tmpDetailLink = null
            } else {
              _tmpDetailLink = _stmt.getText(_columnIndexOfDetailLink)
            }
            val _tmpPdf: String?
            if (_stmt.isNull(_columnIndexOfPdf)) {
              _tmpPdf = null
            } else {
              _tmpPdf = _stmt.getText(_columnIndexOfPdf)
            }
            val _tmpSubjects: String?
            if (_stmt.isNull(_columnIndexOfSubjects)) {
              _tmpSubjects = null
            } else {
              _tmpSubjects = _stmt.getText(_columnIndexOfSubjects)
            }
            val _tmpDes: String?
            if (_stmt.isNull(_columnIndexOfDes)) {
              _tmpDes = null
            } else {
              _tmpDes = _stmt.getText(_columnIndexOfDes)
            }
            val _tmpSecondCat: String?
            if (_stmt.isNull(_columnIndexOfSecondCat)) {
              _tmpSecondCat = null
            } else {
              _tmpSecondCat = _stmt.getText(_columnIndexOfSecondCat)
            }
            val _tmpComments: String?
            if (_stmt.isNull(_columnIndexOfComments)) {
              _tmpComments = null
            } else {
              _tmpComments = _stmt.getText(_columnIndexOfComments)
            }
            val _tmpCiteAs: String?
            if (_stmt.isNull(_columnIndexOfCiteAs)) {
              _tmpCiteAs = null
            } else {
              _tmpCiteAs = _stmt.getText(_columnIndexOfCiteAs)
            }
            val _tmpTimestamp: Long?
            if (_stmt.isNull(_columnIndexOfTimestamp)) {
              _tmpTimestamp = null
            } else {
              _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
            }
            val _tmpReadingTime: Int?
            if (_stmt.isNull(_columnIndexOfReadingTime)) {
              _tmpReadingTime = null
            } else {
              _tmpReadingTime = _stmt.getLong(_columnIndexOfReadingTime).toInt()
            }
            val _tmpSubject: String
            // Read without null checks, which matches the non-null bindings for subject and
            // orderIndex in the insert adapter.
            _tmpSubject = _stmt.getText(_columnIndexOfSubject)
            val _tmpOrderIndex: Int
            _tmpOrderIndex = _stmt.getLong(_columnIndexOfOrderIndex).toInt()
            val _tmpUserOpt: UserOpt?
            if (_stmt.isNull(_columnIndexOfUserOptDownCount) && _stmt.isNull(_columnIndexOfUserOptIsDown) && _stmt.isNull(_columnIndexOfUserOptIsFavorite) && _stmt.isNull(_columnIndexOfUserOptIsRead) && _stmt.isNull(_columnIndexOfUserOptIsUp) && _stmt.isNull(_columnIndexOfUserOptUpCount)) {
              _tmpUserOpt = null
            } else {
              val _tmpDownCount: Int
              _tmpDownCount = _stmt.getLong(_columnIndexOfUserOptDownCount).toInt()
              val _tmpIsDown: Boolean
              val _tmp: Int
              _tmp = _stmt.getLong(_columnIndexOfUserOptIsDown).toInt()
              // Any nonzero stored value counts as true, not only 1.
              _tmpIsDown = _tmp != 0
              val _tmpIsFavorite: Boolean
              val _tmp_1: Int
              _tmp_1 = _stmt.getLong(_columnIndexOfUserOptIsFavorite).toInt()
              _tmpIsFavorite = _tmp_1 != 0
              val _tmpIsRead: Boolean
              val _tmp_2: Int
              _tmp_2 = _stmt.getLong(_columnIndexOfUserOptIsRead).toInt()
              _tmpIsRead = _tmp_2 != 0
              val _tmpIsUp: Boolean
              val _tmp_3: Int
              _tmp_3 = _stmt.getLong(_columnIndexOfUserOptIsUp).toInt()
              _tmpIsUp = _tmp_3 != 0
              val _tmpUpCount: Int
              _tmpUpCount = _stmt.getLong(_columnIndexOfUserOptUpCount).toInt()
              _tmpUserOpt = UserOpt(_tmpDownCount, _tmpIsDown, _tmpIsFavorite, _tmpIsRead, _tmpIsUp, _tmpUpCount)
            }
            // Arguments are positional, and the constructor takes userOpt before subject and
            // orderIndex, which differs from the column order.
            _item = FindPaperEntity(_tmpId,_tmpTitle,_tmpZnTitle,_tmpEnSummary,_tmpZhSummary,_tmpDetailLink,_tmpPdf,_tmpSubjects,_tmpDes,_tmpSecondCat,_tmpComments,_tmpCiteAs,_tmpTimestamp,_tmpReadingTime,_tmpUserOpt,_tmpSubject,_tmpOrderIndex)
            _result.add(_item)
          }
          _result
        } finally {
          // Closes the statement even when a column lookup or a row read throws.
          _stmt.close()
        }
      }
    }
  }

  /**
   * Deletes every row in one write transaction; open paging sources then reload to an empty list.
   */
  public override suspend fun clear(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM papers_find"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  /**
   * Rewrites the vote state of the row that matches both id and secondCat and leaves isFavorite
   * and isRead untouched. When no row matches, nothing changes and no error is raised.
   */
  public override suspend fun updateUserOpt(
    id: Int,
    cat: String,
    isUp: Boolean,
    isDown: Boolean,
    upCount: Int,
    downCount: Int,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = """
        |
        |    UPDATE papers_find SET 
        |        userOpt_isUp = ?,
        |        userOpt_isDown = ?,
        |        userOpt_upCount = ?,
        |        userOpt_downCount = ?
        |    WHERE id = ? AND secondCat = ?
        |
        """.trimMargin()
    // Binds in the order the ? marks appear: the two flags as 1 or 0, then the two counts, then id
    // and cat for the WHERE clause.
    _connection.prepare(_sql).use { _stmt ->
      val _tmp: Int = if (isUp) 1 else 0
      _stmt.bindLong(1, _tmp.toLong())
      val _tmp_1: Int = if (isDown) 1 else 0
      _stmt.bindLong(2, _tmp_1.toLong())
      _stmt.bindLong(3, upCount.toLong())
      _stmt.bindLong(4, downCount.toLong())
      _stmt.bindLong(5, id.toLong())
      _stmt.bindText(6, cat)
      _stmt.step()
    }
  }

  /**
   * Sets only userOpt_isRead on the row that matches both id and secondCat; the other userOpt_
   * columns keep their values, NULL included.
   */
  public override suspend fun updateRead(
    id: Int,
    cat: String,
    isRead: Boolean,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = """
        |
        |    UPDATE papers_find SET 
        |        userOpt_isRead = ?
        |    WHERE id = ? AND secondCat = ?
        |
        """.trimMargin()
    _connection.prepare(_sql).use { _stmt ->
      val _tmp: Int = if (isRead) 1 else 0
      _stmt.bindLong(1, _tmp.toLong())
      _stmt.bindLong(2, id.toLong())
      _stmt.bindText(3, cat)
      _stmt.step()
    }
  }

  /**
   * Lists no converter classes, because every column here is bound and read by hand as text or an
   * integer.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
