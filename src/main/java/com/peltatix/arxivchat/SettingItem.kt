/*
 * Each constant ties one settings row to its SettingGroup, a string resource for its title and an
 * optional drawable for its icon. Every one of the seven groups has at least one row, and
 * UserInfo, Appearance and Support have three rows each.
 */
package com.peltatix.arxivchat

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * The rows of the settings page, each in its group. Account and Membership are drawn as the
 * account row and the membership card; the Appearance rows are the theme choices.
 */
enum class SettingItem(
    val group: SettingGroup,
    @StringRes val titleRes: Int,
    @DrawableRes val iconRes: Int?
) {
    /**
     * Account and Membership reuse their groups' title strings and, like AppVersion, pass null as
     * iconRes, so any code drawing a row's icon has to handle its absence.
     */
    Account(SettingGroup.Account, R.string.account, null),
    Membership(SettingGroup.Membership, R.string.membership_info, null),
    PaperReceiveEmail(SettingGroup.UserInfo, R.string.paper_receive_email, R.drawable.ax_setting_email),
    Language(SettingGroup.UserInfo, R.string.language_setting, R.drawable.ax_setting_language),
    DeleteAccount(SettingGroup.UserInfo, R.string.delete_account, R.drawable.ax_delete_account),
    FollowSystem(SettingGroup.Appearance, R.string.follow_system, R.drawable.ax_setting_appearnce_system),
    LightMode(SettingGroup.Appearance, R.string.light_mode, R.drawable.ax_setting_appearnce_day),
    DarkMode(SettingGroup.Appearance, R.string.dark_mode, R.drawable.ax_setting_appearnce_night),
    Feedback(SettingGroup.Support, R.string.feedback, R.drawable.ax_setting_feedback_ic),
    RateUs(SettingGroup.Support, R.string.rate_us, R.drawable.ax_setting_appstore_ic),
    ShareWithFriends(SettingGroup.Support, R.string.share_with_friends, R.drawable.ax_setting_share_ic),
    PrivacyPolicy(SettingGroup.About, R.string.privacy_policy, R.drawable.ax_setting_privacy_ic),
    UserAgreement(SettingGroup.About, R.string.user_agreement, R.drawable.ax_setting_xieyi_ic),
    /**
     * AppVersion is the only row of the Version group.
     */
    AppVersion(SettingGroup.Version, R.string.app_version, null)
}
