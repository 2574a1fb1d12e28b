/*
 * Shows the placeholder list item used when there is nothing to list: a centered illustration
 * above a short message, filling the list's visible area.
 */
package com.peltatix.arxivchat.views

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.peltatix.arxivchat.R

/**
 * Keeps the color scheme so the message tint follows the theme the caller passes in; invoking the
 * instance with a LazyItemScope draws the placeholder.
 */
internal class EmptyItemContent(
    private val colors: ColorScheme,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // fillParentMaxSize is only available on a LazyItemScope receiver, so it is reached
        // through with(scope); it stretches the column to the list's viewport, and the wrapContent
        // modifiers then center the content inside it.
        Column(
            modifier = with(scope) { Modifier.fillParentMaxSize() }
                .wrapContentHeight(Alignment.CenterVertically)
                .wrapContentWidth(Alignment.CenterHorizontally),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Image(
                painter = painterResource(R.drawable.empty_data),
                contentDescription = null,
                modifier = Modifier.padding(bottom = 16.dp),
            )
            Text(
                text = stringResource(R.string.no_data),
                color = colors.onSurfaceVariant,
                fontSize = 14.sp,
            )
        }
    }
}
