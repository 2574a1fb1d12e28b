/*
 * Exercises the Settings tab through ScreenTestBase. Each test opens the tab, drives one row and
 * checks the outcome on the screen, in Storage, or in the intents the app hands to the system, as
 * recorded by Robolectric's shadow context. Row labels are looked up through string(), so they
 * follow the current language, except where a test checks a particular language. The default
 * Locale captured when the test object is built is put back after each test, so a language change
 * made by one test does not reach the next.
 */
package com.peltatix.arxivchat.ui

import android.content.Intent
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.semantics.SemanticsActions
import com.peltatix.arxivchat.R
import com.peltatix.arxivchat.config.ThemeMode
import com.peltatix.arxivchat.dialog.LocalWebViewActivity
import com.peltatix.arxivchat.room.utils.Storage
import com.peltatix.arxivchat.viewmodel.ThemeViewModel
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Issue 15: the Settings tab's theme, language, mail address, membership card, support and about rows (J36–J40). */
@RunWith(RobolectricTestRunner::class)
class SettingsTest : ScreenTestBase() {
    private val locale = Locale.getDefault()

    override fun beforeStart(test: String) {
        // Matches on the method name JUnit passes in. Renaming storedLanguageIsAppliedAtStart
        // would drop the stored language and fail its assertion.
        if (test.startsWith("storedLanguage")) Storage.saveLanguage(context, "zh")
    }

    @After fun restoreLocale() = Locale.setDefault(locale)

    private fun openSettings() {
        // Six settle rounds first, to get past the start screens before the tab label is looked
        // for.
        settle(6)
        tap("设置")
        // Waiting for the mail row's label shows that the Settings page itself has drawn, not only
        // the tab.
        waitFor(string(R.string.paper_receive_email))
    }

    /** The next activity the app started, unwrapped from a chooser. */
    private fun started(): Intent = shadowOf(context).nextStartedActivity!!.let {
        // A chooser is unwrapped through EXTRA_INTENT. nextStartedActivity consumes the entry, so
        // each call returns the next start, and the !! fails if the app started nothing.
        if (it.action == Intent.ACTION_CHOOSER) it.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!! else it
    }

    /** The mean brightness of the screen, 0 (black) to 1 (white). */
    private fun brightness(): Float {
        // Captures only the first root, so a dialog window, which has its own root, is not
        // included.
        val pixels = compose.onAllNodes(isRoot())[0].captureToImage().toPixelMap()
        var sum = 0f
        // Samples every eighth pixel along each axis and averages the three channels, each from 0
        // to 1.
        for (x in 0 until pixels.width step 8) for (y in 0 until pixels.height step 8) pixels[x, y].let { sum += (it.red + it.green + it.blue) / 3 }
        // The divisor is the sample count, rounded up per axis to match the loop. For example, a
        // 100 × 50 image gives 13 × 7 = 91 samples.
        return sum / (((pixels.width + 7) / 8) * ((pixels.height + 7) / 8))
    }

    /**
     * Native graphics mode is needed for captureToImage to render real pixels under Robolectric.
     */
    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun darkModeSwitchesTheThemeAndIsKept() {
        openSettings()
        assertTrue(brightness() > 0.7f)
        scrollTo(string(R.string.dark_mode))
        // Takes the first toggleable node on the page as the dark-mode switch.
        compose.onNode(isToggleable()).performSemanticsAction(SemanticsActions.OnClick)
        settle()
        tap(string(R.string.dark_mode))
        assertTrue(brightness() < 0.3f)
        // recreate() destroys and rebuilds MainActivity, and the screen must still be dark
        // afterwards.
        compose.activityRule.scenario.recreate()
        settle(3)
        assertTrue(brightness() < 0.3f)
        // A new start reads the stored mode.
        assertEquals(ThemeMode.Dark, ThemeViewModel(context).themeMode.value)
    }

    @Test
    fun choosingALanguageChangesThePageStrings() {
        openSettings()
        // Literal English labels are used while the app is still in English, then literal Chinese
        // ones after switching. string() would follow whichever locale the resources currently
        // resolve.
        scrollTo("Language")
        tap("Language")
        tap("简体中文")
        settle(3)
        // The mail row's label in Chinese proves the page strings reloaded, not only the stored
        // value.
        waitFor("接收论文的邮箱")
        assertEquals("zh", Storage.getSavedLanguage(context))
        scrollTo("语言")
        tap("语言")
        tap("English")
        settle(3)
        waitFor("Email to receive the paper")
        assertEquals("en", Storage.getSavedLanguage(context))
    }

    @Test
    fun storedLanguageIsAppliedAtStart() {
        openSettings()
        assertTrue(has("接收论文的邮箱"))
    }

    @Test
    fun mailAddressIsValidatedStoredAndShown() {
        openSettings()
        tap(string(R.string.paper_receive_email))
        // performTextReplacement replaces the field's whole content, so the second entry does not
        // append to the rejected one.
        compose.onNode(hasSetTextAction()).performTextReplacement("ada at example")
        tap(string(R.string.confirm))
        assertTrue(has(string(R.string.dialog_email_invalid)))
        // An address that fails validation is not stored at all.
        assertEquals(null, Storage.getEmail(context))
        compose.onNode(hasSetTextAction()).performTextReplacement("ada@example.org")
        tap(string(R.string.confirm))
        assertFalse(has(string(R.string.dialog_email_send)))
        assertEquals("ada@example.org", Storage.getEmail(context))
        // The stored address also appears on the page.
        assertTrue(has("ada@example.org"))
    }

    @Test
    fun membershipCardSendsAGuestToLoginAndAUserToPay() {
        openSettings()
        // As a guest, the membership card leads to the sign-in page. After backing out and signing
        // in through the server, the same card leads to the page with the continue button.
        tap(string(R.string.free_trial))
        waitFor(string(R.string.login_with_google))
        compose.activity.onBackPressedDispatcher.onBackPressed()
        settle()
        signIn("subjects" to listOf("cs.AI"))
        tap("设置")
        tap(string(R.string.free_trial))
        waitFor(string(R.string.button_continue))
    }

    @Test
    fun supportAndAboutRowsStartTheirIntentsAndPages() {
        openSettings()
        scrollTo(string(R.string.feedback))
        tap(string(R.string.feedback))
        // The feedback row starts a mail composer with a bare mailto: address. Rate opens the
        // store link for this package, and share sends text that contains the package name.
        started().let { assertEquals(Intent.ACTION_SENDTO, it.action); assertEquals("mailto:", it.dataString) }
        tap(string(R.string.rate_us))
        assertEquals("market://details?id=${context.packageName}", started().dataString)
        tap(string(R.string.share_with_friends))
        started().let { assertEquals(Intent.ACTION_SEND, it.action); assertTrue(it.getStringExtra(Intent.EXTRA_TEXT)!!.contains(context.packageName)) }
        // Each legal row starts LocalWebViewActivity, which Robolectric only records. The test
        // therefore builds the activity from the captured intent and checks that its WebView
        // loaded the bundled asset page.
        for ((row, file) in listOf(R.string.privacy_policy to "privacy_policy.html", R.string.user_agreement to "user_agreement.html")) {
            scrollTo(string(row))
            tap(string(row))
            val intent = started()
            assertEquals(LocalWebViewActivity::class.java.name, intent.component!!.className)
            val page = Robolectric.buildActivity(LocalWebViewActivity::class.java, intent).setup().get()
            // Takes the WebView as the first child of the content view.
            val web = page.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView
            assertEquals("file:///android_asset/$file", shadowOf(web).lastLoadedUrl)
        }
        scrollTo(string(R.string.app_version))
        // The version shown must equal the installed package's versionName, which the !! requires
        // to be set.
        assertTrue(has(context.packageManager.getPackageInfo(context.packageName, 0).versionName!!))
    }
}
