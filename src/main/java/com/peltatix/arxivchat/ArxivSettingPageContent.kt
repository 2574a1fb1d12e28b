/*
 * Renders the settings screen as one scrolling lazy list, emitting one keyed item per group from
 * the group-and-items pairs it receives. The user, theme and navigation objects and the four
 * dialog-visibility states are passed on unchanged to each group's item; this function never reads
 * or writes them itself.
 */
package com.peltatix.arxivchat

import android.content.Context
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.peltatix.arxivchat.config.ThemeMode
import com.peltatix.arxivchat.model.ArxivUser
import com.peltatix.arxivchat.viewmodel.ThemeViewModel
import kotlin.Pair

/**
 * List order follows groupedSorted exactly, with no sorting or filtering here, so callers must
 * pass groups already in display order.
 */
@Composable
internal fun ArxivSettingPageContent(
    innerPadding: PaddingValues,
    groupedSorted: List<Pair<SettingGroup, List<SettingItem>>>,
    user: State<ArxivUser?>,
    navController: NavController,
    context: Context,
    colors: ColorScheme,
    currentThemeMode: State<ThemeMode>,
    themeViewModel: ThemeViewModel,
    showLogoutDialog: MutableState<Boolean>,
    showEmailDialog: MutableState<Boolean>,
    showLanguageDialog: MutableState<Boolean>,
    showDeleteAccountDialog: MutableState<Boolean>
) {
    // 设置列表
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(innerPadding),
        contentPadding = PaddingValues(bottom = 92.dp)
    ) {
        // Each group becomes a single item keyed by the group itself, so keys must be unique; a
        // duplicate group in the list makes LazyColumn throw.
        groupedSorted.forEach { (group, itemsInGroup) ->
            item(key = group) {
                // The value ArxivSettingGroupItem returns is invoked with this item's
                // LazyItemScope, so a whole group renders as one lazy item.
                ArxivSettingGroupItem(group = group, userState = user, navController = navController, showLogoutDialog = showLogoutDialog, colors = colors, context = context, themeViewModel = themeViewModel, items = itemsInGroup, themeModeState = currentThemeMode, showEmailDialog = showEmailDialog, showLanguageDialog = showLanguageDialog, showDeleteAccountDialog = showDeleteAccountDialog)(this)
            }
        }
    }
}
