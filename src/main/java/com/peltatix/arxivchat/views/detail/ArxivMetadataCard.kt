/*
 * Renders a paper's metadata block as a tinted column of label/value rows separated by dashed
 * rules. ArxivMetadataCard takes four preformatted strings and places each in a MetadataRow, with
 * a DashedDivider after the first three rows and a heading before the submission history. The
 * composables share no state and do only layout.
 */
package com.peltatix.arxivchat.views.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.peltatix.arxivchat.utils.FontManager

@Composable
fun ArxivMetadataCard(
    comments: String,
    subjects: String,
    citeAs: String,
    submissionHistory: String,
    modifier: Modifier = Modifier
) {
    Column(modifier = modifier
        .background(color = Color(0xD8D8D8).copy(alpha=0.18f))
        .padding(horizontal = 10.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        MetadataRow("Comments:", comments)
        DashedDivider()
        MetadataRow("Subjects:", subjects)
        DashedDivider()
        MetadataRow("Cite as:", citeAs)
        // This divider separates the citation from the history heading; no divider follows the
        // final From row.
        DashedDivider()

        Text("Submission history", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp, fontFamily = FontManager.alibabaPuHuiTi, modifier = Modifier.padding(top = 8.dp))
        MetadataRow("From:", submissionHistory)
    }
}

@Composable
fun MetadataRow(label: String, value: String) {
    Row(modifier = Modifier
        .fillMaxWidth()
        .padding(vertical=4.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        // Both texts take weight 1f, so label and value each get half the row width and a long
        // value wraps within its half; align on each child overrides the Row's Alignment.Top.
        Text(
            text = label,
            modifier = Modifier
                .weight(1f)
                .align(alignment = Alignment.CenterVertically)
                .padding(end = 8.dp),
            fontSize = 14.sp,
            fontFamily = FontManager.alibabaPuHuiTi
        )
        Text(
            text = value,
            modifier = Modifier
                .weight(1f)
                .align(alignment = Alignment.CenterVertically),
            fontSize = 14.sp,
            fontFamily = FontManager.sourceHanSerifCN
        )
    }
}

@Composable
fun DashedDivider(color: Color = Color.Gray, height: Dp = 1.dp, dashWidth: Dp = 4.dp, gap: Dp = 4.dp) {
    // Fixed number of dashes drawn across the row
    val lines = remember { 50 }
    Row(modifier = Modifier
        .fillMaxWidth()
        .padding(vertical = 4.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
        // Each pass adds a dash and a gap, 100 children in all; at the defaults they need 50 × (4
        // + 4) = 400dp, SpaceBetween spreads any extra width between them, and the row ends on a
        // gap.
        repeat(lines) {
            Box(Modifier.width(dashWidth).height(height).background(color))
            Spacer(Modifier.width(gap))
        }
    }
}
