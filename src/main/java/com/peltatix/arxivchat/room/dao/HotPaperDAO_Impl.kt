/*
 * Stores and reads hot-paper rows in the papers_hot table of a Room database. One insert adapter,
 * built once in init, writes every entity column, with the embedded UserOpt flattened into six
 * userOpt_ columns, and a paging source reads the rows back sorted by orderIndex. Write methods
 * run through performSuspending on a write connection inside a transaction, while the paging
 * reader asks for a read-only connection. The two update methods change only userOpt columns of
 * the row that matches both id and secondCat, so title, summary and ordering data stay as
 * inserted.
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
import com.peltatix.arxivchat.room.entity.HotPaperEntity
import kotlin.reflect.KClass

/**
 * Implements HotPaperDAO on the given RoomDatabase, which is kept in a field and used by every
 * query method, so all reads and writes go through that one database's connections.
 */
@Suppress("NAME_SHADOWING", "LocalVariableName", "UNCHECKED_CAST", "REDUNDANT_NULLABLE", "DEPRECATION")
class HotPaperDAO_Impl(
  __db: RoomDatabase,
) : HotPaperDAO {
  private val __db: RoomDatabase

  /**
   * Reused by insertAll for every batch; with INSERT OR REPLACE, a row that clashes on a key
   * constraint is deleted and the new one written whole, so userOpt values from the old row are
   * lost unless the new entity carries them.
   */
  private val __insertAdapterOfHotPaperEntity: EntityInsertAdapter<HotPaperEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfHotPaperEntity = object : EntityInsertAdapter<HotPaperEntity>() {
      // The 22 placeholders follow this column list, and every index in bind must match it; adding
      // a column means changing the list and each index after it.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `papers_hot` (`id`,`title`,`znTitle`,`enSummary`,`zhSummary`,`detailLink`,`pdf`,`subjects`,`des`,`secondCat`,`comments`,`citeAs`,`timestamp`,`readingTime`,`subject`,`orderIndex`,`userOpt_downCount`,`userOpt_isDown`,`userOpt_isFavorite`,`userOpt_isRead`,`userOpt_isUp`,`userOpt_upCount`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Each nullable field gets bindNull when absent, so the column stores NULL rather than an
      // empty string or zero.
      protected override fun bind(statement: SQLiteStatement, entity: HotPaperEntity) {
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
        // Timestamp and readingTime are optional; readingTime is an Int widened to Long because
        // bindLong is the only integer binder.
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
        // Subject and orderIndex are non-null and bound with no null branch; orderIndex is the
        // sort key that pagingSource reads by.
        statement.bindText(15, entity.subject)
        statement.bindLong(16, entity.orderIndex.toLong())
        // When userOpt is present its booleans become 1 or 0 (isDown true binds 1 at index 18);
        // when it is absent all six columns become NULL, which convertRows turns back into a null
        // userOpt.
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
   * The whole list is written inside one transaction (write connection, inTransaction true), so a
   * failure part way rolls back the batch; an empty list writes nothing.
   */
  public override suspend fun insertAll(papers: List<HotPaperEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfHotPaperEntity.insert(_connection, papers)
  }

  /**
   * The SQL has no LIMIT; LimitOffsetPagingSource wraps it with a limit and offset for each page
   * and watches papers_hot for changes. Unlike the latest-paper query, there is no subject filter,
   * so all hot rows share one ordering.
   */
  public override fun pagingSource(): PagingSource<Int, HotPaperEntity> {
    val _sql: String = "\n    SELECT * FROM papers_hot\n    ORDER BY orderIndex ASC\n"
    val _rawQuery: RoomRawQuery = RoomRawQuery(_sql)
    return object : LimitOffsetPagingSource<HotPaperEntity>(_rawQuery, __db, "papers_hot") {
      // Called once per page with the already wrapped query; it runs on a read-only connection
      // without a transaction.
      protected override suspend fun convertRows(limitOffsetQuery: RoomRawQuery, itemCount: Int): List<HotPaperEntity> = performSuspending(__db, true, false) { _connection ->
        val _rawStmt: SQLiteStatement = _connection.prepare(limitOffsetQuery.sql)
        // Applies the bindings the paging wrapper attached to the query, before any row is
        // stepped.
        limitOffsetQuery.getBindingFunction().invoke(_rawStmt)
        // The finally block closes the statement even if a column lookup or row read throws.
        try {
          // Columns are found by name once per page rather than by SELECT * position; a missing
          // column throws instead of reading the wrong data.
          val _columnIndexOfId: Int = getColumnIndexOrThrow(_rawStmt, "id")
          val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_rawStmt, "title")
          val _columnIndexOfZnTitle: Int = getColumnIndexOrThrow(_rawStmt, "znTitle")
          val _columnIndexOfEnSummary: Int = getColumnIndexOrThrow(_rawStmt, "enSummary")
          val _columnIndexOfZhSummary: Int = getColumnIndexOrThrow(_rawStmt, "zhSummary")
          val _columnIndexOfDetailLink: Int = getColumnIndexOrThrow(_rawStmt, "detailLink")
          val _columnIndexOfPdf: Int = getColumnIndexOrThrow(_rawStmt, "pdf")
          val _columnIndexOfSubjects: Int = getColumnIndexOrThrow(_rawStmt, "subjects")
          val _columnIndexOfDes: Int = getColumnIndexOrThrow(_rawStmt, "des")
          val _columnIndexOfSecondCat: Int = getColumnIndexOrThrow(_rawStmt, "secondCat")
          val _columnIndexOfComments: Int = getColumnIndexOrThrow(_rawStmt, "comments")
          val _columnIndexOfCiteAs: Int = getColumnIndexOrThrow(_rawStmt, "citeAs")
          val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_rawStmt, "timestamp")
          val _columnIndexOfReadingTime: Int = getColumnIndexOrThrow(_rawStmt, "readingTime")
          val _columnIndexOfSubject: Int = getColumnIndexOrThrow(_rawStmt, "subject")
          val _columnIndexOfOrderIndex: Int = getColumnIndexOrThrow(_rawStmt, "orderIndex")
          val _columnIndexOfUserOptDownCount: Int = getColumnIndexOrThrow(_rawStmt, "userOpt_downCount")
          val _columnIndexOfUserOptIsDown: Int = getColumnIndexOrThrow(_rawStmt, "userOpt_isDown")
          val _columnIndexOfUserOptIsFavorite: Int = getColumnIndexOrThrow(_rawStmt, "userOpt_isFavorite")
          val _columnIndexOfUserOptIsRead: Int = getColumnIndexOrThrow(_rawStmt, "userOpt_isRead")
          val _columnIndexOfUserOptIsUp: Int = getColumnIndexOrThrow(_rawStmt, "userOpt_isUp")
          val _columnIndexOfUserOptUpCount: Int = getColumnIndexOrThrow(_rawStmt, "userOpt_upCount")
          val _result: MutableList<HotPaperEntity> = mutableListOf()
          // Each step moves to the next row of the page; when no rows are left the loop ends, so
          // an empty page yields an empty list.
          while (_rawStmt.step()) {
            val _item: HotPaperEntity
            val _tmpId: Int
            // Id is stored as a 64-bit integer and truncated to Int here.
            _tmpId = _rawStmt.getLong(_columnIndexOfId).toInt()
            val _tmpTitle: String?
            if (_rawStmt.isNull(_columnIndexOfTitle)) {
              _tmpTitle = null
            } else {
              _tmpTitle = _rawStmt.getText(_columnIndexOfTitle)
            }
            val _tmpZnTitle: String?
            if (_rawStmt.isNull(_columnIndexOfZnTitle)) {
              _tmpZnTitle = null
            } else {
              _tmpZnTitle = _rawStmt.getText(_columnIndexOfZnTitle)
            }
            val _tmpEnSummary: String?
            if (_rawStmt.isNull(_columnIndexOfEnSummary)) {
              _tmpEnSummary = null
            } else {
              _tmpEnSummary = _rawStmt.getText(_columnIndexOfEnSummary)
            }
            val _tmpZhSummary: String?
            if (_rawStmt.isNull(_columnIndexOfZhSummary)) {
              _tmpZhSummary = null
            } else {
              _tmpZhSummary = _rawStmt.getText(_columnIndexOfZhSummary)
            }
            val _tmpDetailLink: String?
            if (_rawStmt.isNull(_columnIndexOfDetailLink)) {
              _tmpDetailLink = null
            } else {
              _tmpDetailLink = _rawStmt.getText(_columnIndexOfDetailLink)
            }
            val _tmpPdf: String?
            if (_rawStmt.isNull(_columnIndexOfPdf)) {
              _tmpPdf = null
            } else {
              _tmpPdf = _rawStmt.getText(_columnIndexOfPdf)
            }
            val _tmpSubjects: String?
            if (_rawStmt.isNull(_columnIndexOfSubjects)) {
              _tmpSubjects = null
            } else {
              _tmpSubjects = _rawStmt.getText(_columnIndexOfSubjects)
            }
            val _tmpDes: String?
            if (_rawStmt.isNull(_columnIndexOfDes)) {
              _tmpDes = null
            } else {
              _tmpDes = _rawStmt.getText(_columnIndexOfDes)
            }
            val _tmpSecondCat: String?
            if (_rawStmt.isNull(_columnIndexOfSecondCat)) {
              _tmpSecondCat = null
            } else {
              _tmpSecondCat = _rawStmt.getText(_columnIndexOfSecondCat)
            }
            val _tmpComments: String?
            if (_rawStmt.isNull(_columnIndexOfComments)) {
              _tmpComments = null
            } else {
              _tmpComments = _rawStmt.getText(_columnIndexOfComments)
            }
            val _tmpCiteAs: String?
            if (_rawStmt.isNull(_columnIndexOfCiteAs)) {
              _tmpCiteAs = null
            } else {
              _tmpCiteAs = _rawStmt.getText(_columnIndexOfCiteAs)
            }
            val _tmpTimestamp: Long?
            if (_rawStmt.isNull(_columnIndexOfTimestamp)) {
              _tmpTimestamp = null
            } else {
              _tmpTimestamp = _rawStmt.getLong(_columnIndexOfTimestamp)
            }
            val _tmpReadingTime: Int?
            if (_rawStmt.isNull(_columnIndexOfReadingTime)) {
              _tmpReadingTime = null
            } else {
              _tmpReadingTime = _rawStmt.getLong(_columnIndexOfReadingTime).toInt()
            }
            val _tmpSubject: String
            // Subject is read with no null check, as the entity field is non-null.
            _tmpSubject = _rawStmt.getText(_columnIndexOfSubject)
            val _tmpOrderIndex: Int
            _tmpOrderIndex = _rawStmt.getLong(_columnIndexOfOrderIndex).toInt()
            val _tmpUserOpt_1: UserOpt?
            if (_rawStmt.isNull(_columnIndexOfUserOptDownCount) && _rawStmt.isNull(_columnIndexOfUserOptIsDown) && _rawStmt.isNull(_columnIndexOfUserOptIsFavorite) && _rawStmt.isNull(_columnIndexOfUserOptIsRead) && _rawStmt.isNull(_columnIndexOfUserOptIsUp) && _rawStmt.isNull(_columnIndexOfUserOptUpCount)) {
              _tmpUserOpt_1 = null
            } else {
              val _tmpDownCount: Int
              _tmpDownCount = _rawStmt.getLong(_columnIndexOfUserOptDownCount).toInt()
              val _tmpIsDown: Boolean
              val _tmp: Int
              _tmp = _rawStmt.getLong(_columnIndexOfUserOptIsDown).toInt()
              // Any nonzero stored value counts as true, not just 1.
              _tmpIsDown = _tmp != 0
              val _tmpIsFavorite: Boolean
              val _tmp_1: Int
              _tmp_1 = _rawStmt.getLong(_columnIndexOfUserOptIsFavorite).toInt()
              _tmpIsFavorite = _tmp_1 != 0
              val _tmpIsRead: Boolean
              val _tmp_2: Int
              _tmp_2 = _rawStmt.getLong(_columnIndexOfUserOptIsRead).toInt()
              _tmpIsRead = _tmp_2 != 0
              val _tmpIsUp: Boolean
              val _tmp_3: Int
              _tmp_3 = _rawStmt.getLong(_columnIndexOfUserOptIsUp).toInt()
              _tmpIsUp = _tmp_3 != 0
              val _tmpUpCount: Int
              _tmpUpCount = _rawStmt.getLong(_columnIndexOfUserOptUpCount).toInt()
              _tmpUserOpt_1 = UserOpt(_tmpDownCount, _tmpIsDown, _tmpIsFavorite, _tmpIsRead, _tmpIsUp, _tmpUpCount)
            }
            // The constructor order differs from the SQL column order: userOpt comes before
            // subject and orderIndex, matching HotPaperEntity's parameters.
            _item = HotPaperEntity(_tmpId,_tmpTitle,_tmpZnTitle,_tmpEnSummary,_tmpZhSummary,_tmpDetailLink,_tmpPdf,_tmpSubjects,_tmpDes,_tmpSecondCat,_tmpComments,_tmpCiteAs,_tmpTimestamp,_tmpReadingTime,_tmpUserOpt_1,_tmpSubject,_tmpOrderIndex)
            _result.add(_item)
          }
          _result
        } finally {
          _rawStmt.close()
        }
      }
    }
  }

  /**
   * Deletes every hot row in one write transaction; the table is left empty until the next
   * insertAll.
   */
  public override suspend fun clear(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM papers_hot"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  /**
   * Sets only the up and down flags and counts; isFavorite and isRead keep their stored values. If
   * the row's userOpt columns were all NULL, afterwards four are set while isFavorite and isRead
   * stay NULL, so convertRows builds a UserOpt with both false. No matching id and secondCat pair
   * means nothing changes and no error is raised.
   */
  public override suspend fun updateUserOpt(
    id: Int,
    cat: String,
    isUp: Boolean,
    isDown: Boolean,
    upCount: Int,
    downCount: Int,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "\n    UPDATE papers_hot SET \n        userOpt_isUp = ?,\n        userOpt_isDown = ?,\n        userOpt_upCount = ?,\n        userOpt_downCount = ?\n    WHERE id = ? AND secondCat = ?\n"
    _connection.prepare(_sql).use { _stmt ->
      val _tmp: Int = if (isUp) 1 else 0
      _stmt.bindLong(1, _tmp.toLong())
      val _tmp_1: Int = if (isDown) 1 else 0
      _stmt.bindLong(2, _tmp_1.toLong())
      _stmt.bindLong(3, upCount.toLong())
      _stmt.bindLong(4, downCount.toLong())
      // Positions 5 and 6 follow the WHERE clause order: id first, then secondCat.
      _stmt.bindLong(5, id.toLong())
      _stmt.bindText(6, cat)
      // One step runs the UPDATE; the number of changed rows is not returned.
      _stmt.step()
    }
  }

  /**
   * Changes only userOpt_isRead, matched on the same id and secondCat pair as updateUserOpt, so
   * the vote columns keep their values.
   */
  public override suspend fun updateRead(
    id: Int,
    cat: String,
    isRead: Boolean,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "\n    UPDATE papers_hot SET \n        userOpt_isRead = ?\n    WHERE id = ? AND secondCat = ?\n"
    _connection.prepare(_sql).use { _stmt ->
      val _tmp: Int = if (isRead) 1 else 0
      _stmt.bindLong(1, _tmp.toLong())
      _stmt.bindLong(2, id.toLong())
      _stmt.bindText(3, cat)
      _stmt.step()
    }
  }

  /**
   * No type converters are listed, since every column binds as text or integer directly.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
