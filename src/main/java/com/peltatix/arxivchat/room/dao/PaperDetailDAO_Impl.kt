/*
 * Stores and loads paper records in the paper_detail table and PDF records in the paper_detail_pdf
 * table through a RoomDatabase. Three adapters are built once in init. They hold the SQL and the
 * field-to-placeholder binding for whole-row inserts and updates. The suspend methods get a
 * connection from performSuspending and pass it to an adapter or to a statement they prepare
 * themselves; writes run inside a transaction and reads are marked read-only. Reads map at most
 * one row back into an entity, turning NULL columns into null fields and stored integers into
 * Booleans. A paper's UserOpt is spread over six userOpt_ columns that are written together and
 * read back as null only when all six are NULL.
 */
package com.peltatix.arxivchat.room.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.peltatix.arxivchat.model.UserOpt
import com.peltatix.arxivchat.room.entity.PaperDetailEntity
import com.peltatix.arxivchat.room.entity.PaperDetailPDFInfoEntity

import kotlin.reflect.KClass

/**
 * Keeps the compiler from warning about the constructor parameter __db sharing its name with the
 * field and about the underscore-prefixed local names.
 */
@Suppress("NAME_SHADOWING", "UNCHECKED_CAST", "LocalVariableName")
public class PaperDetailDAO_Impl(
    __db: RoomDatabase,
) : PaperDetailDAO {
    /**
     * Database whose connections every method borrows through performSuspending; it is assigned
     * once in init and never reassigned.
     */
    private val __db: RoomDatabase

    /**
     * Whole-row upsert for paper_detail: INSERT OR REPLACE means a row that conflicts on a unique
     * or primary key constraint is deleted and replaced by the new one instead of failing the
     * insert.
     */
    private val __insertAdapterOfPaperDetailEntity: EntityInsertAdapter<PaperDetailEntity>

    /**
     * Same upsert pattern for paper_detail_pdf, with three columns.
     */
    private val __insertAdapterOfPaperDetailPDFInfoEntity: EntityInsertAdapter<PaperDetailPDFInfoEntity>

    /**
     * Whole-row update for paper_detail, matched on id alone; secondCat is written but not used to
     * select the row.
     */
    private val __updateAdapterOfPaperDetailEntity: EntityDeleteOrUpdateAdapter<PaperDetailEntity>

    /**
     * The adapter objects carry no fields of their own, so building them once here and reusing
     * them on every call is enough.
     */
    init {
        this.__db = __db
        this.__insertAdapterOfPaperDetailEntity = object : EntityInsertAdapter<PaperDetailEntity>() {
            // The placeholder order is the contract for bind below: 1 is id, 2 to 17 are the
            // scalar columns in the listed order, and 18 to 23 are the six UserOpt columns. Adding
            // or reordering a column means changing this list, the bind indexes, the update
            // adapter and the read path in getPaperById together.
            override fun createQuery(): String = "INSERT OR REPLACE INTO `paper_detail` (`id`,`title`,`znTitle`,`enSummary`,`zhSummary`,`detailLink`,`pdf`,`subjects`,`des`,`znDes`,`secondCat`,`comments`,`citeAs`,`timestamp`,`readingTime`,`submissionHistoryJson`,`authorsJson`,`userOpt_downCount`,`userOpt_isDown`,`userOpt_isFavorite`,`userOpt_isRead`,`userOpt_isUp`,`userOpt_upCount`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

            // Each nullable field binds NULL when it is null, otherwise text or a 64-bit integer,
            // so placeholder n always receives exactly one value.
            override fun bind(statement: SQLiteStatement, entity: PaperDetailEntity) {
                // id is a non-null Int and is widened to Long for bindLong.
                statement.bindLong(1, entity.id.toLong())
                // Copied to a local so the null check smart-casts it to String for bindText.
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
                val _tmpZnDes: String? = entity.znDes
                if (_tmpZnDes == null) {
                    statement.bindNull(10)
                } else {
                    statement.bindText(10, _tmpZnDes)
                }
                val _tmpSecondCat: String? = entity.secondCat
                if (_tmpSecondCat == null) {
                    statement.bindNull(11)
                } else {
                    statement.bindText(11, _tmpSecondCat)
                }
                val _tmpComments: String? = entity.comments
                if (_tmpComments == null) {
                    statement.bindNull(12)
                } else {
                    statement.bindText(12, _tmpComments)
                }
                val _tmpCiteAs: String? = entity.citeAs
                if (_tmpCiteAs == null) {
                    statement.bindNull(13)
                } else {
                    statement.bindText(13, _tmpCiteAs)
                }
                // timestamp is already a Long and binds as is; readingTime below is an Int widened
                // the same way as id.
                val _tmpTimestamp: Long? = entity.timestamp
                if (_tmpTimestamp == null) {
                    statement.bindNull(14)
                } else {
                    statement.bindLong(14, _tmpTimestamp)
                }
                val _tmpReadingTime: Int? = entity.readingTime
                if (_tmpReadingTime == null) {
                    statement.bindNull(15)
                } else {
                    statement.bindLong(15, _tmpReadingTime.toLong())
                }
                val _tmpSubmissionHistoryJson: String? = entity.submissionHistoryJson
                if (_tmpSubmissionHistoryJson == null) {
                    statement.bindNull(16)
                } else {
                    statement.bindText(16, _tmpSubmissionHistoryJson)
                }
                val _tmpAuthorsJson: String? = entity.authorsJson
                if (_tmpAuthorsJson == null) {
                    statement.bindNull(17)
                } else {
                    statement.bindText(17, _tmpAuthorsJson)
                }
                // A null UserOpt writes NULL into all six of its columns, and getPaperById relies
                // on that all-NULL state to rebuild a null UserOpt. Booleans are stored as 1 or 0.
                // For example, isFavorite = true with upCount = 3 binds 1 at index 20 and 3 at
                // index 23.
                val userOpt: UserOpt? = entity.userOpt
                if (userOpt != null) {
                    statement.bindLong(18, userOpt.downCount.toLong())
                    val _tmp: Int = if (userOpt.isDown) 1 else 0
                    statement.bindLong(19, _tmp.toLong())
                    val _tmp_1: Int = if (userOpt.isFavorite) 1 else 0
                    statement.bindLong(20, _tmp_1.toLong())
                    val _tmp_2: Int = if (userOpt.isRead) 1 else 0
                    statement.bindLong(21, _tmp_2.toLong())
                    val _tmp_3: Int = if (userOpt.isUp) 1 else 0
                    statement.bindLong(22, _tmp_3.toLong())
                    statement.bindLong(23, userOpt.upCount.toLong())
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
        // Upsert for one PDF info row. paperPDFLink is the value that getPaperPDFInfoByPDFLink
        // searches on.
        this.__insertAdapterOfPaperDetailPDFInfoEntity = object : EntityInsertAdapter<PaperDetailPDFInfoEntity>() {
            override fun createQuery(): String = "INSERT OR REPLACE INTO `paper_detail_pdf` (`paperPDFLink`,`pdf`,`content`) VALUES (?,?,?)"

            override fun bind(statement: SQLiteStatement, entity: PaperDetailPDFInfoEntity) {
                // Bound with bindText without a null check because paperPDFLink is a non-null
                // String; only pdf and content may be NULL.
                statement.bindText(1, entity.paperPDFLink)
                val _tmpPdf: String? = entity.pdf
                if (_tmpPdf == null) {
                    statement.bindNull(2)
                } else {
                    statement.bindText(2, _tmpPdf)
                }
                val _tmpContent: String? = entity.content
                if (_tmpContent == null) {
                    statement.bindNull(3)
                } else {
                    statement.bindText(3, _tmpContent)
                }
            }
        }
        this.__updateAdapterOfPaperDetailEntity = object : EntityDeleteOrUpdateAdapter<PaperDetailEntity>() {
            // There are 24 placeholders: the same 23 as the insert, in the same order, plus a 24th
            // for WHERE id. SET also writes id with the same value, so the row keeps its key.
            // UPDATE OR ABORT makes a constraint violation abort this statement and fail the call
            // instead of skipping or replacing a row.
            override fun createQuery(): String = "UPDATE OR ABORT `paper_detail` SET `id` = ?,`title` = ?,`znTitle` = ?,`enSummary` = ?,`zhSummary` = ?,`detailLink` = ?,`pdf` = ?,`subjects` = ?,`des` = ?,`znDes` = ?,`secondCat` = ?,`comments` = ?,`citeAs` = ?,`timestamp` = ?,`readingTime` = ?,`submissionHistoryJson` = ?,`authorsJson` = ?,`userOpt_downCount` = ?,`userOpt_isDown` = ?,`userOpt_isFavorite` = ?,`userOpt_isRead` = ?,`userOpt_isUp` = ?,`userOpt_upCount` = ? WHERE `id` = ?"

            // Binds indexes 1 to 23 exactly as the insert adapter does, so a change to one of
            // these binds must be copied to the other.
            override fun bind(statement: SQLiteStatement, entity: PaperDetailEntity) {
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
                val _tmpZnDes: String? = entity.znDes
                if (_tmpZnDes == null) {
                    statement.bindNull(10)
                } else {
                    statement.bindText(10, _tmpZnDes)
                }
                val _tmpSecondCat: String? = entity.secondCat
                if (_tmpSecondCat == null) {
                    statement.bindNull(11)
                } else {
                    statement.bindText(11, _tmpSecondCat)
                }
                val _tmpComments: String? = entity.comments
                if (_tmpComments == null) {
                    statement.bindNull(12)
                } else {
                    statement.bindText(12, _tmpComments)
                }
                val _tmpCiteAs: String? = entity.citeAs
                if (_tmpCiteAs == null) {
                    statement.bindNull(13)
                } else {
                    statement.bindText(13, _tmpCiteAs)
                }
                val _tmpTimestamp: Long? = entity.timestamp
                if (_tmpTimestamp == null) {
                    statement.bindNull(14)
                } else {
                    statement.bindLong(14, _tmpTimestamp)
                }
                val _tmpReadingTime: Int? = entity.readingTime
                if (_tmpReadingTime == null) {
                    statement.bindNull(15)
                } else {
                    statement.bindLong(15, _tmpReadingTime.toLong())
                }
                val _tmpSubmissionHistoryJson: String? = entity.submissionHistoryJson
                if (_tmpSubmissionHistoryJson == null) {
                    statement.bindNull(16)
                } else {
                    statement.bindText(16, _tmpSubmissionHistoryJson)
                }
                val _tmpAuthorsJson: String? = entity.authorsJson
                if (_tmpAuthorsJson == null) {
                    statement.bindNull(17)
                } else {
                    statement.bindText(17, _tmpAuthorsJson)
                }
                val userOpt: UserOpt? = entity.userOpt
                if (userOpt != null) {
                    statement.bindLong(18, userOpt.downCount.toLong())
                    val _tmp: Int = if (userOpt.isDown) 1 else 0
                    statement.bindLong(19, _tmp.toLong())
                    val _tmp_1: Int = if (userOpt.isFavorite) 1 else 0
                    statement.bindLong(20, _tmp_1.toLong())
                    val _tmp_2: Int = if (userOpt.isRead) 1 else 0
                    statement.bindLong(21, _tmp_2.toLong())
                    val _tmp_3: Int = if (userOpt.isUp) 1 else 0
                    statement.bindLong(22, _tmp_3.toLong())
                    statement.bindLong(23, userOpt.upCount.toLong())
                } else {
                    statement.bindNull(18)
                    statement.bindNull(19)
                    statement.bindNull(20)
                    statement.bindNull(21)
                    statement.bindNull(22)
                    statement.bindNull(23)
                }
                // The entity's id again, this time for WHERE id = ?. The row is chosen by id
                // alone, unlike getPaperById, which also filters on secondCat.
                statement.bindLong(24, entity.id.toLong())
            }
        }
    }

    /**
     * Runs the upsert on a writable connection inside a transaction (isReadOnly false,
     * inTransaction true). A replaced row also loses its stored UserOpt columns, which take
     * whatever the passed entity holds, NULL if its userOpt is null.
     */
    override suspend fun insertPaper(paper: PaperDetailEntity) {
        return performSuspending(__db, false, true) { _connection ->
            __insertAdapterOfPaperDetailEntity.insert(_connection, paper)
        }
    }

    /**
     * Uses the same transaction settings as insertPaper; a row that conflicts with this one is
     * replaced, so the latest pdf and content win.
     */
    override suspend fun insertPaperPDFInfo(paperPDFInfo: PaperDetailPDFInfoEntity) {
        return performSuspending(__db, false, true) { _connection ->
            __insertAdapterOfPaperDetailPDFInfoEntity.insert(_connection, paperPDFInfo)
        }
    }

    /**
     * Writes every column of the entity over the row whose id matches. If none matches, no row
     * changes, nothing is inserted and the call still completes.
     */
    override suspend fun updatePaper(paper: PaperDetailEntity) {
        return performSuspending(__db, false, true) { _connection ->
            __updateAdapterOfPaperDetailEntity.handle(_connection, paper)
        }
    }

    /**
     * Looks a paper up by id and secondCat together, so the same id stored under another secondCat
     * gives null. Runs on a read-only connection without a transaction.
     */
    override suspend fun getPaperById(secondCat: String, id: Int): PaperDetailEntity? {
        // Placeholders are bound by their position in the SQL: 1 is id and 2 is secondCat. This
        // follows the SQL, not the method's (secondCat, id) parameter order.
        val _sql: String = "SELECT * FROM paper_detail WHERE id = ? AND secondCat = ? LIMIT 1"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, id.toLong())
                _argIndex = 2
                _stmt.bindText(_argIndex, secondCat)
                // Columns are located by name in the SELECT * result, so a table with a different
                // column order still maps correctly; a missing column throws before any row is
                // read.
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
                val _columnIndexOfZnTitle: Int = getColumnIndexOrThrow(_stmt, "znTitle")
                val _columnIndexOfEnSummary: Int = getColumnIndexOrThrow(_stmt, "enSummary")
                val _columnIndexOfZhSummary: Int = getColumnIndexOrThrow(_stmt, "zhSummary")
                val _columnIndexOfDetailLink: Int = getColumnIndexOrThrow(_stmt, "detailLink")
                val _columnIndexOfPdf: Int = getColumnIndexOrThrow(_stmt, "pdf")
                val _columnIndexOfSubjects: Int = getColumnIndexOrThrow(_stmt, "subjects")
                val _columnIndexOfDes: Int = getColumnIndexOrThrow(_stmt, "des")
                val _columnIndexOfZnDes: Int = getColumnIndexOrThrow(_stmt, "znDes")
                val _columnIndexOfSecondCat: Int = getColumnIndexOrThrow(_stmt, "secondCat")
                val _columnIndexOfComments: Int = getColumnIndexOrThrow(_stmt, "comments")
                val _columnIndexOfCiteAs: Int = getColumnIndexOrThrow(_stmt, "citeAs")
                val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
                val _columnIndexOfReadingTime: Int = getColumnIndexOrThrow(_stmt, "readingTime")
                val _columnIndexOfSubmissionHistoryJson: Int = getColumnIndexOrThrow(_stmt, "submissionHistoryJson")
                val _columnIndexOfAuthorsJson: Int = getColumnIndexOrThrow(_stmt, "authorsJson")
                val _columnIndexOfUserOptDownCount: Int = getColumnIndexOrThrow(_stmt, "userOpt_downCount")
                val _columnIndexOfUserOptIsDown: Int = getColumnIndexOrThrow(_stmt, "userOpt_isDown")
                val _columnIndexOfUserOptIsFavorite: Int = getColumnIndexOrThrow(_stmt, "userOpt_isFavorite")
                val _columnIndexOfUserOptIsRead: Int = getColumnIndexOrThrow(_stmt, "userOpt_isRead")
                val _columnIndexOfUserOptIsUp: Int = getColumnIndexOrThrow(_stmt, "userOpt_isUp")
                val _columnIndexOfUserOptUpCount: Int = getColumnIndexOrThrow(_stmt, "userOpt_upCount")
                // step() is called once: LIMIT 1 yields at most one row, and false means no match,
                // which gives null.
                val _result: PaperDetailEntity?
                if (_stmt.step()) {
                    // Integer columns come back as Long and are narrowed with toInt() for Int
                    // fields such as id and readingTime.
                    val _tmpId: Int = _stmt.getLong(_columnIndexOfId).toInt()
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
                    val _tmpZnDes: String?
                    if (_stmt.isNull(_columnIndexOfZnDes)) {
                        _tmpZnDes = null
                    } else {
                        _tmpZnDes = _stmt.getText(_columnIndexOfZnDes)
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
                        // A NULL readingTime stays null instead of becoming 0, matching how the
                        // insert writes a null field.
                        _tmpReadingTime = _stmt.getLong(_columnIndexOfReadingTime).toInt()
                    }
                    val _tmpSubmissionHistoryJson: String?
                    if (_stmt.isNull(_columnIndexOfSubmissionHistoryJson)) {
                        _tmpSubmissionHistoryJson = null
                    } else {
                        _tmpSubmissionHistoryJson = _stmt.getText(_columnIndexOfSubmissionHistoryJson)
                    }
                    val _tmpAuthorsJson: String?
                    if (_stmt.isNull(_columnIndexOfAuthorsJson)) {
                        _tmpAuthorsJson = null
                    } else {
                        _tmpAuthorsJson = _stmt.getText(_columnIndexOfAuthorsJson)
                    }
                    // The embedded UserOpt is absent only when all of its columns are NULL
                    val _tmpUserOpt: UserOpt?
                    if (_stmt.isNull(_columnIndexOfUserOptDownCount) && _stmt.isNull(_columnIndexOfUserOptIsDown) && _stmt.isNull(_columnIndexOfUserOptIsFavorite) && _stmt.isNull(_columnIndexOfUserOptIsRead) && _stmt.isNull(_columnIndexOfUserOptIsUp) && _stmt.isNull(_columnIndexOfUserOptUpCount)) {
                        _tmpUserOpt = null
                    } else {
                        // Reached when at least one UserOpt column is non-NULL. Each column is
                        // then read as an integer, and a flag is true for any non-zero value: for
                        // example, userOpt_isUp = 1 gives true and 0 gives false.
                        val _tmp: Int = _stmt.getLong(_columnIndexOfUserOptDownCount).toInt()
                        val _tmp_1: Int = _stmt.getLong(_columnIndexOfUserOptIsDown).toInt()
                        val _tmp_2: Int = _stmt.getLong(_columnIndexOfUserOptIsFavorite).toInt()
                        val _tmp_3: Int = _stmt.getLong(_columnIndexOfUserOptIsRead).toInt()
                        val _tmp_4: Int = _stmt.getLong(_columnIndexOfUserOptIsUp).toInt()
                        val _tmp_5: Int = _stmt.getLong(_columnIndexOfUserOptUpCount).toInt()
                        // The arguments follow the same order as columns 18 to 23 in the insert:
                        // downCount, the four flags, then upCount.
                        _tmpUserOpt = UserOpt(_tmp, _tmp_1 != 0, _tmp_2 != 0, _tmp_3 != 0, _tmp_4 != 0, _tmp_5)
                    }
                    // Argument order here differs from column order: _tmpUserOpt comes before
                    // submissionHistoryJson and authorsJson. A change to PaperDetailEntity's
                    // constructor must be mirrored here, separately from the SQL placeholder
                    // order.
                    _result = PaperDetailEntity(_tmpId, _tmpTitle, _tmpZnTitle, _tmpEnSummary, _tmpZhSummary, _tmpDetailLink, _tmpPdf, _tmpSubjects, _tmpDes, _tmpZnDes, _tmpSecondCat, _tmpComments, _tmpCiteAs, _tmpTimestamp, _tmpReadingTime, _tmpUserOpt, _tmpSubmissionHistoryJson, _tmpAuthorsJson)
                } else {
                    _result = null
                }
                _result
            } finally {
                // Closing in finally releases the statement even when a column lookup or a read
                // throws.
                _stmt.close()
            }
        }
    }

    /**
     * Fetches the PDF info row for one link, or null when none is stored; runs read-only, without
     * a transaction.
     */
    override suspend fun getPaperPDFInfoByPDFLink(paperPDFLink: String): PaperDetailPDFInfoEntity? {
        val _sql: String = "SELECT * FROM paper_detail_pdf WHERE paperPDFLink = ? LIMIT 1"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, paperPDFLink)
                // Columns are found by name, as in getPaperById, and a missing one throws before
                // step().
                val _columnIndexOfPaperPDFLink: Int = getColumnIndexOrThrow(_stmt, "paperPDFLink")
                val _columnIndexOfPdf: Int = getColumnIndexOrThrow(_stmt, "pdf")
                val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
                val _result: PaperDetailPDFInfoEntity?
                if (_stmt.step()) {
                    val _tmpPaperPDFLink: String
                    // Read without an isNull check because the field is a non-null String.
                    _tmpPaperPDFLink = _stmt.getText(_columnIndexOfPaperPDFLink)
                    val _tmpPdf: String?
                    if (_stmt.isNull(_columnIndexOfPdf)) {
                        _tmpPdf = null
                    } else {
                        _tmpPdf = _stmt.getText(_columnIndexOfPdf)
                    }
                    val _tmpContent: String?
                    if (_stmt.isNull(_columnIndexOfContent)) {
                        _tmpContent = null
                    } else {
                        _tmpContent = _stmt.getText(_columnIndexOfContent)
                    }
                    // pdf and content keep NULL as null, mirroring the bind side of the insert
                    // adapter.
                    _result = PaperDetailPDFInfoEntity(_tmpPaperPDFLink, _tmpPdf, _tmpContent)
                } else {
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Overwrites five of the six UserOpt columns on the row that matches both id and secondCat;
     * userOpt_isRead keeps its stored value. A pair that matches no row changes nothing and raises
     * no error.
     */
    override suspend fun updateUserOpt(
        id: Int,
        cat: String,
        isUp: Boolean,
        isDown: Boolean,
        isFavorite: Boolean,
        upCount: Int,
        downCount: Int,
    ) {
        // Placeholders run in SQL order, which differs from the parameter list: the five values
        // come first, then id and cat. For example, updateUserOpt(42, "A", true, false, true, 5,
        // 1) binds 1, 0, 1, 5, 1, 42, "A".
        val _sql: String = "\n" +
            "    UPDATE paper_detail SET \n" +
            "        userOpt_isUp = ?,\n" +
            "        userOpt_isDown = ?,\n" +
            "        userOpt_isFavorite = ?,\n" +
            "        userOpt_upCount = ?,\n" +
            "        userOpt_downCount = ?\n" +
            "    WHERE id = ? AND secondCat = ?\n"
        // Runs as a write inside a transaction, like the adapter-based writes.
        return performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                val _tmp: Int = if (isUp) 1 else 0
                _stmt.bindLong(_argIndex, _tmp.toLong())
                _argIndex = 2
                val _tmp_1: Int = if (isDown) 1 else 0
                _stmt.bindLong(_argIndex, _tmp_1.toLong())
                _argIndex = 3
                val _tmp_2: Int = if (isFavorite) 1 else 0
                _stmt.bindLong(_argIndex, _tmp_2.toLong())
                _argIndex = 4
                _stmt.bindLong(_argIndex, upCount.toLong())
                _argIndex = 5
                _stmt.bindLong(_argIndex, downCount.toLong())
                _argIndex = 6
                _stmt.bindLong(_argIndex, id.toLong())
                _argIndex = 7
                _stmt.bindText(_argIndex, cat)
                // One step() executes the UPDATE; there is no result row to read.
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Sets the up, down and favorite flags to 0 on every row of paper_detail, because the SQL has
     * no WHERE clause. userOpt_isRead, userOpt_upCount and userOpt_downCount keep their stored
     * values.
     */
    override suspend fun resetAllUserOpt() {
        val _sql: String = "\n" +
            "    UPDATE paper_detail SET \n" +
            "        userOpt_isUp = 0,\n" +
            "        userOpt_isDown = 0,\n" +
            "        userOpt_isFavorite = 0\n"
        return performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                // One step() applies the update to the whole table inside the transaction opened
                // by performSuspending.
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    public companion object {
        /**
         * Returns no converter classes: every field stored here is a String, an integer or a
         * Boolean, and the binds above handle each one directly.
         */
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
