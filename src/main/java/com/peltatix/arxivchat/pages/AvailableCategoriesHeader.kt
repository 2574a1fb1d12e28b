/*
 * Builds the header for the categories the user can still add. It is a composable lambda with a
 * LazyItemScope receiver, so it can be passed directly as one lazy-list item's content. It stacks
 * a bold title, a smaller hint line and a gap, all aligned to the top and start.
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
internal val availableCategoriesHeader: @Composable LazyItemScope.() -> Unit = {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The title is 16sp bold in one font family. Each text fills the width, so the start
        // alignment puts both at the item's leading edge.
        Text(
            text = stringResource(id = R.string.available_categories),
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.fillMaxWidth(),
            fontFamily = FontManager.alibabaPuHuiTi
        )
        // The hint is 12sp in the onSurfaceVariant color and uses a different font family, so it
        // reads as secondary to the title.
        Text(
            text = stringResource(id = R.string.tap_to_add),
            fontSize = 12.sp,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.fillMaxWidth(),
            fontFamily = FontManager.sourceHanSerifCN
        )

        // The 8dp gap sits inside the column, so it belongs to this header item and separates it
        // from whatever item follows.
        Spacer(modifier = Modifier.height(8.dp))
    }
}
