/*
 * Declares the app's Room database with ten entity tables at schema version 8 and hands out one
 * shared instance for the process. Callers obtain it through getInstance, which builds the
 * database file "arxiv.db" on the first call and returns that same object afterwards. DAOs are
 * then taken from the instance through its abstract accessors.
 */
package com.peltatix.arxivchat.room.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.peltatix.arxivchat.room.dao.FavoritePaperDAO
import com.peltatix.arxivchat.room.dao.FindPaperDAO
import com.peltatix.arxivchat.room.dao.FollowPaperDAO
import com.peltatix.arxivchat.room.dao.HotPaperDAO
import com.peltatix.arxivchat.room.dao.LatestPaperDAO
import com.peltatix.arxivchat.room.dao.MathImageCacheDao
import com.peltatix.arxivchat.room.dao.PaperChatDao
import com.peltatix.arxivchat.room.dao.PaperDetailDAO
import com.peltatix.arxivchat.room.dao.ReadPaperDao
import com.peltatix.arxivchat.room.entity.FavoritePaperEntity
import com.peltatix.arxivchat.room.entity.FindPaperEntity
import com.peltatix.arxivchat.room.entity.FollowPaperEntity
import com.peltatix.arxivchat.room.entity.HotPaperEntity
import com.peltatix.arxivchat.room.entity.LatestPaperEntity
import com.peltatix.arxivchat.room.entity.MathImageCacheEntity
import com.peltatix.arxivchat.room.entity.PaperChatEntity
import com.peltatix.arxivchat.room.entity.PaperDetailEntity
import com.peltatix.arxivchat.room.entity.ReadPaperEntity
import com.peltatix.arxivchat.room.entity.PaperDetailPDFInfoEntity

/**
 * Room creates one table per listed entity and compares version with the file on disk;
 * exportSchema = false means no schema JSON is written at build time.
 */
@Database(
    entities = [
        LatestPaperEntity::class,
        PaperDetailEntity::class,
        ReadPaperEntity::class,
        FollowPaperEntity::class,
        FavoritePaperEntity::class,
        HotPaperEntity::class,
        FindPaperEntity::class,
        PaperDetailPDFInfoEntity::class,
        PaperChatEntity::class,
        MathImageCacheEntity::class
    ],
    version = 8,
    exportSchema = false
)
/**
 * Room generates the concrete subclass at compile time, implementing each abstract method to
 * return a DAO bound to this database.
 */
abstract class PaperDataBase : RoomDatabase() {
    abstract fun readPaperDao(): ReadPaperDao
    abstract fun latestPaperDao(): LatestPaperDAO
    abstract fun paperDetailDao(): PaperDetailDAO
    abstract fun followPaperDao(): FollowPaperDAO
    abstract fun favoritePaperDao(): FavoritePaperDAO
    abstract fun hotPaperDao(): HotPaperDAO
    abstract fun findPaperDao(): FindPaperDAO
    abstract fun paperChatDao(): PaperChatDao
    abstract fun mathImageCacheDao(): MathImageCacheDao


    companion object {
        // 单例实例
        @Volatile
        private var INSTANCE: PaperDataBase? = null

        /**
         * The unlocked read is the fast path; when it finds null, the lock on the companion lets
         * one thread build at a time, and the second check keeps a waiting thread from building a
         * second database. Passing applicationContext keeps the singleton from holding a
         * shorter-lived context.
         */
        fun getInstance(context: Context): PaperDataBase {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: run {
                    val instance = Room.databaseBuilder(
                        context.applicationContext,
                        PaperDataBase::class.java,
                        "arxiv.db"
                    ).build()
                    // Stored before returning so later callers take the fast path, and @Volatile
                    // makes this write visible to other threads.
                    INSTANCE = instance
                    instance
                }
            }
        }
    }

}
