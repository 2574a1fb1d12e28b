/*
 * Drives the membership screens end to end under Robolectric. The tests reach the paywall from
 * settings, try the Google Play, Alipay and WeChat Pay channels (none of which leaves the user a
 * member), feed WeChat Pay results into WXPayEntryActivity, and check the non-member daily limit.
 * The default time zone picks which channels the page shows. beforeStart sets the zone from the
 * test's name, and the @After hook puts the JVM default back.
 */
package com.peltatix.arxivchat.ui

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import com.peltatix.arxivchat.R
import com.peltatix.arxivchat.model.MembershipInfo
import com.peltatix.arxivchat.network.ArxivMemberShipManager
import com.peltatix.arxivchat.network.ArxivUserManager
import com.peltatix.arxivchat.network.DataRepository
import com.peltatix.arxivchat.room.utils.Storage
import com.peltatix.arxivchat.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import java.util.TimeZone
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import stubs.signin.WeChatAppStandIn

/** The pay page and its three channels, which all end unpaid here, the WeChat Pay result, and the quotas. */
@RunWith(RobolectricTestRunner::class)
class MembershipTest : ScreenTestBase() {
    /**
     * Captured when the test instance is created, before beforeStart changes the default, so
     * restoreZone can put it back.
     */
    private val zone = TimeZone.getDefault()

    /**
     * Any test whose name contains "China" runs in Asia/Shanghai. All others run in UTC, so
     * googlePlayFindsNoStoreAndOffersARetry sees the Google Play path.
     */
    override fun beforeStart(test: String) {
        // Inside China the page offers Alipay and WeChat Pay; elsewhere Google Play.
        TimeZone.setDefault(TimeZone.getTimeZone(if ("China" in test) "Asia/Shanghai" else "UTC"))
    }

    /**
     * The zone is JVM-wide, so leaving it changed would alter the channel choice of later tests.
     */
    @After fun restoreZone() = TimeZone.setDefault(zone)

    /** From the settings membership card through the two intro pages to the paywall. */
    private fun openPaywall() {
        // The paywall needs a signed-in user; as a guest the same taps lead to the sign-in page
        // instead.
        signIn("subjects" to listOf("cs.AI"))
        tap("设置")
        tap(string(R.string.free_trial))
        tap(string(R.string.button_continue))
        tap(string(R.string.button_continue))
        waitFor(string(R.string.membership_unlockFeatures))
        // Gives the plan list time to finish loading before the caller scrolls or taps in it.
        settle(4)
    }

    /** Scrolls the paywall's list to the row with the text. */
    private fun scrollPaywall(text: String) {
        // Takes the first node that can scroll to an index and has a vertical axis range, that is,
        // a vertical lazy list. The row is then matched by substring.
        compose.onAllNodes(hasScrollToIndexAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))[0]
            .performScrollToNode(hasText(text, substring = true))
        settle()
    }

    @Test
    fun aGuestGoesToSignInAndAMemberToThePaywall() {
        tap("设置")
        tap(string(R.string.free_trial))
        waitFor(string(R.string.login_with_wechat))
        // Leaves the sign-in page by the system back path, so openPaywall starts from the screen
        // before it.
        compose.activity.onBackPressedDispatcher.onBackPressed()
        settle()
        openPaywall()
        assertTrue(has(string(R.string.feature_translate)))
    }

    @Test
    fun googlePlayFindsNoStoreAndOffersARetry() {
        openPaywall()
        scrollPaywall("No plans available from Google Play")
        // The diagnostic line shows the page found no Play Store in the Robolectric device.
        assertTrue(has("playStore=missing", substring = true))
        tap("Retry")
        // The retry must show the same empty state again rather than a plan.
        waitFor("No plans available from Google Play")
        assertFalse(ArxivMemberShipManager.isVip())
    }

    @Test
    fun alipayInChinaEndsUnpaidWithTheRefusal() {
        openPaywall()
        // Alipay is the channel chosen by default here, so the subscribe button is tapped with no
        // channel selected first.
        tap("Subscribe now ¥108")
        settle(4)
        // The order request is refused, and the page reports it only through a toast.
        assertEquals("无法获取订单信息", ShadowToast.getTextOfLatestToast())
        assertFalse(ArxivMemberShipManager.isVip())
    }

    @Test
    fun weChatPayInChinaEndsUnpaidWithTheRefusal() {
        openPaywall()
        // The WeChat Pay row is below the visible part of the list and must be scrolled into view
        // before it can be selected.
        scrollPaywall(string(R.string.wechat_pay))
        tap(string(R.string.wechat_pay))
        tap("Subscribe now ¥108")
        settle(4)
        assertEquals("无法获取微信订单信息", ShadowToast.getTextOfLatestToast())
        assertFalse(ArxivMemberShipManager.isVip())
    }

    /**
     * Passes a PayResp with the given errCode to WeChatAppStandIn.deliver, addressed to
     * WXPayEntryActivity, then starts that activity to handle it.
     */
    private fun payResult(code: Int) {
        WeChatAppStandIn.deliver(context, PayResp().apply { errCode = code }, "WXPayEntryActivity")
        startAnswered(WXPayEntryActivity::class.java)
    }

    @Test
    fun aWeChatPaySuccessRefreshesTheUserAndACancelSaysSo() {
        signIn("subjects" to listOf("cs.AI"))
        // Changes the nickname on the server only, so the local user keeps "Ada" until something
        // refreshes it from the server.
        runBlocking { DataRepository().updateUserInfo(mapOf("nickname" to "Ada L.")) }
        payResult(BaseResp.ErrCode.ERR_USER_CANCEL)
        assertEquals("支付已取消", ShadowToast.getTextOfLatestToast())
        // A cancel leaves the local user as it was.
        assertEquals("Ada", ArxivUserManager.currentUser.value!!.nickname)
        payResult(BaseResp.ErrCode.ERR_OK)
        // A success reloads the user from the server, which brings the new nickname. Membership
        // stays off because the server never marked the user paid.
        assertEquals("Ada L.", ArxivUserManager.currentUser.value!!.nickname)
        assertFalse(ArxivMemberShipManager.isVip())
    }

    @Test
    fun aMemberSetPaidInTheTestPassesTheDailyQuotaThatStopsANonMember() {
        signIn("subjects" to listOf("cs.AI"))
        settle(3)
        tap("cs.AI")
        // The first expansion of the day is allowed. Collapsing and expanding again counts as a
        // second read, which brings the toast and then the pay page.
        tap(string(R.string.read_more))
        tap(string(R.string.read_less))
        tap(string(R.string.read_more))
        assertTrue(ShadowToast.showedToast("Non-members can read Daily Brief once per day"))
        waitFor(string(R.string.button_continue))
        compose.activity.onBackPressedDispatcher.onBackPressed()
        settle()
        // Paid by the test alone: the stored user becomes a member, as read at the next start.
        Storage.saveCurrentUser(context, ArxivUserManager.currentUser.value!!.copy(membership = MembershipInfo(true, "year", null)))
        // init reads the stored user back, as a new start of the app would, so isVip sees the
        // membership.
        ArxivUserManager.init(context)
        assertTrue(ArxivMemberShipManager.isVip())
        tap(string(R.string.read_more))
        // As a member, the same tap now expands the brief; the collapse button only shows once it
        // is expanded.
        waitFor(string(R.string.read_less))
    }
}
