/*
 * Handles the WeChat SDK's reply to a login request: a granted authorization code is exchanged for
 * a user through DataRepository, and the outcome is reported to ArxivUserManager. Intents from
 * both onCreate and onNewIntent go through wxApi.handleIntent, which calls back into onResp.
 * loadingState drives the full-screen overlay while the lookup runs, and every SendAuth result
 * ends in finish().
 */
package com.peltatix.arxivchat.wxapi

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.lifecycle.lifecycleScope
import com.peltatix.arxivchat.network.ArxivMemberShipManager
import com.peltatix.arxivchat.network.ArxivUserManager
import com.peltatix.arxivchat.network.DataRepository
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

@AndroidEntryPoint(ComponentActivity::class)
class WXEntryActivity : Hilt_WXEntryActivity(), IWXAPIEventHandler {

    @Inject
    lateinit var wxApi: IWXAPI

    @Inject
    lateinit var dataRepository: DataRepository

    /**
     * Shared by onResp and the overlay; true only while the user lookup is running.
     */
    private val loadingState = MutableStateFlow(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come after super.onCreate, because Hilt fills wxApi during that call.
        wxApi.handleIntent(intent, this)
        setContent {
            FullScreenLoadingOverlay(loadingState)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Keeps getIntent in step with the newest launch when this activity instance is reused.
        setIntent(intent)
        wxApi.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {}

    override fun onResp(resp: BaseResp?) {
        // Other response types are ignored and leave the activity open.
        if (resp is SendAuth.Resp) {
            when (resp.errCode) {
                BaseResp.ErrCode.ERR_OK -> {
                    loadingState.value = true
                    lifecycleScope.launch {
                        try {
                            // resp.code is the authorization code; a null response and null data
                            // both take the failure branch.
                            val user = dataRepository.fetchUserInfo(resp.code)?.data
                            if (user != null) {
                                ArxivUserManager.onLoginSuccess(applicationContext, user)
                                // updateMembership is called only when the server returned a
                                // membership.
                                user.membership?.let {
                                    ArxivMemberShipManager.updateMembership(it)
                                }
                            } else {
                                ArxivUserManager.onLoginError("获取用户信息失败")
                            }
                            loadingState.value = false
                        } catch (e: Exception) {
                            ArxivUserManager.onLoginError(e.message ?: "登录失败")
                        } finally {
                            // Runs after success, failure and exceptions alike, so the overlay is
                            // cleared and the activity closes every time.
                            loadingState.value = false
                            finish()
                        }
                    }
                }

                BaseResp.ErrCode.ERR_USER_CANCEL -> {
                    lifecycleScope.launch {
                        loadingState.value = false
                        ArxivUserManager.onLoginError("用户取消登录")
                        finish()
                    }
                }

                else -> {
                    lifecycleScope.launch {
                        loadingState.value = false
                        // Any result other than success or user cancel lands here, with the raw
                        // SDK error code in the message.
                        ArxivUserManager.onLoginError("微信登录失败，错误码：${resp.errCode}")
                        finish()
                    }
                }
            }
        }
    }
}
