/*
 * Chooses the orientation-toggle glyph from isLandscape: the portrait-lock icon while in landscape
 * and the rotation icon otherwise. The glyph is drawn white at 22 dp.
 */
package com.peltatix.arxivchat.pages.detail

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ScreenLockPortrait
import androidx.compose.material.icons.filled.ScreenRotation
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// Orientation Toggle Icon
internal class ArxivPDFPageOrientationIcon(
    private val isLandscape: MutableState<Boolean>
) {
    /**
     * Reading isLandscape.value here makes the icon recompose when the state flips.
     * contentDescription is null, so the clickable that wraps this icon must supply the
     * accessibility label.
     */
    @Composable
    fun invoke() {
        // This composable only draws the icon, not the clickable button.
        Icon(
            imageVector = if (isLandscape.value) Icons.Filled.ScreenLockPortrait else Icons.Filled.ScreenRotation,
            contentDescription = null,
            modifier = Modifier.size(22.dp),
            tint = Color.White
        )
    }
}
