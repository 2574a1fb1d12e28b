/*
 * Receives WeChat payment results for the app: onCreate passes the launching intent to the WeChat
 * API, which calls back onResp on this activity. A successful payment starts a user-profile
 * refresh on an injected application-wide scope, updating login and membership state. Failed and
 * cancelled payments show a toast instead. After any pay response the app's launch intent is
 * started and the activity finishes; other responses just finish it.
 */
package com.peltatix.arxivchat.wxapi

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.activity.ComponentActivity
import com.peltatix.arxivchat.R
import com.peltatix.arxivchat.network.ArxivMemberShipManager
import com.peltatix.arxivchat.network.ArxivUserManager
import com.peltatix.arxivchat.network.DataRepository
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@AndroidEntryPoint(ComponentActivity::class)
class WXPayEntryActivity : Hilt_WXPayEntryActivity(), IWXAPIEventHandler {

    // 应用级协程作用域，页面关闭后仍可继续执行
    @Inject
    lateinit var applicationScope: CoroutineScope

    @Inject
    lateinit var dataRepository: DataRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 注册微信事件处理
        val api: IWXAPI = WXAPIFactory.createWXAPI(this, getString(R.string.wechat_app_id))
        // handleIntent reads the intent and dispatches to onReq or onResp here; without this call
        // neither callback runs.
        api.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {
    }

    override fun onResp(resp: BaseResp?) {
        if (resp?.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // The cast depends on the type check above, since pay commands arrive as PayResp.
            val payResp = resp as PayResp
            // 根据errCode判断支付结果
            Log.d("WXPayEntryActivity", "微信支付回调 errCode=${payResp.errCode}, errStr=${payResp.errStr}")
            when (payResp.errCode) {
                // errCode 0 means success; the refresh runs on applicationScope because this
                // activity finishes below without waiting for it.
                0 -> {
                    // 获取用户信息
                    applicationScope.launch {
                        try {
                            val userInfo = dataRepository.getUserInfo().data
                            // A null data field is reported as a login error rather than thrown.
                            if (userInfo == null) {
                                ArxivUserManager.onLoginError("获取用户信息失败")
                            } else {
                                ArxivUserManager.onLoginSuccess(applicationContext, userInfo)
                                // updateMembership is called only when the returned profile
                                // carries a membership.
                                userInfo.membership?.let {
                                    ArxivMemberShipManager.updateMembership(it)
                                }
                            }
                        } catch (e: Exception) {
                            // Falls back to a fixed message when the exception carries none.
                            val msg = e.message ?: "登录失败"
                            ArxivUserManager.onLoginError(msg)
                        } finally {
                            // Runs after the coroutine ends, whether the fetch succeeded or
                            // failed.
                            finish()
                        }
                    }
                }
                -1 -> Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show()
                -2 -> Toast.makeText(this, "支付已取消", Toast.LENGTH_SHORT).show()
                else -> Log.w("WXPayEntryActivity", "未知错误码：${payResp.errCode}")
            }
            // 返回原应用
            val intent = packageManager.getLaunchIntentForPackage(packageName)
            // If the launch activity already exists in the task, activities above it are cleared
            // and it receives this intent instead of a new instance.
            intent?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            startActivity(intent)
            finish()
        } else {
            // Responses other than payment close the activity with no further action.
            finish()
        }
    }
}
