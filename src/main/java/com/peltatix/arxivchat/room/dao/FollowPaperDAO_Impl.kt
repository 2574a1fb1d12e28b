/*
 * Stores, pages and updates followed papers in the papers_follow table. insertAll writes a list
 * through an adapter that binds all 23 columns and replaces conflicting rows. pagingSource reads
 * pages newest first and invalidates itself when the table changes. clear, updateUserOpt and
 * updateRead run single statements. Reads run read-only without a transaction, while every write
 * runs inside a transaction on the same database. Rows written by insertAll feed the paging
 * source, and the update methods target rows by both id and secondCat.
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
import kotlinx.coroutines.launch

import com.peltatix.arxivchat.model.UserOpt
import com.peltatix.arxivchat.room.entity.FollowPaperEntity

import kotlin.reflect.KClass

/**
 * LocalVariableName is suppressed because the locals use leading underscores, such as _stmt and
 * _tmpId.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "LocalVariableName")
public class FollowPaperDAO_Impl(
  __db: RoomDatabase,
) : FollowPaperDAO {
  /**
   * This is the single database that every method prepares statements on; the paging source also
   * takes its coroutine scope and invalidation tracker from it.
   */
  private val __db: RoomDatabase

  /**
   * The adapter is built once in init and reused by every insertAll call, so the SQL and the
   * binding logic are not rebuilt for each insert.
   */
  private val __insertAdapterOfFollowPaperEntity: EntityInsertAdapter<FollowPaperEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfFollowPaperEntity = object : EntityInsertAdapter<FollowPaperEntity>() {
      // With INSERT OR REPLACE, a row that breaks a uniqueness constraint deletes the old row
      // instead of failing the insert; the 23 placeholders follow the column list, and bind must
      // use that same order.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `papers_follow` (`id`,`title`,`znTitle`,`enSummary`,`zhSummary`,`detailLink`,`pdf`,`subjects`,`des`,`secondCat`,`comments`,`citeAs`,`timestamp`,`readingTime`,`subject`,`author_id`,`author_name`,`userOpt_downCount`,`userOpt_isDown`,`userOpt_isFavorite`,`userOpt_isRead`,`userOpt_isUp`,`userOpt_upCount`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Each field is bound to its 1-based placeholder; nullable fields bind SQL NULL when absent,
      // while id and subject are bound without a null check.
      protected override fun bind(statement: SQLiteStatement, entity: FollowPaperEntity) {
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
        val _tmpTimestamp: Long? = entity.timestamp
        if (_tmpTimestamp == null) {
          statement.bindNull(13)
        } else {
          statement.bindLong(13, _tmpTimestamp)
        }
        // readingTime is widened to Long because SQLite integer binding takes a Long; the read
        // path narrows it back with toInt.
        val _tmpReadingTime: Int? = entity.readingTime
        if (_tmpReadingTime == null) {
          statement.bindNull(14)
        } else {
          statement.bindLong(14, _tmpReadingTime.toLong())
        }
        statement.bindText(15, entity.subject)
        val _tmpAuthor_id: Int? = entity.author_id
        if (_tmpAuthor_id == null) {
          statement.bindNull(16)
        } else {
          statement.bindLong(16, _tmpAuthor_id.toLong())
        }
        val _tmpAuthor_name: String? = entity.author_name
        if (_tmpAuthor_name == null) {
          statement.bindNull(17)
        } else {
          statement.bindText(17, _tmpAuthor_name)
        }
        // The embedded UserOpt is flattened into columns 18 to 23 with booleans stored as 1 or 0,
        // so isUp true and isDown false write 1 to column 22 and 0 to column 19. A null UserOpt
        // writes NULL to all six columns, which the read path turns back into null.
        val _tmpUserOpt: UserOpt? = entity.userOpt
        if (_tmpUserOpt != null) {
          statement.bindLong(18, _tmpUserOpt.downCount.toLong())
          val _tmp: Int = if (_tmpUserOpt.isDown) 1 else 0
          statement.bindLong(19, _tmp.toLong())
          val _tmp_1: Int = if (_tmpUserOpt.isFavorite) 1 else 0
          statement.bindLong(20, _tmp_1.toLong())
          val _tmp_2: Int = if (_tmpUserOpt.isRead) 1 else 0
          statement.bindLong(21, _tmp_2.toLong())
          val _tmp_3: Int = if (_tmpUserOpt.isUp) 1 else 0
          statement.bindLong(22, _tmp_3.toLong())
          statement.bindLong(23, _tmpUserOpt.upCount.toLong())
        } else {
          statement.bindNull(18)
          statement.bindNull(19)
          statement.bindNull(20)
          statement.bindNull(21)
          statement.bindNull(22)
          statement.bindNull(23)
        }
      }
    }
  }

  /**
   * Runs as a write in one transaction, so if a row fails part-way the whole list is rolled back
   * rather than half stored.
   */
  public override suspend fun insertAll(papers: List<FollowPaperEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfFollowPaperEntity.insert(_connection, papers)
  }

  /**
   * Rows come newest first by timestamp; in SQLite, NULL sorts lowest, so rows without a timestamp
   * come last under DESC.
   */
  public override fun pagingSource(): PagingSource<Int, FollowPaperEntity> {
    val sql: String = "SELECT * FROM papers_follow ORDER BY timestamp DESC"
    val _rawStatement: RoomRawQuery = RoomRawQuery(sql)
    // Writes to these tables invalidate the source, and the watch below listens for changes to the
    // same list.
    val _tables: Array<String> = arrayOf("papers_follow")
    return object : LimitOffsetPagingSource<FollowPaperEntity>(_rawStatement, __db, *_tables) {
      // room-paging 2.8.4 ignores a write to the table that lands while this source reads its first
      // page, so a followed author's papers stored then would never show. Such a write is noted
      // here and invalidates the source once that page is in.
      @Volatile private var written = false
      // The collector starts when the source is built and runs in the database scope;
      // emitInitialState = false means only real changes after subscribing set the flag.
      private val watch = __db.getCoroutineScope().launch {
        __db.invalidationTracker.createFlow(*_tables, emitInitialState = false).collect { written = true }
      }
      // Once the source is invalidated the collector is cancelled, so it does not keep listening
      // for a source that Paging has dropped.
      init { registerInvalidatedCallback { watch.cancel() } }

      // After any page load, a write seen since creation invalidates the source so Paging builds a
      // new one; the flag is never cleared because an invalidated source is not loaded again.
      override suspend fun load(params: LoadParams<Int>): LoadResult<Int, FollowPaperEntity> =
        super.load(params).also { if (written) invalidate() }

      // LimitOffsetPagingSource passes a query that already carries the page's LIMIT and OFFSET;
      // rows are read in a read-only call with no transaction and mapped one by one to entities.
      protected override suspend fun convertRows(limitOffsetQuery: RoomRawQuery, itemCount: Int): List<FollowPaperEntity> = performSuspending(__db, true, false) { _connection ->
        val _stmt: SQLiteStatement = _connection.prepare(limitOffsetQuery.sql)
        // The binding function fills in the limit and offset arguments, so it must run before the
        // first step.
        limitOffsetQuery.getBindingFunction().invoke(_stmt)
        // The finally block closes the statement even when a column lookup or row read throws.
        try {
          // Columns are found by name, so the SELECT * column order does not matter; a missing
          // column throws before any row is read.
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
          val _columnIndexOfAuthorId: Int = getColumnIndexOrThrow(_stmt, "author_id")
          val _columnIndexOfAuthorName: Int = getColumnIndexOrThrow(_stmt, "author_name")
          val _columnIndexOfUserOptDownCount: Int = getColumnIndexOrThrow(_stmt, "userOpt_downCount")
          val _columnIndexOfUserOptIsDown: Int = getColumnIndexOrThrow(_stmt, "userOpt_isDown")
          val _columnIndexOfUserOptIsFavorite: Int = getColumnIndexOrThrow(_stmt, "userOpt_isFavorite")
          val _columnIndexOfUserOptIsRead: Int = getColumnIndexOrThrow(_stmt, "userOpt_isRead")
          val _columnIndexOfUserOptIsUp: Int = getColumnIndexOrThrow(_stmt, "userOpt_isUp")
          val _columnIndexOfUserOptUpCount: Int = getColumnIndexOrThrow(_stmt, "userOpt_upCount")
          val _result: MutableList<FollowPaperEntity> = mutableListOf()
          while (_stmt.step()) {
            val _item: FollowPaperEntity
            val _tmpId: Int
            // SQLite returns integers as Long, so id is narrowed back to the entity's Int.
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
            // subject is read without a null check, matching the bind side, which always writes it
            // as text.
            _tmpSubject = _stmt.getText(_columnIndexOfSubject)
            val _tmpAuthor_id: Int?
            if (_stmt.isNull(_columnIndexOfAuthorId)) {
              _tmpAuthor_id = null
            } else {
              _tmpAuthor_id = _stmt.getLong(_columnIndexOfAuthorId).toInt()
            }
            val _tmpAuthor_name: String?
            if (_stmt.isNull(_columnIndexOfAuthorName)) {
              _tmpAuthor_name = null
            } else {
              _tmpAuthor_name = _stmt.getText(_columnIndexOfAuthorName)
            }
            val _tmpUserOpt: UserOpt?
            // The embedded UserOpt is null only when all of its columns are null
            if (!(_stmt.isNull(_columnIndexOfUserOptDownCount) && _stmt.isNull(_columnIndexOfUserOptIsDown) && _stmt.isNull(_columnIndexOfUserOptIsFavorite) && _stmt.isNull(_columnIndexOfUserOptIsRead) && _stmt.isNull(_columnIndexOfUserOptIsUp) && _stmt.isNull(_columnIndexOfUserOptUpCount))) {
              // If any one of the six columns is non-null, all six are read, and a NULL among them
              // reads as 0. For example, downCount 3 with the other columns NULL gives UserOpt(3,
              // false, false, false, false, 0).
              val _tmpDownCount: Int
              _tmpDownCount = _stmt.getLong(_columnIndexOfUserOptDownCount).toInt()
              val _tmpIsDown: Boolean
              // Any nonzero stored value counts as true, not only 1.
              _tmpIsDown = _stmt.getLong(_columnIndexOfUserOptIsDown).toInt() != 0
              val _tmpIsFavorite: Boolean
              _tmpIsFavorite = _stmt.getLong(_columnIndexOfUserOptIsFavorite).toInt() != 0
              val _tmpIsRead: Boolean
              _tmpIsRead = _stmt.getLong(_columnIndexOfUserOptIsRead).toInt() != 0
              val _tmpIsUp: Boolean
              _tmpIsUp = _stmt.getLong(_columnIndexOfUserOptIsUp).toInt() != 0
              val _tmpUpCount: Int
              _tmpUpCount = _stmt.getLong(_columnIndexOfUserOptUpCount).toInt()
              _tmpUserOpt = UserOpt(_tmpDownCount, _tmpIsDown, _tmpIsFavorite, _tmpIsRead, _tmpIsUp, _tmpUpCount)
            } else {
              _tmpUserOpt = null
            }
            // The constructor order differs from the column order: userOpt comes before subject,
            // author_id and author_name.
            _item = FollowPaperEntity(_tmpId,_tmpTitle,_tmpZnTitle,_tmpEnSummary,_tmpZhSummary,_tmpDetailLink,_tmpPdf,_tmpSubjects,_tmpDes,_tmpSecondCat,_tmpComments,_tmpCiteAs,_tmpTimestamp,_tmpReadingTime,_tmpUserOpt,_tmpSubject,_tmpAuthor_id,_tmpAuthor_name)
            _result.add(_item)
          }
          _result
        } finally {
          _stmt.close()
        }
      }
    }
  }

  /**
   * Deletes every row in a write transaction; the table change also reaches any live paging source
   * through its invalidation tracking.
   */
  public override suspend fun clear(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM papers_follow"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  /**
   * Only the four vote columns change, and isFavorite and isRead keep their values. A row is
   * touched only if both id and secondCat match, so a mismatch changes nothing and raises no
   * error. On a row whose UserOpt was stored as null, this leaves isFavorite and isRead NULL, and
   * the read path then gives false for both.
   */
  public override suspend fun updateUserOpt(
    id: Int,
    cat: String,
    isUp: Boolean,
    isDown: Boolean,
    upCount: Int,
    downCount: Int,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "\n" +
        "    UPDATE papers_follow SET \n" +
        "        userOpt_isUp = ?,\n" +
        "        userOpt_isDown = ?,\n" +
        "        userOpt_upCount = ?,\n" +
        "        userOpt_downCount = ?\n" +
        "    WHERE id = ? AND secondCat = ?\n"
    // The bind order follows the placeholders: isUp, isDown, upCount and downCount first, then id
    // and cat for the WHERE clause; booleans are stored as 1 or 0.
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      val _tmp: Int = if (isUp) 1 else 0
      _stmt.bindLong(_argIndex, _tmp.toLong())
      _argIndex = 2
      val _tmp_1: Int = if (isDown) 1 else 0
      _stmt.bindLong(_argIndex, _tmp_1.toLong())
      _argIndex = 3
      _stmt.bindLong(_argIndex, upCount.toLong())
      _argIndex = 4
      _stmt.bindLong(_argIndex, downCount.toLong())
      _argIndex = 5
      _stmt.bindLong(_argIndex, id.toLong())
      _argIndex = 6
      _stmt.bindText(_argIndex, cat)
      _stmt.step()
    }
  }

  /**
   * Only userOpt_isRead is set, and the row is matched by both id and secondCat, the same as in
   * updateUserOpt.
   */
  public override suspend fun updateRead(
    id: Int,
    cat: String,
    isRead: Boolean,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "\n" +
        "    UPDATE papers_follow SET \n" +
        "        userOpt_isRead = ?\n" +
        "    WHERE id = ? AND secondCat = ?\n"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      val _tmp: Int = if (isRead) 1 else 0
      _stmt.bindLong(_argIndex, _tmp.toLong())
      _argIndex = 2
      _stmt.bindLong(_argIndex, id.toLong())
      _argIndex = 3
      _stmt.bindText(_argIndex, cat)
      _stmt.step()
    }
  }

  public companion object {
    /**
     * The list is empty because every column is stored as plain text or an integer, and booleans
     * are turned into integers inline.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
