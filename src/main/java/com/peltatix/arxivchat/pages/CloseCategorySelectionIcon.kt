/*
 * Defines the close icon for category selection as a stored composable lambda. It takes its
 * accessibility label from a string resource and is tinted with the theme's onSurfaceVariant
 * color.
 */
package com.peltatix.arxivchat.pages

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.peltatix.arxivchat.R

@Suppress("ktlint:standard:function-naming")
internal val closeCategorySelectionIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Close,
        contentDescription = stringResource(id = R.string.close_category_selection),
        tint = MaterialTheme.colorScheme.onSurfaceVariant
    )
}
