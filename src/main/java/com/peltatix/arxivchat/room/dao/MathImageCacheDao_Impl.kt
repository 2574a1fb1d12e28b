/*
 * Implements MathImageCacheDao over `math_image_cache`, whose rows hold four text columns:
 * detailLink, type, theme and an image path. Writes go through an INSERT OR REPLACE adapter
 * created once in init, so writing again with a conflicting key replaces the stored path. The
 * lookup prepares a statement, binds the three keys and maps at most one row back. Both operations
 * run through performSuspending on the constructor's database.
 */
package com.peltatix.arxivchat.room.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.peltatix.arxivchat.room.entity.MathImageCacheEntity

import kotlin.reflect.KClass

@Suppress("ktlint:standard:max-line-length", "ktlint:standard:max-line-length")
public class MathImageCacheDao_Impl(
    __db: RoomDatabase,
) : MathImageCacheDao {
    private val __db: RoomDatabase

    private val __insertAdapterOfMathImageCacheEntity: EntityInsertAdapter<MathImageCacheEntity>

    init {
        this.__db = __db
        this.__insertAdapterOfMathImageCacheEntity =
            object : EntityInsertAdapter<MathImageCacheEntity>() {
                // The four placeholders are filled by position in bind below, so the column order
                // here must match the bind indexes 1 to 4.
                protected override fun createQuery(): String =
                    "INSERT OR REPLACE INTO `math_image_cache` (`detailLink`,`type`,`theme`,`imagePath`) VALUES (?,?,?,?)"

                protected override fun bind(
                    statement: SQLiteStatement,
                    entity: MathImageCacheEntity,
                ) {
                    // All four values are non-null text, so no NULL branches are needed.
                    statement.bindText(1, entity.detailLink)
                    statement.bindText(2, entity.type)
                    statement.bindText(3, entity.theme)
                    statement.bindText(4, entity.imagePath)
                }
            }
    }

    /**
     * Writes a single entity inside a write transaction.
     */
    public override suspend fun insertCache(entity: MathImageCacheEntity) {
        return performSuspending(__db, false, true) { _connection ->
            __insertAdapterOfMathImageCacheEntity.insert(_connection, entity)
        }
    }

    /**
     * Read-only lookup. Because of LIMIT 1 and a single step, if several rows match only the first
     * one SQLite returns is used, and no match gives null.
     */
    public override suspend fun getCachedBitmap(
        detailLink: String,
        type: String,
        theme: String,
    ): MathImageCacheEntity? {
        val _sql: String = "SELECT * FROM math_image_cache WHERE detailLink = ? AND type = ? AND theme = ? LIMIT 1"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, detailLink)
                _argIndex = 2
                _stmt.bindText(_argIndex, type)
                _argIndex = 3
                _stmt.bindText(_argIndex, theme)
                // Indexes are looked up by column name after binding; a missing column throws
                // instead of returning a wrong value.
                val _columnIndexOfDetailLink: Int = getColumnIndexOrThrow(_stmt, "detailLink")
                val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
                val _columnIndexOfTheme: Int = getColumnIndexOrThrow(_stmt, "theme")
                val _columnIndexOfImagePath: Int = getColumnIndexOrThrow(_stmt, "imagePath")
                val _result: MathImageCacheEntity?
                if (_stmt.step()) {
                    val _tmpDetailLink: String
                    _tmpDetailLink = _stmt.getText(_columnIndexOfDetailLink)
                    val _tmpType: String
                    _tmpType = _stmt.getText(_columnIndexOfType)
                    val _tmpTheme: String
                    _tmpTheme = _stmt.getText(_columnIndexOfTheme)
                    val _tmpImagePath: String
                    _tmpImagePath = _stmt.getText(_columnIndexOfImagePath)
                    _result =
                        MathImageCacheEntity(
                            detailLink = _tmpDetailLink,
                            type = _tmpType,
                            theme = _tmpTheme,
                            imagePath = _tmpImagePath,
                        )
                } else {
                    _result = null
                }
                _result
            } finally {
                // Closed in finally so the statement is released even when a read throws.
                _stmt.close()
            }
        }
    }

    /**
     * Empty because every column is plain text.
     */
    public companion object {
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
