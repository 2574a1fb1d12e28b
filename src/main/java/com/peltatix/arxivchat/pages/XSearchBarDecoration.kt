/*
 * Builds the decorationBox for the search bar's text field. A leading search icon sits on the
 * left, and the remaining width holds a one-line placeholder with the field's own content laid
 * over it in the same Box. The placeholder is drawn whatever the field contains, and the settings
 * are read on every composition, so a new default text shows up as soon as new settings are passed
 * in.
 */
package com.peltatix.arxivchat.pages

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.peltatix.arxivchat.model.ArxivAppSettings
import com.peltatix.arxivchat.ui.theme.searchBarPlaceholder
import com.peltatix.arxivchat.utils.FontManager

/**
 * Decoration of the read-only search bar: a search icon and the settings' default text as the
 * placeholder, falling back to a built-in text while the settings or their search section are null.
 */
internal fun xSearchBarDecoration(
    scheme: ColorScheme,
    settings: ArxivAppSettings?
): @Composable (innerTextField: @Composable () -> Unit) -> Unit = { innerTextField ->
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier.padding(start = 12.dp)
    ) {
        // The icon and the placeholder both use scheme.searchBarPlaceholder, so they match in
        // either theme.
        Icon(
            imageVector = Icons.Filled.Search,
            contentDescription = null,
            tint = scheme.searchBarPlaceholder,
            modifier = Modifier.size(20.dp)
        )
        Spacer(modifier = Modifier.width(8.dp))
        // The weighted Box takes the width left after the 12 dp start padding, the 20 dp icon and
        // the 8 dp spacer.
        Box(modifier = Modifier.weight(1f)) {
            // The text is kept to one line with an ellipsis, so a long default text is cut off
            // instead of growing the bar.
            Text(
                text = settings?.settings?.search?.defaultText ?: "搜索...",
                color = scheme.searchBarPlaceholder,
                style = MaterialTheme.typography.bodySmall.copy(fontFamily = FontManager.sourceHanSerifCN),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // This call has to stay, or the field shows neither its text nor its cursor. Coming
            // after the placeholder, it is drawn on top of it.
            innerTextField()
        }
    }
}
