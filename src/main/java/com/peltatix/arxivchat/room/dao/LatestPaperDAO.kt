/*
 * Room DAO for papers_latest: rows are paged and cleared per subject, written in batches that
 * replace clashing rows, and per-paper vote and read flags are updated by id plus secondCat.
 */
package com.peltatix.arxivchat.room.dao

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.peltatix.arxivchat.room.entity.LatestPaperEntity

@Dao
interface LatestPaperDAO {

    // 按 subject 提供分页数据源
    @Query("""
    SELECT * FROM papers_latest
    WHERE subject = :subject
    ORDER BY orderIndex ASC
""")
    /**
     * Each subject gets its own paging source, sorted by orderIndex; rows of other subjects never
     * appear in it.
     */
    fun pagingSource(subject: String): PagingSource<Int, LatestPaperEntity>

    // 批量插入论文
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(papers: List<LatestPaperEntity>)

    // 清空 subject（按 subject 清理）
    @Query("DELETE FROM papers_latest WHERE subject = :subject")
    suspend fun clearBySubject(subject: String)

    // 更新用户选项（点赞、踩及其计数）
    @Query("""
        UPDATE papers_latest SET 
            userOpt_isDown = :isDown,
            userOpt_isUp = :isUp,
            userOpt_upCount = :upCount,
            userOpt_downCount = :downCount
        WHERE id = :id AND secondCat = :cat
    """)
    /**
     * Only the four vote columns change; isFavorite and isRead keep their stored values.
     */
    suspend fun updateUserOpt(id: Int, cat: String, isUp: Boolean, isDown: Boolean, upCount: Int, downCount: Int)

    @Query("""
        UPDATE papers_latest SET 
            userOpt_isRead = :isRead
        WHERE id = :id AND secondCat = :cat
    """)
    suspend fun updateRead(id: Int, cat: String, isRead: Boolean)

}
