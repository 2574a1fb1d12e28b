/*
 * Implements ReadPaperDao against a RoomDatabase. An insert adapter flattens each ReadPaperEntity,
 * including its embedded UserOpt, into 24 positional parameters, and the paging source's row
 * reader rebuilds entities from those same columns, so the write side and the read side must stay
 * in step. Reads run through performSuspending as read-only blocks and writes as transactional
 * ones. Each statement this class prepares itself is closed in a finally block. The paging source
 * is registered on the papers_read table, which is the table insert and clearAll write to, so
 * those writes are what make it reload its pages.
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
import com.peltatix.arxivchat.room.entity.ReadPaperEntity
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST")
public class ReadPaperDao_Impl(
  __db: RoomDatabase,
) : ReadPaperDao {
  /**
   * Database shared by every method below; the paging source also receives it so it can run page
   * queries and observe papers_read.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by every insert call; its bind step fixes the parameter
   * positions its SQL expects.
   */
  private val __insertAdapterOfReadPaperEntity: EntityInsertAdapter<ReadPaperEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfReadPaperEntity = object : EntityInsertAdapter<ReadPaperEntity>() {
      // The column order here defines parameter positions 1 to 24 used by bind, so adding,
      // removing or reordering a column means changing both together. OR REPLACE carries the
      // REPLACE strategy from the interface: a row clashing on a key is deleted and this one
      // written in its place.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `papers_read` (`id`,`title`,`znTitle`,`enSummary`,`zhSummary`,`detailLink`,`pdf`,`subjects`,`des`,`secondCat`,`comments`,`citeAs`,`timestamp`,`readingTime`,`subject`,`author_id`,`author_name`,`readAt`,`userOpt_downCount`,`userOpt_isDown`,`userOpt_isFavorite`,`userOpt_isRead`,`userOpt_isUp`,`userOpt_upCount`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Nullable properties bind SQL NULL when null. subject and readAt are non-null and bind
      // directly, and id is widened to a long.
      protected override fun bind(statement: SQLiteStatement, entity: ReadPaperEntity) {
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
        // readingTime is an Int widened to a long; a null stays NULL rather than becoming 0.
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
        statement.bindLong(18, entity.readAt)
        // UserOpt is stored flattened across columns 19 to 24. A null UserOpt writes NULL into all
        // six, otherwise booleans are written as 1 or 0; for example isFavorite = true with
        // upCount = 3 binds 1 at position 21 and 3 at position 24.
        val _tmpUserOpt: UserOpt? = entity.userOpt
        if (_tmpUserOpt != null) {
          statement.bindLong(19, _tmpUserOpt.downCount.toLong())
          val _tmp: Int = if (_tmpUserOpt.isDown) 1 else 0
          statement.bindLong(20, _tmp.toLong())
          val _tmp_1: Int = if (_tmpUserOpt.isFavorite) 1 else 0
          statement.bindLong(21, _tmp_1.toLong())
          val _tmp_2: Int = if (_tmpUserOpt.isRead) 1 else 0
          statement.bindLong(22, _tmp_2.toLong())
          val _tmp_3: Int = if (_tmpUserOpt.isUp) 1 else 0
          statement.bindLong(23, _tmp_3.toLong())
          statement.bindLong(24, _tmpUserOpt.upCount.toLong())
        } else {
          statement.bindNull(19)
          statement.bindNull(20)
          statement.bindNull(21)
          statement.bindNull(22)
          statement.bindNull(23)
          statement.bindNull(24)
        }
      }
    }
  }

  /**
   * Pages are read newest first by readAt; the table name passed below is what the paging source
   * observes for changes.
   */
  public override fun pagingSource(): PagingSource<Int, ReadPaperEntity> {
    val _sql: String = "SELECT * FROM papers_read ORDER BY readAt DESC"
    val _statement: RoomRawQuery = RoomRawQuery(_sql)
    val _tables: Array<String> = arrayOf("papers_read")
    // LimitOffsetPagingSource wraps this query with a limit and offset for each page it loads and
    // invalidates itself when papers_read changes.
    return object : LimitOffsetPagingSource<ReadPaperEntity>(_statement, __db, *_tables) {
      protected override suspend fun convertRows(limitOffsetQuery: RoomRawQuery, itemCount: Int):
          List<ReadPaperEntity> {
        // Runs as a read-only, non-transactional block; limitOffsetQuery already carries the
        // page's limit and offset.
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(limitOffsetQuery.sql)
            // Applies the page query's own arguments to the prepared statement before any row is
            // stepped.
            limitOffsetQuery.getBindingFunction().invoke(_stmt)
            try {
              // Indices are resolved by column name once per page and throw if SELECT * stops
              // returning a column, so the row loop then reads by position only.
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
              val _columnIndexOfReadAt: Int = getColumnIndexOrThrow(_stmt, "readAt")
              val _columnIndexOfDownCount: Int = getColumnIndexOrThrow(_stmt, "userOpt_downCount")
              val _columnIndexOfIsDown: Int = getColumnIndexOrThrow(_stmt, "userOpt_isDown")
              val _columnIndexOfIsFavorite: Int = getColumnIndexOrThrow(_stmt, "userOpt_isFavorite")
              val _columnIndexOfIsRead: Int = getColumnIndexOrThrow(_stmt, "userOpt_isRead")
              val _columnIndexOfIsUp: Int = getColumnIndexOrThrow(_stmt, "userOpt_isUp")
              val _columnIndexOfUpCount: Int = getColumnIndexOrThrow(_stmt, "userOpt_upCount")
              val _result: MutableList<ReadPaperEntity> = mutableListOf()
              // Each step yields one row in descending readAt order; SQL gives no fixed order to
              // rows sharing the same readAt.
              while (_stmt.step()) {
                val _item: ReadPaperEntity
                val _tmpId: Int
                // id is stored as a long and narrowed back to Int here.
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
                  // Narrowed back to Int, mirroring the widening done in bind.
                  _tmpReadingTime = _stmt.getLong(_columnIndexOfReadingTime).toInt()
                }
                val _tmpSubject: String
                // subject is read without a null check, matching its non-null binding on insert.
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
                val _tmpReadAt: Long
                // readAt is also read without a null check, as it is always bound on insert.
                _tmpReadAt = _stmt.getLong(_columnIndexOfReadAt)
                // UserOpt comes back null only when all six of its columns are NULL, mirroring
                // bind. If any one is set, all six are read; SQLite returns 0 when a NULL is read
                // as an integer, so a NULL among them becomes 0 or false.
                val _tmpUserOpt: UserOpt?
                if (
                  (_stmt.isNull(_columnIndexOfDownCount) && _stmt.isNull(_columnIndexOfIsDown)) &&
                      (_stmt.isNull(_columnIndexOfIsFavorite) && _stmt.isNull(_columnIndexOfIsRead) &&
                      _stmt.isNull(_columnIndexOfIsUp)) && _stmt.isNull(_columnIndexOfUpCount)
                ) {
                  _tmpUserOpt = null
                } else {
                  val _tmpIsRead: Boolean
                  val _tmpIsUp: Boolean
                  val _tmpUpCount: Int
                  val _tmpIsFavorite: Boolean
                  val _tmpIsDown: Boolean
                  val _tmpDownCount: Int
                  _tmpDownCount = _stmt.getLong(_columnIndexOfDownCount).toInt()
                  val _tmp_1: Int
                  _tmp_1 = _stmt.getLong(_columnIndexOfIsDown).toInt()
                  // Booleans were stored as 1 or 0; any non-zero value reads as true.
                  _tmpIsDown = _tmp_1 != 0
                  val _tmp_2: Int
                  _tmp_2 = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
                  _tmpIsFavorite = _tmp_2 != 0
                  val _tmp_3: Int
                  _tmp_3 = _stmt.getLong(_columnIndexOfIsRead).toInt()
                  _tmpIsRead = _tmp_3 != 0
                  val _tmp_4: Int
                  _tmp_4 = _stmt.getLong(_columnIndexOfIsUp).toInt()
                  _tmpIsUp = _tmp_4 != 0
                  _tmpUpCount = _stmt.getLong(_columnIndexOfUpCount).toInt()
                  // Arguments follow the UserOpt constructor order (downCount, isDown, isFavorite,
                  // isRead, isUp, upCount), not the order the locals were declared in.
                  _tmpUserOpt =
                      UserOpt(_tmpDownCount,_tmpIsDown,_tmpIsFavorite,_tmpIsRead,_tmpIsUp,_tmpUpCount)
                }
                // Arguments follow the entity constructor, not the column order: userOpt sits
                // between readingTime and subject here although its columns come last in the
                // table.
                _item =
                    ReadPaperEntity(_tmpId,_tmpTitle,_tmpZnTitle,_tmpEnSummary,_tmpZhSummary,_tmpDetailLink,_tmpPdf,_tmpSubjects,_tmpDes,_tmpSecondCat,_tmpComments,_tmpCiteAs,_tmpTimestamp,_tmpReadingTime,_tmpUserOpt,_tmpSubject,_tmpAuthor_id,_tmpAuthor_name,_tmpReadAt)
                _result.add(_item)
              }
              // One entity per stepped row; a page past the last row gives an empty list.
              _result
            } finally {
              // Closing in finally releases the statement even when a column lookup or a
              // conversion throws.
              _stmt.close()
            }
        }
      }
    }
  }

  /**
   * Runs as a writable block inside a transaction; the adapter prepares the INSERT OR REPLACE,
   * binds readPaper through bind above and executes it.
   */
  public override suspend fun insert(readPaper: ReadPaperEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfReadPaperEntity.insert(_connection, readPaper)
  }

  /**
   * The result depends only on whether some row has this exact detailLink, whatever else that row
   * holds.
   */
  public override suspend fun isRead(detailLink: String): Boolean {
    val _sql: String = "SELECT EXISTS(SELECT 1 FROM papers_read WHERE detailLink = ?)"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // detailLink is non-null, so it is always bound as text. A row whose detailLink is NULL
        // never matches, because = against NULL is not true in SQL.
        _stmt.bindText(_argIndex, detailLink)
        val _result: Boolean
        // EXISTS yields one row holding 0 or 1, so step normally succeeds; the false branch covers
        // a statement that returns no row at all.
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp != 0
        } else {
          _result = false
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes every row in papers_read in one writable transaction; an empty table simply deletes
   * nothing. Because the paging source observes this table, it is invalidated and reloads with no
   * items.
   */
  public override suspend fun clearAll(): Unit = performSuspending(__db, false, true) { _connection
      ->
    val _sql: String = "DELETE FROM papers_read"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      // A single step runs the DELETE; it returns no rows, so the step result is not used.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * Empty because every column is bound and read as plain text or integer values, so no type
     * converter classes are needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
