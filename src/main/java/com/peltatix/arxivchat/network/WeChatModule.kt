/*
 * Hilt supplies one IWXAPI for the whole app, created and registered with the app id from
 * resources. When WeChatAppStandIn.hosted is true, it returns a WeChatAppStandIn wrapping that api
 * instead.
 */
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
import stubs.signin.WeChatAppStandIn

@Module
@InstallIn(SingletonComponent::class)
object WeChatModule {
    private val WECHAT_APP_ID = R.string.wechat_app_id

    @Provides
    @Singleton // 整个应用只注册一次微信SDK
    fun provideIWXAPI(@ApplicationContext context: Context): IWXAPI {
        val api = WXAPIFactory.createWXAPI(context, context.getString(WECHAT_APP_ID), true)
        // Registration happens before the choice, so both return paths hand out an api that is
        // already registered.
        api.registerApp(context.getString(WECHAT_APP_ID))
        // Under the Robolectric host no WeChat app can be had: its stand-in answers (stubs/signin).
        return if (WeChatAppStandIn.hosted) WeChatAppStandIn(context, api) else api
    }
}
