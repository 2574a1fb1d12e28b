/*
 * Covers sign-in, log-out and account deletion from Settings. The sign-in tests tap the page
 * buttons and rely on the stubs.signin classes to answer. Robolectric only records started
 * activities, so startAnswered plays the system's part and launches the answering activity from
 * the recorded intents. Results are checked in ArxivUserManager.currentUser, in the user Storage
 * saved, and on screen. Log-out and deletion start from a user signed in through the server with
 * signIn.
 */
package com.peltatix.arxivchat.ui

import android.app.Activity
import android.content.Context
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import com.peltatix.arxivchat.R
import com.peltatix.arxivchat.network.ArxivUserManager
import com.peltatix.arxivchat.room.utils.Storage
import com.peltatix.arxivchat.utils.AppEvent
import com.peltatix.arxivchat.utils.EventBus
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowServiceManager
import org.robolectric.shadows.ShadowToast
import stubs.signin.GoogleSignInStandIn
import stubs.signin.WeChatAppStandIn

/** The system's part: starts the activity that the WeChat app (or its stand-in) sent its answer to. */
fun <T : Activity> ScreenTestBase.startAnswered(type: Class<T>) {
    // Drains the recorded start requests in order, dropping each one until one targets the given
    // class. generateSequence ends at the first null, so if none matches, first throws and the
    // test fails.
    val intent = generateSequence { shadowOf(context).nextStartedActivity }.first { it.component?.className == type.name }
    Robolectric.buildActivity(type, intent).setup()
    // Six settle rounds let the answer reach the server and the login state update before the
    // caller checks it.
    settle(6)
}

/** Sign-in with WeChat or Google through their stand-ins, log out and delete account, from Settings. */
@RunWith(RobolectricTestRunner::class)
class SignInTest : ScreenTestBase() {

    /** A device without the platform's credential service: androidx.credentials takes the manifest's provider. */
    override fun beforeStart(test: String) = ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)

    private fun openSettings() {
        tap("设置")
        settle()
    }

    private fun openSignIn() {
        openSettings()
        tap(string(R.string.click_to_login))
        waitFor(string(R.string.login_with_wechat))
    }

    /** Taps the last clickable node with the text: a dialog's confirm button comes after its dismiss button. */
    private fun confirm(text: String) {
        // With no match, the index becomes -1 and throws, so a missing dialog fails here.
        val nodes = compose.onAllNodes(hasText(text) and hasClickAction())
        nodes[nodes.fetchSemanticsNodes().size - 1].performClick()
        settle(3)
    }

    @Test
    fun weChatSignInEndsSignedInWithTheServersUser() {
        openSignIn()
        tap(string(R.string.login_with_wechat))
        // The tap only records an outgoing request. Starting WXEntryActivity from that intent
        // delivers the answer back to the app.
        startAnswered(com.peltatix.arxivchat.wxapi.WXEntryActivity::class.java)
        val user = ArxivUserManager.currentUser.value!!
        // Only the nickname's prefix is checked.
        assertTrue(user.nickname!!.startsWith("WeChat user tester-"))
        assertEquals(user.uid, Storage.getCurrentUser(context)!!.uid)
        waitFor(user.nickname!!)
        assertFalse(has(string(R.string.login_with_wechat)))
    }

    @Test
    fun googleSignInEndsSignedInWithTheServersUser() {
        openSignIn()
        tap(string(R.string.login_with_google))
        // No startAnswered is needed here: the tap alone completes the flow, so waiting for the
        // returned name is enough.
        waitFor(GoogleSignInStandIn.name)
        val user = ArxivUserManager.currentUser.value!!
        assertEquals(GoogleSignInStandIn.name, user.nickname)
        assertEquals(user.uid, Storage.getCurrentUser(context)!!.uid)
        assertFalse(has(string(R.string.login_with_google)))
    }

    @Test
    fun aRefusedWeChatCodeKeepsTheDialogAndSaysSo() {
        // The account is object-level state seen by every test in the JVM, so finally puts it back
        // even if a step throws.
        WeChatAppStandIn.account = "bad"
        try {
            openSignIn()
            tap(string(R.string.login_with_wechat))
            startAnswered(com.peltatix.arxivchat.wxapi.WXEntryActivity::class.java)
        } finally {
            WeChatAppStandIn.account = "tester"
        }
        assertNull(ArxivUserManager.currentUser.value)
        // The failure is reported by a toast, and the sign-in page stays open with its button.
        assertEquals("获取用户信息失败", ShadowToast.getTextOfLatestToast())
        assertTrue(has(string(R.string.login_with_wechat)))
    }

    @OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
    @Test
    fun logOutReturnsToTheGuestRow() {
        signIn("subjects" to listOf("cs.AI"))
        openSettings()
        // Tapping the signed-in nickname's row opens the log-out confirmation.
        tap("Ada")
        waitFor(string(R.string.logout_confirm_message))
        // Subscribes before the confirm tap. UNDISPATCHED runs the coroutine up to its first
        // suspension at once, so the event is caught even if EventBus does not replay past events.
        // The 10 s timeout stops await from hanging.
        val logout = GlobalScope.async(start = CoroutineStart.UNDISPATCHED) { withTimeout(10_000) { EventBus.events.first { it == AppEvent.Logout } } }
        confirm(string(R.string.logout_confirm_title))
        waitFor(string(R.string.click_to_login))
        runBlocking { logout.await() }
        assertNull(Storage.getCurrentUser(context))
    }

    @Test
    fun deleteAccountSignsOut() {
        signIn("subjects" to listOf("cs.AI"))
        openSettings()
        scrollTo(string(R.string.delete_account))
        tap(string(R.string.delete_account))
        waitFor(string(R.string.delete_account_confirm))
        // The dialog's button has the same text as the row, so confirm picks the last match, which
        // is the dialog's.
        confirm(string(R.string.delete_account))
        waitFor(string(R.string.click_to_login))
        assertNull(ArxivUserManager.currentUser.value)
        assertFalse(has(string(R.string.delete_account)))
    }
}
