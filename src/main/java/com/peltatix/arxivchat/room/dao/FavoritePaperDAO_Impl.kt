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
import com.peltatix.arxivchat.room.entity.FavoritePaperEntity
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class FavoritePaperDAO_Impl(
  __db: RoomDatabase,
) : FavoritePaperDAO {
  private val __db: RoomDatabase

  private val __insertAdapterOfFavoritePaperEntity: EntityInsertAdapter<FavoritePaperEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfFavoritePaperEntity = object : EntityInsertAdapter<FavoritePaperEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `papers_favorite` (`id`,`title`,`znTitle`,`enSummary`,`zhSummary`,`detailLink`,`pdf`,`subjects`,`des`,`secondCat`,`comments`,`citeAs`,`timestamp`,`readingTime`,`subject`,`author_id`,`author_name`,`orderIndex`,`userOpt_downCount`,`userOpt_isDown`,`userOpt_isFavorite`,`userOpt_isRead`,`userOpt_isUp`,`userOpt_upCount`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: FavoritePaperEntity) {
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
        statement.bindLong(18, entity.orderIndex.toLong())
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

  public override suspend fun insertAll(papers: List<FavoritePaperEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfFavoritePaperEntity.insert(_connection, papers)
  }

  public override fun pagingSource(): PagingSource<Int, FavoritePaperEntity> {
    val _sql: String = "SELECT * FROM papers_favorite ORDER BY orderIndex ASC"
    val _rawStatement: RoomRawQuery = RoomRawQuery(_sql)
    val _tables: Array<String> = arrayOf("papers_favorite")
    return object : LimitOffsetPagingSource<FavoritePaperEntity>(_rawStatement, __db, *_tables) {
      protected override suspend fun convertRows(limitOffsetQuery: RoomRawQuery, itemCount: Int): List<FavoritePaperEntity> {
        return performSuspending(__db, true, false) { _connection ->
          val _stmt: SQLiteStatement = _connection.prepare(limitOffsetQuery.sql)
          limitOffsetQuery.getBindingFunction().invoke(_stmt)
          // Closes the statement even when a column lookup or step throws.
          try {
            buildList {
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
              val _columnIndexOfOrderIndex: Int = getColumnIndexOrThrow(_stmt, "orderIndex")
              val _columnIndexOfDownCount: Int = getColumnIndexOrThrow(_stmt, "userOpt_downCount")
              val _columnIndexOfIsDown: Int = getColumnIndexOrThrow(_stmt, "userOpt_isDown")
              val _columnIndexOfIsFavorite: Int = getColumnIndexOrThrow(_stmt, "userOpt_isFavorite")
              val _columnIndexOfIsRead: Int = getColumnIndexOrThrow(_stmt, "userOpt_isRead")
              val _columnIndexOfIsUp: Int = getColumnIndexOrThrow(_stmt, "userOpt_isUp")
              val _columnIndexOfUpCount: Int = getColumnIndexOrThrow(_stmt, "userOpt_upCount")
              while (_stmt.step()) {
                val _item: FavoritePaperEntity
                val _tmpId: Int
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
                val _tmpOrderIndex: Int
                _tmpOrderIndex = _stmt.getLong(_columnIndexOfOrderIndex).toInt()
                val _tmpUserOpt: UserOpt?
                val _tmp_downCount: Int?
                if (_stmt.isNull(_columnIndexOfDownCount)) {
                  _tmp_downCount = null
                } else {
                  _tmp_downCount = _stmt.getLong(_columnIndexOfDownCount).toInt()
                }
                val _tmp_isDown: Boolean?
                val _tmp_1: Int?
                if (_stmt.isNull(_columnIndexOfIsDown)) {
                  _tmp_1 = null
                } else {
                  _tmp_1 = _stmt.getLong(_columnIndexOfIsDown).toInt()
                }
                _tmp_isDown = _tmp_1?.let { it != 0 }
                val _tmp_isFavorite: Boolean?
                val _tmp_2: Int?
                if (_stmt.isNull(_columnIndexOfIsFavorite)) {
                  _tmp_2 = null
                } else {
                  _tmp_2 = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
                }
                _tmp_isFavorite = _tmp_2?.let { it != 0 }
                val _tmp_isRead: Boolean?
                val _tmp_3: Int?
                if (_stmt.isNull(_columnIndexOfIsRead)) {
                  _tmp_3 = null
                } else {
                  _tmp_3 = _stmt.getLong(_columnIndexOfIsRead).toInt()
                }
                _tmp_isRead = _tmp_3?.let { it != 0 }
                val _tmp_isUp: Boolean?
                val _tmp_4: Int?
                if (_stmt.isNull(_columnIndexOfIsUp)) {
                  _tmp_4 = null
                } else {
                  _tmp_4 = _stmt.getLong(_columnIndexOfIsUp).toInt()
                }
                _tmp_isUp = _tmp_4?.let { it != 0 }
                val _tmp_upCount: Int?
                if (_stmt.isNull(_columnIndexOfUpCount)) {
                  _tmp_upCount = null
                } else {
                  _tmp_upCount = _stmt.getLong(_columnIndexOfUpCount).toInt()
                }
                if (_tmp_downCount == null && _tmp_isDown == null && _tmp_isFavorite == null &&
                    _tmp_isRead == null && _tmp_isUp == null && _tmp_upCount == null) {
                  _tmpUserOpt = null
                } else {
                  _tmpUserOpt = UserOpt(_tmp_downCount ?: 0,_tmp_isDown ?: false,_tmp_isFavorite ?: false,_tmp_isRead ?: false,_tmp_isUp ?: false,_tmp_upCount ?: 0)
                }
                _item = FavoritePaperEntity(_tmpId,_tmpTitle,_tmpZnTitle,_tmpEnSummary,_tmpZhSummary,_tmpDetailLink,_tmpPdf,_tmpSubjects,_tmpDes,_tmpSecondCat,_tmpComments,_tmpCiteAs,_tmpTimestamp,_tmpReadingTime,_tmpUserOpt,_tmpSubject,_tmpAuthor_id,_tmpAuthor_name,_tmpOrderIndex)
                add(_item)
              }
            }
          } finally {
            _stmt.close()
          }
        }
      }
    }
  }

  public override suspend fun clear() {
    val _sql: String = "DELETE FROM papers_favorite"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun updateUserOpt(
    id: Int,
    cat: String,
    isUp: Boolean,
    isDown: Boolean,
    upCount: Int,
    downCount: Int,
  ) {
    val _sql: String = """
        |
        |    UPDATE papers_favorite SET 
        |        userOpt_isUp = ?,
        |        userOpt_isDown = ?,
        |        userOpt_upCount = ?,
        |        userOpt_downCount = ?
        |    WHERE id = ? AND secondCat = ?
        |
        """.trimMargin()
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

  public override suspend fun updateRead(
    id: Int,
    cat: String,
    isRead: Boolean,
  ) {
    val _sql: String = """
        |
        |    UPDATE papers_favorite SET 
        |        userOpt_isRead = ?
        |    WHERE id = ? AND secondCat = ?
        |
        """.trimMargin()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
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

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
