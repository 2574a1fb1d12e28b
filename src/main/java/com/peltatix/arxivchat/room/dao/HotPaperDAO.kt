/*
 * Declares the Room operations for the papers_hot table: replace-on-conflict bulk insert, paging,
 * clearing, and per-row updates of vote and read state. It has the same shape as the
 * followed-paper DAO but pages by id instead of timestamp.
 */
package com.peltatix.arxivchat.room.dao

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.peltatix.arxivchat.room.entity.HotPaperEntity

@Dao
interface HotPaperDAO {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(papers: List<HotPaperEntity>)

    /**
     * Pages come in ascending id order, not newest first.
     */
    @Query("SELECT * FROM papers_hot ORDER BY id ASC")
    fun pagingSource(): PagingSource<Int, HotPaperEntity>

    @Query("DELETE FROM papers_hot")
    suspend fun clear()

    /**
     * A row is updated only when both id and secondCat match.
     */
    @Query("""
    UPDATE papers_hot SET 
        userOpt_isUp = :isUp,
        userOpt_isDown = :isDown,
        userOpt_upCount = :upCount,
        userOpt_downCount = :downCount
    WHERE id = :id AND secondCat = :cat
""")
     suspend fun updateUserOpt(id: Int, cat: String, isUp: Boolean, isDown: Boolean, upCount: Int, downCount: Int)

    @Query("""
    UPDATE papers_hot SET 
        userOpt_isRead = :isRead
    WHERE id = :id AND secondCat = :cat
""")
    suspend fun updateRead(id: Int, cat: String, isRead: Boolean)
}
