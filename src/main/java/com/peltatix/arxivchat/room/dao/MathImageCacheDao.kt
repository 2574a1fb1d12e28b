/*
 * Declares Room access to `math_image_cache`: an insert that replaces a conflicting row, and a
 * lookup returning the first row matching detailLink, type and theme, or null.
 */
package com.peltatix.arxivchat.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.peltatix.arxivchat.room.entity.MathImageCacheEntity

@Dao
interface MathImageCacheDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertCache(entity: MathImageCacheEntity)

    @Query("SELECT * FROM math_image_cache WHERE detailLink = :detailLink AND type = :type AND theme = :theme LIMIT 1")
    suspend fun getCachedBitmap(
        detailLink: String,
        type: String,
        theme: String
    ): MathImageCacheEntity?
}
