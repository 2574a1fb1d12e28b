package com.peltatix.arxivchat.network

import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
object RepositoryModule {

    @Provides
    @Singleton // 单例
    fun provideDataRepository(): DataRepository = DataRepository()

}
