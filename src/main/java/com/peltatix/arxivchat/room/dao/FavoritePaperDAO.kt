/*
 * Keeps favorite papers in the papers_favorite table. insertAll writes rows, pagingSource pages
 * them back by ascending orderIndex, and clear empties the table. The two updates change one
 * paper's vote or read columns in place.
 */
package com.peltatix.arxivchat.room.dao

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.peltatix.arxivchat.room.entity.FavoritePaperEntity

@Dao
interface FavoritePaperDAO {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(papers: List<FavoritePaperEntity>)

    @Query("SELECT * FROM papers_favorite ORDER BY orderIndex ASC")
    fun pagingSource(): PagingSource<Int, FavoritePaperEntity>

    @Query("DELETE FROM papers_favorite")
    suspend fun clear()

    /**
     * Matches on both id and secondCat, so the same id under another category is untouched, and a
     * row whose secondCat is NULL never matches. userOpt_isFavorite and userOpt_isRead keep their
     * values.
     */
    @Query("""
    UPDATE papers_favorite SET 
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

    /**
     * Changes only the read flag. If every userOpt column was NULL, the row reads back with a
     * UserOpt whose counts are 0 and whose other flags are false.
     */
    @Query("""
    UPDATE papers_favorite SET 
        userOpt_isRead = :isRead
    WHERE id = :id AND secondCat = :cat
""")
    suspend fun updateRead(
        id: Int,
        cat: String,
        isRead: Boolean
    )
}
