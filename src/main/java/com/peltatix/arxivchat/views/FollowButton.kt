/*
 * Renders a compact pill-shaped toggle for a follow state. The caller owns the boolean and the
 * callback, so the button only shows the state it is given and reports taps through
 * onToggleFollow. The label, leading icon and content color all come from following, while the
 * container color follows the system dark theme.
 */
package com.peltatix.arxivchat.views

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.peltatix.arxivchat.ui.theme.appColor

@Composable
fun FollowButton(
    following: Boolean,
    onToggleFollow: () -> Unit
) {
    val text = if (following) "已关注" else "关注"
    // A null icon marks the followed state. The content block below tests it, so once following is
    // true neither the plus icon nor its spacer is drawn.
    val icon = if (following) null else Icons.Filled.Add

    // The container color changes with the system theme, not with following, so only the text and
    // icon color show the state.
    TextButton(
        modifier = Modifier
            .padding(horizontal = 8.dp, vertical = 0.dp)
            .height(32.dp),
        shape = RoundedCornerShape(16.dp),
        onClick = onToggleFollow,
        colors = ButtonDefaults.buttonColors(
            containerColor = if (isSystemInDarkTheme()) Color(0xFF1F2E31) else Color(0xFFEDF2FD),
            contentColor = if (following) Color(0xFF93939E) else appColor
        ),
        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp)
    ) {
        if (icon != null) {
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(16.dp)
            )
            Spacer(modifier = Modifier.width(4.dp))
        }
        Text(
            text = text,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold
        )
    }
}
