/*
 * Robolectric tests for the user session, membership state and the daily limits for non-members.
 * The first test logs in, restarts ArxivUserManager from storage, refreshes the user from the
 * backend, switches membership, and waits for the Logout event on EventBus while logging out. The
 * second moves the default TimeZone from UTC-12 to UTC+14 to cross a calendar day, and checks that
 * AXNonMemberUsageLimiter allows one link per kind per day and starts afresh on the new date.
 */
package com.peltatix.arxivchat.network

import android.app.Application
import com.peltatix.arxivchat.BackendRule
import com.peltatix.arxivchat.FakeAndroidKeyStore
import com.peltatix.arxivchat.model.MembershipInfo
import com.peltatix.arxivchat.room.utils.Storage
import com.peltatix.arxivchat.utils.AppEvent
import com.peltatix.arxivchat.utils.EventBus
import java.util.TimeZone
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UserAndQuotaTest {
    @get:Rule
    val backend = BackendRule()

    @Test
    fun storedUserIsReadRefreshedAndLoggedOutWhileMembershipStaysUnpaid() = runBlocking {
        val repository = DataRepository()
        val user = repository.updateUserInfo(mapOf("google_user_id" to "g-7", "nickname" to "Ada")).data!!
        ArxivUserManager.onLoginSuccess(backend.context, user)
        // A second init reloads the stored user, as a restarted app would.
        ArxivUserManager.init(backend.context) // as at the next start
        assertEquals(user.uid, ArxivUserManager.currentUser.value!!.uid)

        // The nickname is changed on the server only, so the local user changes only through
        // fetchUserInfo.
        repository.updateUserInfo(mapOf("nickname" to "Ada L."))
        var refreshed = false
        ArxivUserManager.fetchUserInfo { ok, _ -> refreshed = ok }
        // This assertion relies on the callback having run before fetchUserInfo returned.
        assertTrue(refreshed)
        val current = ArxivUserManager.currentUser.value!!
        assertEquals("Ada L.", current.nickname)
        ArxivMemberShipManager.updateMembership(current.membership)
        assertFalse(ArxivMemberShipManager.isVip())
        // A paid membership turns isVipState to true right away.
        ArxivMemberShipManager.updateMembership(MembershipInfo(true, "year", null))
        assertTrue(ArxivMemberShipManager.isVipState().value)

        // UNDISPATCHED starts collecting before logout emits. Started only at await, the collector
        // could miss the event. withTimeout fails the test instead of hanging.
        val logout = async(start = CoroutineStart.UNDISPATCHED) {
            withTimeout(5_000) { EventBus.events.first { it == AppEvent.Logout } }
        }
        ArxivUserManager.logout(backend.context)
        ArxivMemberShipManager.updateMembership(null)
        logout.await()
        assertNull(ArxivUserManager.currentUser.value)
        // Logout clears the stored user as well as the in-memory one.
        assertNull(Storage.getCurrentUser(backend.context))
        assertFalse(ArxivMemberShipManager.isVip())
    }

    @Test
    fun nonMemberQuotasAllowOneLinkPerKindAndDayAndResetTheNextDay() {
        // Installed before the limiter's init, which runs without the platform keystore here.
        FakeAndroidKeyStore.install()
        // Saved and restored in finally, so later tests keep the JVM's zone.
        val zone = TimeZone.getDefault()
        try {
            // The earliest date on earth first, then a zone where it is already the next day.
            TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"))
            AXNonMemberUsageLimiter.init(backend.context)
            val limiter = AXNonMemberUsageLimiter
            // Repeating the same link is allowed. A second link of the same kind on the same day
            // is refused.
            assertTrue(limiter.canUseSummary("/abs/a"))
            assertTrue(limiter.canUseSummary("/abs/a"))
            assertFalse(limiter.canUseSummary("/abs/b"))
            assertTrue(limiter.canUseTranslation("/abs/b"))
            // Of two different AI guide links, at most one passes. The second call may be skipped
            // when the first already fails.
            assertFalse(limiter.canUseAIGuide("/abs/c") && limiter.canUseAIGuide("/abs/d"))
            assertTrue(limiter.canUseDailyReport())
            assertFalse(limiter.canUseDailyReport())
            assertTrue(limiter.canUsePDFTranslation("p1", isVip = false))
            // The PDF translation limit binds non-members only, so the same p2 passes with isVip =
            // true.
            assertFalse(limiter.canUsePDFTranslation("p2", isVip = false))
            assertTrue(limiter.canUsePDFTranslation("p2", isVip = true))

            // Etc/GMT-14 is UTC+14, 26 hours ahead of Etc/GMT+12, so the local date is the next
            // day and every counter above starts fresh.
            TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT-14"))
            assertTrue(limiter.canUseSummary("/abs/b"))
            assertTrue(limiter.canUseDailyReport())
            assertTrue(limiter.canUsePDFTranslation("p3", isVip = false))
        } finally {
            TimeZone.setDefault(zone)
        }
    }
}
