// Stand-in for the WeChat app, which can't be had here. It is the IWXAPI that WeChatModule provides
// when the host is Robolectric (Build.FINGERPRINT "robolectric"), the one runtime choice: on a
// device the real SDK object is provided and hands requests over to the real WeChat app. Everything
// goes to the real WeChat SDK except the hand-over (sendReq, isWXAppInstalled). There it answers as
// the WeChat app does after the user agrees: a SendAuth request gets a SendAuth.Resp with a sign-in
// code ("<account>-<n>"; the backend stand-in turns a code into a WeChat profile and refuses codes
// that start with "bad"), a PayReq gets a PayResp of a failed payment (payments stay unpaid). The
// answer goes to the app's wxapi.WXEntryActivity or WXPayEntryActivity through the SDK's own
// message channel (MMessageActV2), where the SDK's handleIntent reads it as it reads WeChat's.
package stubs.signin

import android.content.Context
import android.os.Build
import android.os.Bundle
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.SendReqCallback

class WeChatAppStandIn(private val context: Context, private val sdk: IWXAPI) : IWXAPI by sdk {

    override fun isWXAppInstalled() = true

    override fun sendReq(req: BaseReq?) = answer(req)

    override fun sendReq(req: BaseReq?, callback: SendReqCallback?) = answer(req)

    private fun answer(req: BaseReq?): Boolean {
        val (resp, entry) = when (req) {
            is SendAuth.Req -> SendAuth.Resp().apply {
                code = "$account-${++codes}"
                state = req.state
            } to "WXEntryActivity"
            is PayReq -> PayResp().apply {
                prepayId = req.prepayId
                extData = req.extData
                errCode = BaseResp.ErrCode.ERR_COMM
            } to "WXPayEntryActivity"
            else -> return false
        }
        resp.transaction = req.transaction
        return deliver(context, resp, entry)
    }

    companion object {
        val hosted: Boolean get() = Build.FINGERPRINT == "robolectric"

        /** The WeChat account that agrees to sign in. */
        var account = "tester"
        private var codes = 0

        /** Hands resp to the app's wxapi.<entry> activity as the WeChat app does. */
        fun deliver(context: Context, resp: BaseResp, entry: String): Boolean {
            val bundle = Bundle()
            resp.toBundle(bundle)
            bundle.putString("wx_token_key", "com.tencent.mm.openapi.token")
            return MMessageActV2.send(context, MMessageActV2.Args().apply {
                targetPkgName = context.packageName
                targetClassName = "${context.packageName}.wxapi.$entry"
                content = "weixin://sendresp"
                this.bundle = bundle
            })
        }
    }
}
