/*
 * Shows a small summary icon beside the given text, dimmed to 40% alpha on request and capped at
 * two ellipsized lines unless the VIP state is true, emitting nothing when the text is empty.
 */
package com.peltatix.arxivchat.views.detail

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.peltatix.arxivchat.R
import com.peltatix.arxivchat.network.ArxivMemberShipManager
import com.peltatix.arxivchat.utils.FontManager

@Composable
fun ArxivStarredContentText(
    content: String,
    modifier: Modifier = Modifier,
    dimmed: Boolean
) {
    // Read on each composition; true lifts the two-line cap on the text below.
    val vipState = ArxivMemberShipManager.isVipState.value
    // Empty content emits nothing, not even the spacer, so no gap is left.
    if(content.isNotEmpty()) {
        // This spacer is a sibling of the Row in the caller's layout, so it only adds vertical
        // space when the caller stacks children vertically.
        Spacer(modifier = Modifier.height(6.dp))
        Row(
            modifier = modifier,
            verticalAlignment = Alignment.Top
        ) {
            // Because the row aligns to the top, the 1dp top padding nudges the icon down toward
            // the first text line.
            Image(
                painter = painterResource(id = R.drawable.list_summary),
                contentDescription = "summary",
                modifier = Modifier
                    .size(16.dp)
                    .padding(top = 1.dp)
            )
            Spacer(modifier = Modifier.width(6.dp))
            // Int.MAX_VALUE effectively removes the limit, so ellipsis only applies to the
            // two-line case.
            Text(
                text = content,
                color = if(dimmed) MaterialTheme.colorScheme.onBackground.copy(alpha = 0.4f) else MaterialTheme.colorScheme.onBackground,
                fontSize = 13.sp,
                fontFamily = FontManager.sourceHanSerifCN,
                overflow = TextOverflow.Ellipsis,
                maxLines = if(vipState) Int.MAX_VALUE else 2
            )
        }
    }
}
