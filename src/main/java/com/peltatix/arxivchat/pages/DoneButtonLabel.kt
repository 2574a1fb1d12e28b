/*
 * Renders the localized "done" label as 18sp text. It uses a RowScope receiver, which matches the
 * content slot of Material 3 buttons, so it can be passed in directly.
 */
package com.peltatix.arxivchat.pages

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import com.peltatix.arxivchat.R
import com.peltatix.arxivchat.utils.FontManager

@Suppress("ktlint:standard:function-naming")
internal val doneButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(id = R.string.done),
        fontFamily = FontManager.sourceHanSerifCN,
        fontSize = 18.sp
    )
}
