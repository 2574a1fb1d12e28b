/*
 * Implements LatestPaperDAO for the `papers` table. It offers a batch upsert, a paged read of one
 * subject with the newest timestamp first, deletion by subject, and two in-place updates to the
 * user-opinion columns, which match a row on id and secondCat. A reusable insert adapter writes
 * entities by position, and reads look up each column's index by name. The nullable UserOpt is
 * stored across six `userOpt_` columns: all six are NULL when it is absent, and it is rebuilt as
 * null only when all six read back NULL. Every method runs through performSuspending on the
 * constructor's database, with reads marked read-only and writes run inside a transaction.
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
import com.peltatix.arxivchat.room.entity.LatestPaperEntity

import kotlin.reflect.KClass

@Suppress("ktlint:standard:max-line-length", "ktlint:standard:max-line-length")
public class LatestPaperDAO_Impl(
    __db: RoomDatabase,
) : LatestPaperDAO {
    /**
     * Database that every statement runs on; it is also handed to the paging source so that source
     * can watch the `papers` table for changes.
     */
    private val __db: RoomDatabase

    /**
     * Built once in init and reused by every insertAll call. Its statement is INSERT OR REPLACE,
     * so a row that conflicts on a unique or primary key is removed and replaced whole, including
     * its user-opinion columns.
     */
    private val __insertAdapterOfLatestPaperEntity: EntityInsertAdapter<LatestPaperEntity>

    init {
        this.__db = __db
        this.__insertAdapterOfLatestPaperEntity =
            object : EntityInsertAdapter<LatestPaperEntity>() {
                // Twenty-one placeholders, one per listed column in this exact order. bind below
                // fills them by 1-based position, so adding or moving a column means changing both
                // the list here and the matching bind index.
                protected override fun createQuery(): String = "INSERT OR REPLACE INTO `papers` (`id`,`title`,`znTitle`,`enSummary`,`zhSummary`,`detailLink`,`pdf`,`subjects`,`des`,`secondCat`,`comments`,`citeAs`,`timestamp`,`readingTime`,`subject`,`userOpt_downCount`,`userOpt_isDown`,`userOpt_isFavorite`,`userOpt_isRead`,`userOpt_isUp`,`userOpt_upCount`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

                protected override fun bind(
                    statement: SQLiteStatement,
                    entity: LatestPaperEntity,
                ) {
                    // id is a non-null Int widened to Long, because SQLite binds integers as
                    // 64-bit values; convertRows narrows it back with toInt.
                    statement.bindLong(1, entity.id.toLong())
                    // Each nullable text field binds SQL NULL when absent rather than any
                    // placeholder text, so convertRows' isNull check gives back exactly null.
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
                    // A null timestamp is stored as NULL. SQLite orders NULL below every value, so
                    // in pagingSource's ORDER BY timestamp DESC those rows come after all dated
                    // ones.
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
                        // readingTime is widened to Long for binding and narrowed back to Int on
                        // read.
                        statement.bindLong(14, _tmpReadingTime.toLong())
                    }
                    // subject is non-null and is the value that pagingSource and clearBySubject
                    // filter on, so every row written here belongs to exactly one subject.
                    statement.bindText(15, entity.subject)
                    // When a UserOpt is present, all six columns are written, with booleans stored
                    // as 1 or 0. For example, isUp = true and isDown = false bind 1 at index 20
                    // and 0 at index 17.
                    val _tmpUserOpt: UserOpt? = entity.userOpt
                    if (_tmpUserOpt != null) {
                        statement.bindLong(16, _tmpUserOpt.downCount.toLong())
                        val _tmp: Int = if (_tmpUserOpt.isDown) 1 else 0
                        statement.bindLong(17, _tmp.toLong())
                        val _tmp_1: Int = if (_tmpUserOpt.isFavorite) 1 else 0
                        statement.bindLong(18, _tmp_1.toLong())
                        val _tmp_2: Int = if (_tmpUserOpt.isRead) 1 else 0
                        statement.bindLong(19, _tmp_2.toLong())
                        val _tmp_3: Int = if (_tmpUserOpt.isUp) 1 else 0
                        statement.bindLong(20, _tmp_3.toLong())
                        statement.bindLong(21, _tmpUserOpt.upCount.toLong())
                    } else {
                        // An absent UserOpt sets all six columns to NULL, which is the only state
                        // that convertRows turns back into a null userOpt.
                        statement.bindNull(16)
                        statement.bindNull(17)
                        statement.bindNull(18)
                        statement.bindNull(19)
                        statement.bindNull(20)
                        statement.bindNull(21)
                    }
                }
            }
    }

    /**
     * Inserts the list inside one write transaction, so if one statement throws the batch is
     * rolled back rather than half-written. If two entries in the list conflict, the later one
     * replaces the earlier one under INSERT OR REPLACE.
     */
    public override suspend fun insertAll(papers: List<LatestPaperEntity>) {
        return performSuspending(__db, false, true) { _connection ->
            __insertAdapterOfLatestPaperEntity.insert(_connection, papers)
        }
    }

    /**
     * Returns a LimitOffsetPagingSource over the rows of one subject. The source adds LIMIT and
     * OFFSET for each page it loads. It is given the "papers" table name so it can invalidate
     * itself when that table changes, for example after insertAll, clearBySubject or either
     * update, which makes the pager reload.
     */
    public override fun pagingSource(subject: String): PagingSource<Int, LatestPaperEntity> {
        val _sql: String = "SELECT * FROM papers WHERE subject = ? ORDER BY timestamp DESC"
        // The binding lambda is stored rather than run now. Each page load prepares a new
        // statement, and getBindingFunction re-applies the subject to it.
        val _rawStatement: RoomRawQuery = RoomRawQuery(_sql, onBindStatement = { statement -> statement.bindText(1, subject) })
        return object : LimitOffsetPagingSource<LatestPaperEntity>(_rawStatement, __db, "papers") {
            // Maps the rows of one page's query into entities. loadQuery already carries the
            // paging limit and offset, so this method only has to bind, step and convert.
            protected override suspend fun convertRows(loadQuery: RoomRawQuery, itemCount: Int): List<LatestPaperEntity> {
                // Read-only with no transaction, since the page query only selects.
                return performSuspending(__db, true, false) { _connection ->
                    val _stmt: SQLiteStatement = _connection.prepare(loadQuery.sql)
                    // The subject must be bound before the first step; otherwise the WHERE clause
                    // compares against an unbound parameter.
                    loadQuery.getBindingFunction().invoke(_stmt)
                    try {
                        buildList {
                            // Indexes are resolved by column name once per page rather than once
                            // per row. getColumnIndexOrThrow fails the load if a name is missing,
                            // instead of reading a wrong column.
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
                            val _columnIndexOfDownCount: Int = getColumnIndexOrThrow(_stmt, "userOpt_downCount")
                            val _columnIndexOfIsDown: Int = getColumnIndexOrThrow(_stmt, "userOpt_isDown")
                            val _columnIndexOfIsFavorite: Int = getColumnIndexOrThrow(_stmt, "userOpt_isFavorite")
                            val _columnIndexOfIsRead: Int = getColumnIndexOrThrow(_stmt, "userOpt_isRead")
                            val _columnIndexOfIsUp: Int = getColumnIndexOrThrow(_stmt, "userOpt_isUp")
                            val _columnIndexOfUpCount: Int = getColumnIndexOrThrow(_stmt, "userOpt_upCount")
                            // Each step moves to the next row and returns false after the last
                            // one, so an empty page gives an empty list.
                            while (_stmt.step()) {
                                val _tmpId: Int
                                _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
                                // Every nullable column is checked with isNull before it is read,
                                // so a stored NULL becomes Kotlin null rather than a default
                                // value.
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
                                // subject is read without a null check, which matches insertAll
                                // always binding it as text.
                                _tmpSubject = _stmt.getText(_columnIndexOfSubject)
                                // userOpt is treated as absent only when all six of its columns
                                // are NULL. If any one of them holds a value, all six are read and
                                // a UserOpt is built.
                                val _tmp_1: UserOpt?
                                if (
                                    _stmt.isNull(_columnIndexOfDownCount) &&
                                        _stmt.isNull(_columnIndexOfIsDown) &&
                                        _stmt.isNull(_columnIndexOfIsFavorite) &&
                                        _stmt.isNull(_columnIndexOfIsRead) &&
                                        _stmt.isNull(_columnIndexOfIsUp) &&
                                        _stmt.isNull(_columnIndexOfUpCount)
                                ) {
                                    _tmp_1 = null
                                } else {
                                    val _tmpDownCount: Int
                                    _tmpDownCount = _stmt.getLong(_columnIndexOfDownCount).toInt()
                                    val _tmpIsDown: Boolean
                                    val _tmp_2: Int
                                    _tmp_2 = _stmt.getLong(_columnIndexOfIsDown).toInt()
                                    // Any non-zero stored value reads as true. For example, a
                                    // stored 1 gives true and a stored 0 gives false.
                                    _tmpIsDown = _tmp_2 != 0
                                    val _tmpIsFavorite: Boolean
                                    val _tmp_3: Int
                                    _tmp_3 = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
                                    _tmpIsFavorite = _tmp_3 != 0
                                    val _tmpIsRead: Boolean
                                    val _tmp_4: Int
                                    _tmp_4 = _stmt.getLong(_columnIndexOfIsRead).toInt()
                                    _tmpIsRead = _tmp_4 != 0
                                    val _tmpIsUp: Boolean
                                    val _tmp_5: Int
                                    _tmp_5 = _stmt.getLong(_columnIndexOfIsUp).toInt()
                                    _tmpIsUp = _tmp_5 != 0
                                    val _tmpUpCount: Int
                                    _tmpUpCount = _stmt.getLong(_columnIndexOfUpCount).toInt()
                                    // Named arguments assign each value to its field regardless of
                                    // the order in which the columns were read.
                                    _tmp_1 =
                                        UserOpt(
                                            upCount = _tmpUpCount,
                                            downCount = _tmpDownCount,
                                            isUp = _tmpIsUp,
                                            isDown = _tmpIsDown,
                                            isFavorite = _tmpIsFavorite,
                                            isRead = _tmpIsRead,
                                        )
                                }
                                add(
                                    LatestPaperEntity(
                                        id = _tmpId,
                                        title = _tmpTitle,
                                        znTitle = _tmpZnTitle,
                                        enSummary = _tmpEnSummary,
                                        zhSummary = _tmpZhSummary,
                                        detailLink = _tmpDetailLink,
                                        pdf = _tmpPdf,
                                        subjects = _tmpSubjects,
                                        des = _tmpDes,
                                        secondCat = _tmpSecondCat,
                                        comments = _tmpComments,
                                        citeAs = _tmpCiteAs,
                                        timestamp = _tmpTimestamp,
                                        readingTime = _tmpReadingTime,
                                        subject = _tmpSubject,
                                        userOpt = _tmp_1,
                                    )
                                )
                            }
                        }
                    } finally {
                        // Runs even if a column lookup or a read throws, so the prepared statement
                        // is always released.
                        _stmt.close()
                    }
                }
            }
        }
    }

    /**
     * Deletes every row of the given subject inside a write transaction. A subject with no rows
     * deletes nothing, and an active paging source for the table is invalidated by the change.
     */
    public override suspend fun clearBySubject(subject: String) {
        val _sql: String = "DELETE FROM papers WHERE subject = ?"
        return performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, subject)
                // A single step executes the DELETE; there are no result rows to iterate.
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Sets only isUp, isDown, upCount and downCount on the row matching both id and secondCat,
     * leaving isFavorite and isRead as they were. If no row matches, nothing changes. Note that
     * rows are matched on secondCat, not on the subject column used elsewhere in this class.
     */
    public override suspend fun updateUserOpt(
        id: Int,
        cat: String,
        isUp: Boolean,
        isDown: Boolean,
        upCount: Int,
        downCount: Int,
    ) {
        val _sql: String =
            "\n    UPDATE papers SET \n        userOpt_isUp = ?,\n        userOpt_isDown = ?,\n        userOpt_upCount = ?,\n        userOpt_downCount = ?\n    WHERE id = ? AND secondCat = ?\n"
        return performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                // Booleans are stored as 1 or 0, the same encoding the insert adapter uses.
                val _tmp: Int = if (isUp) 1 else 0
                _stmt.bindLong(_argIndex, _tmp.toLong())
                // Each index must follow the placeholder order in _sql: isUp, isDown, upCount,
                // downCount, then id and secondCat in the WHERE clause.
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
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Sets only the isRead column for the row matching id and secondCat, inside a write
     * transaction. When no row matches, the statement changes nothing.
     */
    public override suspend fun updateRead(
        id: Int,
        cat: String,
        isRead: Boolean,
    ) {
        val _sql: String =
            "\n    UPDATE papers SET \n        userOpt_isRead = ?\n    WHERE id = ? AND secondCat = ?\n"
        return performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                // true binds 1 and false binds 0, which convertRows decodes with a non-zero test.
                val _tmp: Int = if (isRead) 1 else 0
                _stmt.bindLong(_argIndex, _tmp.toLong())
                _argIndex = 2
                _stmt.bindLong(_argIndex, id.toLong())
                _argIndex = 3
                _stmt.bindText(_argIndex, cat)
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Reports an empty list because every column here is text or an integer, so this DAO needs no
     * type converters.
     */
    public companion object {
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
