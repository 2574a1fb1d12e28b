/*
 * Renders the selected-category section as one item of an enclosing lazy list: either an
 * empty-state message or a height-capped column of draggable rows. The caller owns the snapshot
 * list and both list states, and rows send removals to the view model. Reads of the snapshot list
 * make this content recompose whenever categories are added, removed or reordered.
 */
package com.peltatix.arxivchat.pages

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.peltatix.arxivchat.R
import com.peltatix.arxivchat.model.ArxivCategory
import com.peltatix.arxivchat.utils.FontManager
import com.peltatix.arxivchat.viewmodel.ArxivCategorySelectionViewModel
import sh.calvin.reorderable.ReorderableItem
import sh.calvin.reorderable.ReorderableLazyListState

// Shows a hint when nothing is selected, otherwise a reorderable list of the selected categories.
@Composable
internal fun LazyItemScope.SelectedCategoriesContent(
    selectedCategories: SnapshotStateList<ArxivCategory>,
    selectedListState: LazyListState,
    reorderableState: ReorderableLazyListState,
    viewModel: ArxivCategorySelectionViewModel,
) {
    // Returning early keeps an empty, zero-height LazyColumn out of the layout.
    if (selectedCategories.isEmpty()) {
        Text(
            text = stringResource(R.string.no_selected_categories),
            modifier = Modifier.padding(horizontal = 0.dp, vertical = 4.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 14.sp,
            fontFamily = FontManager.sourceHanSerifCN
        )
        return
    }

    // Scrolling is enabled only above five items: six categories scroll, five do not.
    LazyColumn(
        state = selectedListState,
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(max = 280.dp),
        userScrollEnabled = selectedCategories.size > 5,
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Each item is keyed by category id, and the same id goes to ReorderableItem, so a row
        // keeps its identity and drag state as it moves. Duplicate ids would break the uniqueness
        // the lazy list requires of keys.
        items(selectedCategories, key = { it.id }) { category ->
            ReorderableItem(reorderableState, category.id) { isDragging ->
                val dragScale by animateFloatAsState(
                    targetValue = if (isDragging) 1.02f else 1f,
                    animationSpec = tween(120),
                    label = "selectedDragScale"
                )
                // Both animations run for 120 ms, so the dragged row grows to 102% size and fades
                // to 94% opacity together.
                val dragAlpha by animateFloatAsState(
                    targetValue = if (isDragging) 0.94f else 1f,
                    animationSpec = tween(120),
                    label = "selectedDragAlpha"
                )

                SelectedCategoryRow(
                    category = category,
                    onActionClick = { viewModel.removeCategory(it) },
                    scope = this,
                    modifier = Modifier.graphicsLayer {
                        // These values are set inside graphicsLayer, so the drag effect changes
                        // only drawing, not layout, and neighbouring rows are not pushed aside.
                        scaleX = dragScale
                        scaleY = dragScale
                        alpha = dragAlpha
                        // The 12 dp shadow is converted to pixels with the layer's density and is
                        // dropped to zero when the drag ends.
                        shadowElevation = if (isDragging) 12.dp.toPx() else 0f
                    }
                )
            }
        }
    }
}
