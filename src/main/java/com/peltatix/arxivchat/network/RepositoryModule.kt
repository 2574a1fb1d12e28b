/*
 * A Hilt module that gives every injection in the singleton component the same DataRepository,
 * built with no arguments.
 */
package com.peltatix.arxivchat.network

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object RepositoryModule {

    @Provides
    @Singleton // 单例
    fun provideDataRepository(): DataRepository = DataRepository()

}
