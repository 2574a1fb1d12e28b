/*
 * Declares Room access to `paper_chat` rows keyed by pdf_link: a batch upsert, a fetch of one
 * link's rows in ascending id order, and deletion of every row for a link.
 */
package com.peltatix.arxivchat.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.peltatix.arxivchat.room.entity.PaperChatEntity

@Dao
interface PaperChatDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(chats: List<PaperChatEntity>)

    @Query("SELECT * FROM paper_chat WHERE pdf_link = :link ORDER BY id ASC")
    suspend fun getChatsByLink(link: String): List<PaperChatEntity>

    @Query("DELETE FROM paper_chat WHERE pdf_link = :link")
    suspend fun deleteByLink(link: String)
}
