package com.peltatix.arxivchat.network

import android.content.Context
import com.peltatix.arxivchat.R
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object WeChatModule {
    private val WECHAT_APP_ID = R.string.wechat_app_id

    @Provides
    @Singleton // 整个应用只注册一次微信SDK
    fun provideIWXAPI(@ApplicationContext context: Context): IWXAPI {
        val api = WXAPIFactory.createWXAPI(context, context.getString(WECHAT_APP_ID), true)
        api.registerApp(context.getString(WECHAT_APP_ID))
        return api
    }
}
