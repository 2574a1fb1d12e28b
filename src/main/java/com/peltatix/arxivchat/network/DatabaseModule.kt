package com.peltatix.arxivchat.network

import android.content.Context
import com.peltatix.arxivchat.room.database.PaperDataBase
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object DatabaseModule {

    /** The one database of the app, also handed out to code outside Hilt. */
    @Provides
    @Singleton
    fun providePaperDataBase(@ApplicationContext context: Context): PaperDataBase = PaperDataBase.getInstance(context)
}
