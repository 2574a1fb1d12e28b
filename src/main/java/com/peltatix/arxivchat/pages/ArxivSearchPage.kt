/*
 * Builds the search landing screen: a top bar whose search box is a disabled, read-only field that
 * only opens the "searchResult" route when tapped, then a scrolling column of search-history chips
 * and popular-tag chips. History is held in Compose state seeded from Storage and re-read from
 * Storage after every write, so the chips show what was persisted rather than a separate in-memory
 * list. Tapping any chip records it in history before passing it to onTagClick. Popular tags come
 * from SettingsManager's settings and fall back to an empty list.
 */
package com.peltatix.arxivchat.pages

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import com.peltatix.arxivchat.R
import com.peltatix.arxivchat.network.SettingsManager
import com.peltatix.arxivchat.room.utils.Storage
import com.peltatix.arxivchat.ui.theme.getSearchBarBackground
import com.peltatix.arxivchat.ui.theme.getSearchBarText
import com.peltatix.arxivchat.utils.FontManager

@Composable
fun ArxivSearchPage(
    navController: NavController,
    onTagClick: (String) -> Unit
) {
    val historyTitle = stringResource(R.string.history_title)
    val clearHistoryButtonTitle = stringResource(R.string.clear_history_button_title)
    val popularTagsTitle = stringResource(R.string.popular_tags_title)
    val context = LocalContext.current
    // remember keeps the first Storage read across recompositions; Storage is not observed, so the
    // list on screen changes only when code below assigns historyTags again.
    var historyTags by remember {
        mutableStateOf(Storage.getSearchHistory(context))
    }
    Scaffold(
        topBar = {
            XSearchBarTopAppBar(navController)
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .padding(innerPadding)
                .padding(horizontal = 16.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Spacer(Modifier.height(8.dp))
            // Read on each recomposition rather than remembered; if appSettings or any nested part
            // is null the list is empty and the popular section shows only its title.
            val hotTags = SettingsManager.appSettings?.settings?.search?.hotTags ?: listOf()
            // Clears and then re-reads instead of assigning an empty list, so the chips match
            // whatever Storage holds after clearing.
            SectionTitleWithAction(historyTitle, clearHistoryButtonTitle) {
                Storage.clearSearchHistory(context)
                historyTags = Storage.getSearchHistory(context)
            }
            TagFlow(historyTags) { tag ->
                // 添加到搜索历史
                Storage.addSearchHistory(context, tag)
                // The re-read comes before onTagClick, so the state already holds the updated
                // history when the caller reacts to the tag, for example by navigating.
                historyTags = Storage.getSearchHistory(context)
                onTagClick(tag)
            }
            Spacer(Modifier.height(16.dp))
            SectionTitle(popularTagsTitle)
            // Same handler as the history chips, so tapping a popular tag also adds it to history
            // and refreshes the list above.
            TagFlow(hotTags) { tag ->
                // 添加到搜索历史
                Storage.addSearchHistory(context, tag)
                historyTags = Storage.getSearchHistory(context)
                onTagClick(tag)
            }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun XSearchBarTopAppBar(navController: NavController) {
    val appSettings = SettingsManager.appSettings
    val scheme = MaterialTheme.colorScheme
    TopAppBar(
        title = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // 搜索框
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .height(44.dp)
                        .padding(end = 16.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .background(getSearchBarBackground(scheme))
                        .clickable { navController.navigate("searchResult") },
                    contentAlignment = Alignment.CenterStart
                ) {
                    // Fixed value "", a no-op onValueChange and enabled = false mean the field
                    // never takes focus or input; taps reach the enclosing Box's clickable, which
                    // navigates. Visible content comes from xSearchBarDecoration, built from the
                    // scheme and appSettings.
                    BasicTextField(
                        value = "",
                        onValueChange = { },
                        modifier = Modifier.fillMaxSize(),
                        enabled = false,
                        readOnly = true,
                        textStyle = MaterialTheme.typography.bodySmall.copy(
                            color = getSearchBarText(scheme),
                            fontFamily = FontManager.sourceHanSerifCN
                        ),
                        singleLine = true,
                        cursorBrush = SolidColor(scheme.onBackground),
                        decorationBox = xSearchBarDecoration(scheme, appSettings)
                    )
                }
            }
        },
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = scheme.background,
            titleContentColor = scheme.background
        )
    )
}

/**
 * Chips wrap onto new lines with 8dp gaps both ways; an empty list still takes up the 8dp top and
 * 8dp bottom padding.
 */
@Composable
fun TagFlow(tags: List<String>, onTagClick: (String) -> Unit) {
    FlowRow(
        modifier = Modifier.padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        for (tag in tags) {
            // Border and background use the same 16dp rounded shape so the outline and fill line
            // up. clickable comes before padding, so the touch area covers the 12dp by 6dp padding
            // inside the border; a 14sp label thus gains 12dp of height and 24dp of width.
            Box(
                modifier = Modifier
                    .border(
                        1.dp,
                        MaterialTheme.colorScheme.outline.copy(alpha = 0.4f),
                        RoundedCornerShape(16.dp)
                    )
                    .background(MaterialTheme.colorScheme.background, RoundedCornerShape(16.dp))
                    .clickable { onTagClick(tag) }
                    .padding(horizontal = 12.dp, vertical = 6.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Text(
                    tag,
                    color = MaterialTheme.colorScheme.onBackground,
                    fontSize = 14.sp,
                    fontFamily = FontManager.sourceHanSerifCN
                )
            }
        }
    }
}

@Composable
fun SectionTitle(title: String) {
    // Shows a 4dp by 16dp bar in the primary color as an accent, then the title 8dp to its right.
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
        Box(
            modifier = Modifier
                .width(4.dp)
                .height(16.dp)
                .background(MaterialTheme.colorScheme.primary)
        )
        Text(
            title,
            modifier = Modifier.padding(start = 8.dp),
            color = MaterialTheme.colorScheme.onBackground,
            fontFamily = FontManager.sourceHanSerifCN,
            style = MaterialTheme.typography.titleSmall
        )
    }
}

/**
 * onAction defaults to a no-op, so the action label can be shown with no behaviour attached.
 */
@Composable
fun SectionTitleWithAction(title: String, action: String, onAction: () -> Unit = {}) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // With SpaceBetween in a full-width row, the title sits at the start and the action label
        // is pushed to the far end.
        SectionTitle(title)
        Text(
            action,
            fontSize = 12.sp,
            color = MaterialTheme.colorScheme.onBackground,
            modifier = Modifier.clickable {
                // Only the action label is clickable; taps elsewhere on the row do nothing.
                onAction()
            },
            fontFamily = FontManager.sourceHanSerifCN
        )
    }
}
