/*
 * Shows a full-height Compose screen where the user picks and orders arXiv categories, with all
 * state kept in ArxivCategorySelectionViewModel. On each recomposition the page reads the model's
 * selected and available categories. It groups the unselected ones by parent group, in the order
 * given by DataLoader.secondCategoryItems. Tapping a chip calls model.addCategory, and dragging a
 * selected row calls model.moveSelectedCategory through a reorderable list state.
 * SelectedCategoryRow and CategoryChip draw the rows and chips, and getTagColors supplies chip
 * colours. The close icon and the confirm button both just call onDismiss.
 */
package com.peltatix.arxivchat.pages

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import androidx.lifecycle.viewmodel.compose.viewModel

import com.peltatix.arxivchat.R
import com.peltatix.arxivchat.model.ArxivCategory
import com.peltatix.arxivchat.model.DataLoader
import com.peltatix.arxivchat.ui.theme.appColor
import com.peltatix.arxivchat.utils.isChinese
import com.peltatix.arxivchat.utils.FontManager
import com.peltatix.arxivchat.viewmodel.ArxivCategorySelectionViewModel

import sh.calvin.reorderable.ReorderableCollectionItemScope
import sh.calvin.reorderable.ReorderableItem
import sh.calvin.reorderable.rememberReorderableLazyListState

/**
 * Builds the sheet as a title bar, a weighted scrolling list (selected section, divider, grouped
 * available chips), and a confirm button pinned below the list.
 */
@Composable
fun ArxivCategorySelectionBottomSheetPage(
    model: ArxivCategorySelectionViewModel = viewModel(),
    onDismiss: () -> Unit
) {
    // A group's position in `groups` becomes its sort key when the grouped map is sorted below, so
    // headers follow the order of secondCategoryItems.
    val categories = DataLoader.secondCategoryItems
    // Categories without a parent group are collected in a trailing "其他" group
    val groups = categories.map { it.id } + "其他"

    val selectedCategories = model.selectedCategories

    // Removing the selected categories puts each category in at most one of the two sections;
    // `contains` is checked once per available category.
    val availableCategories =
        model
            .availableCategories
            .filter { !selectedCategories.contains(it) }

    // Example: with groups ["A", "B", "其他"] and available categories whose parentGroup is "B",
    // null and "A", the keys are B, 其他 and A, sorted to A, B, 其他. A group with no remaining
    // available category gets no entry and so no header.
    val groupedCategories = availableCategories.groupBy {
        it.parentGroup ?: "其他"
    }.toSortedMap(compareBy { groups.indexOf(it) })

    val listState = rememberLazyListState()

    // `remember(model)` keeps the same onMove lambda across recompositions and rebuilds it only
    // for a new model instance. The lambda passes the from and to indices straight to
    // moveSelectedCategory.
    val state = rememberReorderableLazyListState(
        listState,
        onMove = remember(model) {
            { from, to ->
                model.moveSelectedCategory(from.index, to.index)
            }
        }
    )

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 10.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = stringResource(id = R.string.category_selection),
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 20.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = FontManager.alibabaPuHuiTi
            )
            // Aligned to the end inside a centre-aligned Box, so the title stays centred whatever
            // the button's width.
            IconButton(
                onClick = onDismiss,
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .padding(end = 16.dp)
            ) {
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = stringResource(id = R.string.close_button),
                    tint = MaterialTheme.colorScheme.onSurface
                )
            }
        }
        // `weight(1f)` gives the list all the height left after the title and the button box, so
        // the confirm button stays on screen while the list scrolls.
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            contentPadding = PaddingValues(horizontal = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            item {
                Text(
                    text = stringResource(R.string.selected_categories_title),
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium,
                    fontFamily = FontManager.sourceHanSerifCN,
                    modifier = Modifier.padding(vertical = 8.dp)
                )
            }
            item {
                // The selected rows are the items of listState's own list, so the reorderable
                // state finds a dragged row by its key and onMove's indices are selection indices.
                SelectedCategoriesContent(selectedCategories, listState, state, model)
            }
            item {
                // The two dividers have equal weight, so they split the leftover width evenly
                // around the arrow icon.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    HorizontalDivider(
                        modifier = Modifier.weight(1f),
                        thickness = 1.dp,
                        color = MaterialTheme.colorScheme.outline.copy(alpha = 0.5f)
                    )
                    Icon(
                        imageVector = Icons.Default.ArrowDropDown,
                        contentDescription = "Divider Arrow",
                        tint = MaterialTheme.colorScheme.outline.copy(alpha = 0.5f),
                        modifier = Modifier.padding(horizontal = 8.dp)
                    )
                    HorizontalDivider(
                        modifier = Modifier.weight(1f),
                        thickness = 1.dp,
                        color = MaterialTheme.colorScheme.outline.copy(alpha = 0.5f)
                    )
                }
            }
            item {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = stringResource(R.string.all_categories_title),
                        color = MaterialTheme.colorScheme.onSurface,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium,
                        fontFamily = FontManager.sourceHanSerifCN,
                        modifier = Modifier.padding(vertical = 8.dp)
                    )
                }
            }

            // Each group adds two lazy items, a header and a flow of chips. The group record is
            // found by a linear search of secondCategoryItems for each group.
            groupedCategories.forEach { (groupId, categories) ->
                val group = DataLoader.secondCategoryItems
                    .firstOrNull { it.id == groupId }
                // In Chinese the header reads as zh_name followed by the English name in
                // parentheses, e.g. "计算机(Computer Science)". If zh_name is null it shows the
                // English name alone. If no item has the group's id, as with the fallback key
                // unless such an item exists, the header is an empty string.
                val groupName = if (isChinese()) {
                    group?.zh_name?.let { "$it(${group.name})" }
                        ?: group?.name.orEmpty()
                } else {
                    group?.name.orEmpty()
                }

                item {
                    Text(
                        text = groupName,
                        color = MaterialTheme.colorScheme.onSurface,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium,
                        fontFamily = FontManager.sourceHanSerifCN,
                        modifier = Modifier.padding(bottom = 10.dp, start = 8.dp)
                    )
                }
                item {
                    FlowRow(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        // A tap passes the chip's category to model.addCategory, and isSelected
                        // decides the chip's colours and icon.
                        categories.forEach { category ->
                            CategoryChip(
                                category = category,
                                isSelected = selectedCategories.contains(category),
                                onActionClick = model::addCategory,
                                modifier = Modifier.padding(horizontal = 4.dp)
                            )
                        }
                    }
                }
            }
        }
        // Filled with the background colour and padded for the navigation bar, so the button sits
        // above the system bar and no list content shows through behind it.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.background)
                .navigationBarsPadding()
                .padding(16.dp),
            contentAlignment = Alignment.Center
        ) {
            // Confirm does the same as the close icon. Selection changes reach the model as they
            // happen, so nothing is committed here.
            Button(
                onClick = onDismiss,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp),
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = appColor,
                    contentColor = Color.White
                )
            ) {
                Text(
                    text = stringResource(R.string.confirm),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium,
                    fontFamily = FontManager.alibabaPuHuiTi
                )
            }
        }
    }
}

/**
 * Draws one selected category as a full-width 44dp row. A long press starts a drag inside the
 * reorderable list, and a tap reports the category through onActionClick.
 */
@Composable
internal fun SelectedCategoryRow(
    category: ArxivCategory,
    onActionClick: (ArxivCategory) -> Unit,
    scope: ReorderableCollectionItemScope,
    modifier: Modifier = Modifier
) {
    // `with(scope)` is needed because longPressDraggableHandle is an extension on the reorderable
    // item scope. Because the handle sits on the whole row, the row can be dragged from anywhere,
    // while a short tap still reaches the clickable after it.
    Surface(
        modifier = with(scope) {
            modifier
                .fillMaxWidth()
                .height(44.dp)
                .longPressDraggableHandle()
                .clickable { onActionClick(category) }
        },
        shape = RoundedCornerShape(16.dp),
        color = MaterialTheme.colorScheme.secondaryContainer,
        contentColor = MaterialTheme.colorScheme.onSurface
    ) {
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(start = 10.dp, end = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Box(
                modifier = Modifier.size(24.dp),
                contentAlignment = Alignment.Center
            ) {
                Image(
                    painter = painterResource(id = R.drawable.cat_plus_ic),
                    contentDescription = category.displayName,
                    modifier = Modifier.size(14.dp)
                )
            }
            // The weighted text takes the width left after the icon box. With one line and a
            // marquee that repeats Int.MAX_VALUE times, a long name keeps scrolling instead of
            // being cut off.
            Text(
                text = category.displayName,
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 6.dp)
                    .basicMarquee(iterations = Int.MAX_VALUE),
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 13.sp,
                fontFamily = FontManager.sourceHanSerifCN,
                maxLines = 1
            )
        }
    }
}

/**
 * Returns background, border and content colour in that order. The selected style uses
 * secondaryContainer with no border. The unselected style uses surface with an outline border.
 * Content colour is onSurface in both cases.
 */
@Composable
fun getTagColors(isSelected: Boolean): Triple<Color, Color?, Color> {
    return if (isSelected) {
        Triple(
            MaterialTheme.colorScheme.secondaryContainer,
            null,
            MaterialTheme.colorScheme.onSurface
        )
    } else {
        Triple(
            MaterialTheme.colorScheme.surface,
            MaterialTheme.colorScheme.outline,
            MaterialTheme.colorScheme.onSurface
        )
    }
}
/**
 * Draws a 42dp chip whose width fits its text. The chip gets its colours from getTagColors and
 * reports taps through onActionClick.
 */
@Composable
fun CategoryChip(
    category: ArxivCategory,
    isSelected: Boolean,
    onActionClick: (ArxivCategory) -> Unit,
    modifier: Modifier = Modifier
) {
    val (background, border, contentColor) = getTagColors(isSelected)

    // A null border colour from getTagColors means no BorderStroke at all; otherwise the border is
    // 0.5dp in that colour.
    Surface(
        modifier = modifier
            .height(42.dp)
            .wrapContentWidth()
            .clickable { onActionClick(category) },
        shape = RoundedCornerShape(16.dp),
        color = background,
        contentColor = contentColor,
        border = border?.let { BorderStroke(0.5.dp, it) },
    ) {
        Row(
            modifier = Modifier.padding(start = 8.dp, end = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier.size(24.dp),
                contentAlignment = Alignment.Center
            ) {
                // Selected chips use the same drawable as SelectedCategoryRow, and unselected
                // chips use cat_add_ic.
                Image(
                    painter = painterResource(id =
                        if (isSelected) R.drawable.cat_plus_ic else R.drawable.cat_add_ic
                    ),
                    contentDescription = category.displayName,
                    modifier = Modifier.size(14.dp)
                )
            }
            Text(
                text = category.displayName,
                modifier = Modifier.padding(start = 4.dp),
                color = contentColor,
                fontSize = 12.sp,
                fontFamily = FontManager.sourceHanSerifCN,
                maxLines = 1
            )
        }
    }
}
