/*
 * Two fixed-size Compose placeholders for a paged paper list: a grey rounded block standing for a
 * row whose data has not loaded, and a footer with a centred spinner shown while the next page
 * loads. Neither takes parameters or state, so every call draws the same thing.
 */
package com.peltatix.arxivchat.views

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * One grey placeholder row of the paged list while its first page loads (also used by
 * ArxivPaperListContentWithArxivPaper).
 */
@Composable
internal fun ArxivPaperListSkeleton() {
    // Padding comes before height, so each row takes 104dp: 4dp above, a 96dp block and 4dp below.
    // The background follows height, so it covers only the 96dp block, with 12dp corners in the
    // theme's surfaceVariant colour.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .height(96.dp)
            .background(
                MaterialTheme.colorScheme.surfaceVariant,
                RoundedCornerShape(12.dp)
            )
    )
}

/** Footer row while the next page loads. */
@Composable
internal fun ArxivPaperListAppendLoading() {
    // The 16dp padding on every side gives the spinner room. It is centred across the full width.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator()
    }
}
