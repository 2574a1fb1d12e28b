/*
 * Builds the header for the categories already chosen, with the same lazy-item receiver and column
 * layout as availableCategoriesHeader. Only the title and hint strings differ. The hint tells the
 * user the items below can be reordered by dragging.
 */
package com.peltatix.arxivchat.pages

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.peltatix.arxivchat.R
import com.peltatix.arxivchat.utils.FontManager

@Suppress("ktlint:standard:function-naming")
internal val selectedCategoriesHeader: @Composable LazyItemScope.() -> Unit = {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The bold 16sp title fills the width and uses the same font family as the other section
        // header, so the two sections look alike.
        Text(
            text = stringResource(id = R.string.selected_categories),
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.fillMaxWidth(),
            fontFamily = FontManager.alibabaPuHuiTi
        )

        // The smaller hint line is 12sp and uses the secondary onSurfaceVariant color, so it stays
        // visually below the title.
        Text(
            text = stringResource(id = R.string.drag_to_sort),
            fontSize = 12.sp,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.fillMaxWidth(),
            fontFamily = FontManager.sourceHanSerifCN
        )

        // The 8dp gap is part of this item, not a separate list entry, so it scrolls together with
        // the header.
        Spacer(modifier = Modifier.height(8.dp))
    }
}
