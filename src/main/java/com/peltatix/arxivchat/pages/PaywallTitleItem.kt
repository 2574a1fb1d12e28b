/*
 * Shows the page title string as a bold 26sp serif heading inside a lazy-list item, with its
 * entrance modifier built from playEnter and index 1.
 */
package com.peltatix.arxivchat.pages

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.peltatix.arxivchat.R
import com.peltatix.arxivchat.utils.FontManager

@Composable
internal fun LazyItemScope.PaywallTitleItem(
    playEnter: Boolean,
    textColor: Color
) {
    // Of the three paywall item files, the title passes 1, the header 2 and the features 3 to
    // paywallEnterModifier.
    Text(
        text = stringResource(R.string.page_title),
        modifier = paywallEnterModifier(playEnter, 1),
        color = textColor,
        fontSize = 26.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = FontManager.sourceHanSerifCN
    )
}
