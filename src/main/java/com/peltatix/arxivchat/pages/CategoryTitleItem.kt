/*
 * Draws a category section heading as a lazy list item, showing the given title as semibold 14 sp
 * text.
 */
package com.peltatix.arxivchat.pages

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.peltatix.arxivchat.utils.FontManager

class CategoryTitleItem(
    private val title: String
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The colour follows the current MaterialTheme scheme's onSurface, the font comes from
        // FontManager, and 8 dp vertical padding separates the heading from neighbouring items.
        Text(
            text = title,
            modifier = Modifier.padding(vertical = 8.dp),
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = FontManager.alibabaPuHuiTi
        )
    }
}
