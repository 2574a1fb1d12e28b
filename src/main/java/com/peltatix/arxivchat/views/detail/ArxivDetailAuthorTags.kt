/*
 * Lays out a paper's authors as wrapping, clickable tags, and each tag passes its own name back
 * through onAuthorClick. FlowRow starts a new line when the row is full and keeps 8 dp gaps both
 * between tags and between lines. An empty list draws no tags and leaves only the top padding.
 */
package com.peltatix.arxivchat.views.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.peltatix.arxivchat.ui.theme.appColor
import com.peltatix.arxivchat.utils.FontManager

@Composable
fun ArxivDetailAuthorTags(authors: List<String>, modifier: Modifier = Modifier, onAuthorClick: (String) -> Unit) {
    val tagBackgroundColor = appColor
    val tagBorderColor = appColor
    val textColor = Color.White

    FlowRow(
        modifier = modifier.padding(top = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Background and border come before padding in the modifier chain, so both enclose the 5
        // by 3 dp inset around the name. Since the tag background and border share one color, the
        // border adds no visible contrast.
        authors.forEach { author ->
            Text(
                text = author,
                modifier = Modifier
                    .background(tagBackgroundColor, RoundedCornerShape(2.dp))
                    .border(1.dp, tagBorderColor, RoundedCornerShape(2.dp))
                    .padding(horizontal = 5.dp, vertical = 3.dp)
                    .clickable { onAuthorClick(author) },
                color = textColor,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = FontManager.alibabaPuHuiTi
            )
        }
    }
}
