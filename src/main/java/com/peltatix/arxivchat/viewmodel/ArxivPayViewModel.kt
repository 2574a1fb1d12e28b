/*
 * Places payment orders with the backend through the repository, then hands the returned order
 * either to the Alipay helper or to the WeChat SDK, and reports back through a callback of (ok,
 * error). Both order flows build a merchant order number from the current milliseconds followed by
 * a random four-digit number; for example 1700000000000 and 4821 give "17000000000004821".
 * Exceptions thrown while placing an order are caught and turned into a false callback.
 * fetchUserInfo separately loads the current user and passes it to the user and membership
 * managers.
 */
package com.peltatix.arxivchat.viewmodel

import android.app.Activity
import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.peltatix.arxivchat.model.ArxivUser
import com.peltatix.arxivchat.network.AlipayHelper
import com.peltatix.arxivchat.network.ArxivMemberShipManager
import com.peltatix.arxivchat.network.ArxivUserManager
import com.peltatix.arxivchat.network.DataRepository
import com.peltatix.arxivchat.room.database.PaperDataBase
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

@HiltViewModel
class ArxivPayViewModel @Inject constructor(
    private val wxApi: IWXAPI,
    private val db: PaperDataBase,
    private val repository: DataRepository
) : ViewModel() {

    /**
     * 创建支付宝订单并在回调中拉起支付。
     * @param activity 需要 Activity 上下文来拉起支付宝 SDK
     * @param subject 商品描述（给后端下单用）
     * @param subject_type 订单类型（给后端下单用）
     * @param callback 支付结果回调 (ok, errorMessage)
     */
    fun createAlipayOrder(
        activity: Activity,
        subject: String,
        subject_type: String,
        callback: (ok: Boolean, error: String?) -> Unit
    ) {
        // Runs in viewModelScope, so by default the callback is invoked on the main dispatcher,
        // and the work is cancelled if the ViewModel is cleared.
        viewModelScope.launch {
            try {
                // 生成订单号：时间戳 + 随机数
                val outTradeNo = "" + System.currentTimeMillis() + (1000..9999).random()

                // 调用仓库，传入 out_trade_no, subject, subject_type
                val orderInfo = repository.createAlipayOrder(outTradeNo, subject, subject_type)
                // A null order string means the backend returned no order, so the caller gets a
                // fixed error message and Alipay is never launched.
                if (orderInfo != null) {
                    // 交给 AlipayHelper 去拉起支付宝，结果回到 viewModelScope 中再回调
                    AlipayHelper.pay(activity, orderInfo) { finalOk: Boolean, finalErr: String? ->
                        viewModelScope.launch {
                            // The Alipay result is relaunched into viewModelScope, so the caller's
                            // callback runs in this scope whichever thread AlipayHelper reports
                            // on.
                            if (finalOk) {
                                callback(true, null)
                            } else {
                                callback(false, finalErr)
                            }
                        }
                    }
                } else {
                    callback(false, "无法获取订单信息")
                }

            }  catch (e: Exception) {
                e.printStackTrace()
                // Exceptions from the repository call end up here, and a null message falls back
                // to a generic payment error text.
                callback(false, e.message ?: "支付异常")
            }
        }
    }


    /**
     * 创建微信订单并拉起微信支付。
     * @param context context
     * @param totalFee 支付金额
     * @param description 商品描述（给后端下单用）
     * @param subjectType 订单类型（给后端下单用）
     * @param callback 支付结果回调 (ok, errorMessage)，这里的 ok 只表示拉起的结果
     */
    fun createWeChatOrder(
        context: Context,
        totalFee: Int,
        description: String,
        subjectType: String,
        callback: (ok: Boolean, error: String?) -> Unit
    ){
        viewModelScope.launch {
            try {
                // 生成商户订单号：时间戳 + 随机数
                val outTradeNo = "" + System.currentTimeMillis() + (1000..9999).random()
                val orderInfo = repository.createWeChatOrder(outTradeNo, totalFee, description, subjectType)
                // A null string and an empty string both count as no order.
                if (!orderInfo.isNullOrEmpty()) {
                    try {
                        // <-- 注意：这里要确保是 org.json.JSONObject
                        val jsonObj = JSONObject(orderInfo)
                        // Fields are read from the backend JSON using lowercase keys. A missing
                        // required key makes getString throw JSONException, which is handled by
                        // the inner catch below.
                        val req = PayReq().apply {
                            appId = jsonObj.getString("appid")
                            partnerId = jsonObj.getString("partnerid")
                            prepayId = jsonObj.getString("prepayid")
                            // "package" is the only optional field, and it defaults to
                            // "Sign=WXPay" when absent.
                            packageValue = jsonObj.optString("package", "Sign=WXPay")
                            nonceStr = jsonObj.getString("noncestr")
                            timeStamp = jsonObj.getString("timestamp")
                            sign = jsonObj.getString("sign")
                        }
                        wxApi.sendReq(req)
                        // Success is reported as soon as the request has been passed to sendReq,
                        // so it does not reflect the outcome of the payment.
                        callback(true, null)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        callback(false, "解析支付订单失败")
                    }
                } else {
                    callback(false, "无法获取微信订单信息")
                }

            } catch (e: Exception) {
                e.printStackTrace()
                callback(false, e.message ?: "微信支付异常")
            }
        }
    }

    fun fetchUserInfo(context: Context) {
        viewModelScope.launch {
            val resp = repository.getUserInfo()
            // If the response carries no data, the coroutine stops quietly and the stored login
            // and membership state stay unchanged.
            val user: ArxivUser = resp.data ?: return@launch
            ArxivUserManager.onLoginSuccess(context, user)
            // Membership is updated only when the user has one, so a null membership leaves the
            // previous value in place.
            user.membership?.let { ArxivMemberShipManager.updateMembership(it) }
        }
    }
}
