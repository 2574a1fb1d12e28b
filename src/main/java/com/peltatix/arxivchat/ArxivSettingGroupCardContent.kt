/*
 * Renders the rows of one settings group with dividers between them, or only the theme picker for
 * the Appearance group. For each row, a match on the item picks its subtitle and its tap action. A
 * tap either sets one of the three dialog flags that the caller owns and watches, or starts an
 * activity through startSettingIntent or openLocalPage.
 */
package com.peltatix.arxivchat

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.peltatix.arxivchat.config.ThemeMode
import com.peltatix.arxivchat.dialog.LocalWebViewActivity
import com.peltatix.arxivchat.room.utils.Storage
import com.peltatix.arxivchat.ui.theme.dividerColor
import com.peltatix.arxivchat.viewmodel.ThemeViewModel

/**
 * The rows of one settings group inside its card. Appearance is the theme choice; the other rows
 * raise the page's dialog flags or start the platform's pages.
 */
@Composable
fun ArxivSettingGroupCardContent(
    group: SettingGroup,
    themeViewModel: ThemeViewModel,
    items: List<SettingItem>,
    themeModeState: State<ThemeMode>,
    context: Context,
    navController: NavController,
    colors: ColorScheme,
    showEmailDialog: MutableState<Boolean>,
    showLanguageDialog: MutableState<Boolean>,
    showDeleteAccountDialog: MutableState<Boolean>
) {
    // Appearance ignores items, and the return skips both the mail read and the row loop.
    if (group == SettingGroup.Appearance) {
        AppearanceSection(themeModeState.value, themeViewModel::setThemeMode)
        return
    }
    // Read again each time the mail dialog opens or closes, so a saved address shows at once.
    val email = remember(showEmailDialog.value) { Storage.getEmail(context) }
    // The divider goes before every row except the first, so n rows get n - 1 dividers; for
    // example, 4 rows get 3.
    items.forEachIndexed { index, item ->
        if (index > 0) {
            HorizontalDivider(
                modifier = Modifier.padding(horizontal = 16.dp),
                thickness = 0.5.dp,
                color = colors.dividerColor
            )
        }
        SettingRow(
            title = context.getString(item.titleRes),
            subtitle = when (item) {
                SettingItem.PaperReceiveEmail -> email
                // The version is read from the package manager each time this row recomposes. Only
                // the mail and version rows get a subtitle; every other item passes null.
                SettingItem.AppVersion -> context.packageManager.getPackageInfo(context.packageName, 0).versionName
                else -> null
            },
            icon = item.iconRes,
            onClick = when (item) {
                // The double braces make each branch's value a lambda. A single brace would run
                // the block during composition and yield Unit. Items with no branch get a null
                // onClick.
                SettingItem.PaperReceiveEmail -> { { showEmailDialog.value = true } }
                SettingItem.Language -> { { showLanguageDialog.value = true } }
                SettingItem.DeleteAccount -> { { showDeleteAccountDialog.value = true } }
                // ACTION_SENDTO with a bare mailto: URI limits the targets to mail apps. The
                // subject is the app name and the feedback label joined by one space.
                SettingItem.Feedback -> { {
                    startSettingIntent(context, Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                        .putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " " + context.getString(R.string.feedback)))
                } }
                SettingItem.RateUs -> { {
                    startSettingIntent(context, Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${context.packageName}")))
                } }
                SettingItem.ShareWithFriends -> { {
                    val share = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(
                        Intent.EXTRA_TEXT,
                        context.getString(R.string.app_name) + " https://play.google.com/store/apps/details?id=${context.packageName}"
                    )
                    // createChooser makes the system show the share sheet on every tap instead of
                    // reusing a remembered default app.
                    startSettingIntent(context, Intent.createChooser(share, context.getString(R.string.share_with_friends)))
                } }
                SettingItem.PrivacyPolicy -> { { openLocalPage(context, "privacy_policy.html") } }
                SettingItem.UserAgreement -> { { openLocalPage(context, "user_agreement.html") } }
                else -> null
            }
        )
    }
}

/**
 * Starts the in-app page viewer with the file name in the "file" extra. Unlike startSettingIntent,
 * this call is not wrapped in runCatching.
 */
private fun openLocalPage(context: Context, file: String) {
    context.startActivity(Intent(context, LocalWebViewActivity::class.java).putExtra("file", file))
}

/** A device without an app for the intent (no mail app, no store) leaves the tap without effect. */
private fun startSettingIntent(context: Context, intent: Intent) {
    // Any exception from startActivity, such as ActivityNotFoundException, is caught here, and the
    // result is discarded.
    runCatching { context.startActivity(intent) }
}
