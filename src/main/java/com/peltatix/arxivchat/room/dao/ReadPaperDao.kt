/*
 * Declares the Room queries for the papers_read table: a paging source ordered newest read first,
 * an insert that overwrites on key clash, an existence check by detail link, and a delete of every
 * row.
 */
package com.peltatix.arxivchat.room.dao

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.peltatix.arxivchat.room.entity.ReadPaperEntity

@Dao
interface ReadPaperDao {

    /** 分页读取列表（按阅读时间倒序），供 Paging 使用 */
    @Query("SELECT * FROM papers_read ORDER BY readAt DESC")
    fun pagingSource(): PagingSource<Int, ReadPaperEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(readPaper: ReadPaperEntity)

    /** 根据论文详情链接判断是否已读 */
    @Query("SELECT EXISTS(SELECT 1 FROM papers_read WHERE detailLink = :detailLink)")
    suspend fun isRead(detailLink: String): Boolean

    @Query("DELETE FROM papers_read")
    suspend fun clearAll()
}
