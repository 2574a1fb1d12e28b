/*
 * Declares the queries for the papers_follow table: a bulk insert that replaces rows on conflict,
 * paging in orderIndex order, clearing the table, and updates to the userOpt_ columns of a single
 * row.
 */
package com.peltatix.arxivchat.room.dao

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.peltatix.arxivchat.room.entity.FollowPaperEntity

@Dao
interface FollowPaperDAO {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(papers: List<FollowPaperEntity>)
    
    // 按 orderIndex 升序排列。
    @Query("SELECT * FROM papers_follow ORDER BY orderIndex ASC")
    fun pagingSource(): PagingSource<Int, FollowPaperEntity>

    @Query("DELETE FROM papers_follow")
    suspend fun clear()

    /**
     * Each :name placeholder binds to the parameter of the same name; a row changes only when both
     * id and secondCat match.
     */
    @Query("""
        UPDATE papers_follow SET 
            userOpt_isUp = :isUp,
            userOpt_isDown = :isDown,
            userOpt_upCount = :upCount,
            userOpt_downCount = :downCount
        WHERE id = :id AND secondCat = :cat
    """)
    suspend fun updateUserOpt(
        id: Int, 
        cat: String, 
        isUp: Boolean, 
        isDown: Boolean, 
        upCount: Int, 
        downCount: Int
    )

    @Query("""
        UPDATE papers_follow SET 
            userOpt_isRead = :isRead
        WHERE id = :id AND secondCat = :cat
    """)
    /**
     * Leaves isUp, isDown and both counts unchanged.
     */
    suspend fun updateRead(
        id: Int,
        cat: String,
        isRead: Boolean
    )
}
