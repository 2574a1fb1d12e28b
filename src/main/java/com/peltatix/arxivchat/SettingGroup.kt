package com.peltatix.arxivchat

import androidx.annotation.StringRes
import com.peltatix.arxivchat.utils.AppContextProvider

/**
 * The groups of the settings page, in the order the page shows them.
 */
enum class SettingGroup(@StringRes val titleRes: Int?) {
    Account(R.string.account),
    Membership(R.string.membership_info),
    UserInfo(R.string.group_user_info),
    Appearance(R.string.group_appearance),
    Support(R.string.group_support),
    About(R.string.group_about),
    Version(R.string.group_version);

    /** The title as text, in the app's current language. */
    val title: String
        get() = titleRes?.let { AppContextProvider.context.getString(it) } ?: name
}
