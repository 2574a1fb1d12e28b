/*
 * Registers a CoroutineScope provider in Hilt's singleton component. Every injection of an
 * unqualified CoroutineScope then receives the same scope, which is created on its first request.
 */
package com.peltatix.arxivchat.network

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

@Module
@InstallIn(SingletonComponent::class)
object CoroutineModule {

    /**
     * 提供一个单例的、应用级的协程作用域。
     * CoroutineScope 对象可以被注入到需要它的地方。
     *
     * @Singleton 注解确保整个应用共享同一个实例。
     */
    @Provides
    @Singleton
    fun provideApplicationScope(): CoroutineScope {
        // SupervisorJob() 确保子协程失败不会取消整个作用域或兄弟协程。
        // Dispatchers.IO 提供适用于网络和数据库操作的线程池。
        return CoroutineScope(SupervisorJob() + Dispatchers.IO)
    }
}
