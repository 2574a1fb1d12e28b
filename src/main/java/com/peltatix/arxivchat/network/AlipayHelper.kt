package com.peltatix.arxivchat.network

import android.app.Activity
import com.alipay.sdk.app.PayTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object AlipayHelper {

    /**
     * Opens the Alipay SDK's payment for the server-signed order string. The SDK blocks, so it runs
     * off the main thread; callback gets (true, null) for resultStatus "9000", else (false, memo).
     */
    fun pay(activity: Activity, orderInfo: String, callback: (ok: Boolean, err: String?) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            val result = try {
                PayTask(activity).payV2(orderInfo, true)
            } catch (e: Exception) {
                mapOf("memo" to (e.message ?: "支付异常"))
            }
            withContext(Dispatchers.Main) {
                if (result["resultStatus"] == "9000") callback(true, null)
                else callback(false, result["memo"]?.ifEmpty { null } ?: "支付失败")
            }
        }
    }
}
