/*
 * Declares Room access to two tables. `paper_detail` is looked up by id together with secondCat,
 * and `paper_detail_pdf_info` is looked up by paperPDFLink. Besides whole-entity upserts and
 * updates, it changes user-opinion columns in place and can clear every row's flags. A top-level
 * extension unpacks a UserOpt into the seven-argument update.
 */
package com.peltatix.arxivchat.room.dao

import com.peltatix.arxivchat.model.UserOpt
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.peltatix.arxivchat.room.entity.PaperDetailEntity
import com.peltatix.arxivchat.room.entity.PaperDetailPDFInfoEntity

@Dao
interface PaperDetailDAO {
    @Query("SELECT * FROM paper_detail_pdf_info WHERE paperPDFLink = :paperPDFLink")
    suspend fun getPaperPDFInfoByPDFLink(paperPDFLink: String): PaperDetailPDFInfoEntity?

    @Query("SELECT * FROM paper_detail WHERE id = :id and secondCat = :secondCat")
    suspend fun getPaperById(
        secondCat: String,
        id: Int
    ): PaperDetailEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertPaperPDFInfo(paperPDFInfo: PaperDetailPDFInfoEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertPaper(paper: PaperDetailEntity)

    /**
     * Updates the row whose primary key matches the entity's; if no such row exists, nothing is
     * written.
     */
    @Update
    suspend fun updatePaper(paper: PaperDetailEntity)

    /**
     * Changes the flags and counts of the one row matching id and secondCat; read status is not
     * touched, and if no row matches nothing changes.
     */
    @Query(
        "UPDATE paper_detail SET isUp = :isUp, isDown = :isDown, isFavorite = :isFavorite, upCount = :upCount, downCount = :downCount " +
                "WHERE id = :id and secondCat = :cat"
    )
    suspend fun updateUserOpt(
        id: Int,
        cat: String,
        isUp: Boolean,
        isDown: Boolean,
        isFavorite: Boolean,
        upCount: Int,
        downCount: Int
    )

    /**
     * Clears the three flags on every row but keeps upCount and downCount as they are.
     */
    @Query("UPDATE paper_detail SET isUp = 0, isDown = 0, isFavorite = 0")
    suspend fun resetAllUserOpt()
}

/**
 * Forwards the UserOpt fields to the query form; isRead is dropped because that update has no read
 * column.
 */
suspend fun PaperDetailDAO.updateUserOpt(id: Int, cat: String, userOpt: UserOpt) =
    updateUserOpt(id, cat, userOpt.isUp, userOpt.isDown, userOpt.isFavorite, userOpt.upCount, userOpt.downCount)
