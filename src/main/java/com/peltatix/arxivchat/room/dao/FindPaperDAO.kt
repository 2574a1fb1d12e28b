/*
 * Keeps search results in papers_find with the same operations as the favorites table: a replacing
 * bulk insert, paging by orderIndex, a full clear, and in-place vote and read updates keyed by id
 * and category.
 */
package com.peltatix.arxivchat.room.dao

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.peltatix.arxivchat.room.entity.FindPaperEntity

@Dao
interface FindPaperDAO {
    @Insert(onConflict = OnConflictStrategy.REPLACE) // 关键：主键冲突时替换，避免重复插入报错
    suspend fun insertAll(papers: List<FindPaperEntity>)

    /**
     * Rows that share an orderIndex come back in no defined order relative to each other.
     */
    @Query("SELECT * FROM papers_find ORDER BY orderIndex ASC")
    fun pagingSource(): PagingSource<Int, FindPaperEntity>

    @Query("DELETE FROM papers_find")
    suspend fun clear()

    /**
     * Sets both flags and both counts at once, so the caller must pass the whole new vote state.
     * isFavorite and isRead are left as they were.
     */
    @Query("""
    UPDATE papers_find SET 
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
    UPDATE papers_find SET 
        userOpt_isRead = :isRead
    WHERE id = :id AND secondCat = :cat
""")
    suspend fun updateRead(
        id: Int,
        cat: String,
        isRead: Boolean
    )
}
