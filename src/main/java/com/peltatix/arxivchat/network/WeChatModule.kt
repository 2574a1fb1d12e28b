package com.peltatix.arxivchat.network

import android.content.Context
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import dagger.Module
import dagger.Provides
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Singleton

@Module
object WeChatModule {
    private const val WECHAT_APP_ID = "YOUR_WECHAT_APP_ID"

    @Provides
    @Singleton // 整个应用只注册一次微信SDK
    fun provideIWXAPI(@ApplicationContext context: Context): IWXAPI {
        val api = WXAPIFactory.createWXAPI(context, WECHAT_APP_ID, true)
        api.registerApp(WECHAT_APP_ID)
        return api
    }
}
