/*
 * Room implementation of PaperChatDao over the paper_chat table, whose chat messages are grouped
 * by pdf_link. Each method runs its SQL through performSuspending on the given database. Writes
 * run in a transaction, and the read runs on a read-only connection. Each prepared statement is
 * closed in finally, even when binding or stepping throws. Inserts go through one adapter built in
 * init, whose bind indices must follow its column list.
 */
package com.peltatix.arxivchat.room.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.peltatix.arxivchat.room.entity.PaperChatEntity

import kotlin.reflect.KClass

public class PaperChatDao_Impl(
    __db: RoomDatabase,
) : PaperChatDao {
    private val __db: RoomDatabase

    private val __insertAdapterOfPaperChatEntity: EntityInsertAdapter<PaperChatEntity>

    init {
        this.__db = __db
        this.__insertAdapterOfPaperChatEntity =
            object : EntityInsertAdapter<PaperChatEntity>() {
                // OR REPLACE means a chat whose id already exists overwrites that row instead of
                // failing the insert.
                protected override fun createQuery(): String =
                    "INSERT OR REPLACE INTO `paper_chat` (`id`,`pdf_link`,`role`,`content`,`timestamp`) VALUES (nullif(?, 0),?,?,?,?)"

                protected override fun bind(
                    statement: SQLiteStatement,
                    entity: PaperChatEntity,
                ) {
                    // An id of 0 becomes NULL, so SQLite assigns the next key.
                    statement.bindLong(1, entity.id)
                    // Indices 2 to 5 follow the column order written in createQuery.
                    statement.bindText(2, entity.pdf_link)
                    statement.bindText(3, entity.role)
                    statement.bindText(4, entity.content)
                    statement.bindLong(5, entity.timestamp)
                }
            }
    }

    /**
     * The whole list is written in one transaction. An empty list writes nothing, and a failure
     * part-way leaves none of the list stored.
     */
    public override suspend fun insertAll(chats: List<PaperChatEntity>) {
        return performSuspending(__db, false, true) { _connection ->
            __insertAdapterOfPaperChatEntity.insert(_connection, chats)
        }
    }

    public override suspend fun getChatsByLink(link: String): List<PaperChatEntity> {
        // Rows come back in ascending id order.
        val _sql: String = "SELECT * FROM paper_chat WHERE pdf_link = ? ORDER BY id ASC"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                _stmt.bindText(1, link)
                // Column positions are looked up by name once, before any row is read, and the
                // lookup throws if a column is missing.
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfPdfLink: Int = getColumnIndexOrThrow(_stmt, "pdf_link")
                val _columnIndexOfRole: Int = getColumnIndexOrThrow(_stmt, "role")
                val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
                val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
                val _result: MutableList<PaperChatEntity> = mutableListOf()
                // step returns false after the last row, so a link with no chats gives an empty
                // list, not null.
                while (_stmt.step()) {
                    _result.add(
                        PaperChatEntity(
                            id = _stmt.getLong(_columnIndexOfId),
                            pdf_link = _stmt.getText(_columnIndexOfPdfLink),
                            role = _stmt.getText(_columnIndexOfRole),
                            content = _stmt.getText(_columnIndexOfContent),
                            timestamp = _stmt.getLong(_columnIndexOfTimestamp),
                        )
                    )
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun deleteByLink(link: String) {
        val _sql: String = "DELETE FROM paper_chat WHERE pdf_link = ?"
        return performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                _stmt.bindText(1, link)
                // A single step runs the delete. A link with no rows simply deletes nothing.
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    public companion object {
        /**
         * The list is empty because every column is read and written as a plain long or text, with
         * no type converters.
         */
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
