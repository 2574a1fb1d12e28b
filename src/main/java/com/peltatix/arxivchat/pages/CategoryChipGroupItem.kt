/*
 * Lays out one group of arXiv categories as chips that wrap onto new rows, each marked selected
 * when the shared snapshot list holds it; a chip's action click hands its category to the view
 * model's addCategory.
 */
package com.peltatix.arxivchat.pages

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.peltatix.arxivchat.model.ArxivCategory
import com.peltatix.arxivchat.viewmodel.ArxivCategorySelectionViewModel

class CategoryChipGroupItem(
    private val categoriesInGroup: List<ArxivCategory>,
    private val selectedCategories: SnapshotStateList<ArxivCategory>,
    private val viewModel: ArxivCategorySelectionViewModel
) {
    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Chips wrap to a new line when the width runs out, with 8 dp between chips and between
        // rows.
        FlowRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Selection is read from the SnapshotStateList during composition, so changes to that
            // list recompose this row.
            categoriesInGroup.forEach { category ->
                CategoryChip(
                    category = category,
                    isSelected = selectedCategories.contains(category),
                    onActionClick = remember(viewModel) { { cat: ArxivCategory ->
                        viewModel.addCategory(cat)
                    } }
                )
            }
        }
    }
}
