/*
 * Picks the top bar's trailing action from the pager's active page: a Skip button on the first two
 * pages, then a close button. Skip animates the pager to page 2, the first page where close shows,
 * so one tap moves the bar to its other state. Close pops the navigation back stack. skipProgress
 * is read inside graphicsLayer, so its changes redraw the layer rather than recomposing the
 * button.
 */
package com.peltatix.arxivchat.pages

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.peltatix.arxivchat.utils.FontManager
import com.peltatix.arxivchat.utils.isChinese
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun RowScope.TopBarActionsContent(
    colorScheme: ColorScheme,
    skipProgress: State<Float>,
    scope: CoroutineScope,
    pagerState: PagerState,
    navController: NavController,
    activePage: State<Int>
) {
    // Page indexes 0 and 1 show Skip, and any index of 2 or more shows close.
    if (activePage.value < 2) {
        TextButton(
            onClick = { scope.launch { pagerState.animateScrollToPage(2) } },
            // Fades, scales and slides the skip button in as skipProgress goes from 0 to 1
            modifier = Modifier.graphicsLayer {
                val p = skipProgress.value
                alpha = p
                // Scale runs from 0.92 at p=0 to 1.0 at p=1, so p=0.5 gives 0.96.
                scaleX = 0.92f + 0.08f * p
                scaleY = 0.92f + 0.08f * p
                // The button starts 8 pixels up at p=0 and settles at 0 when p reaches 1.
                translationY = -8f * (1f - p)
            },
            colors = ButtonDefaults.textButtonColors(contentColor = colorScheme.onSurface)
        ) {
            Text(
                text = if (isChinese()) "跳过" else "Skip",
                color = colorScheme.onSurface,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                fontFamily = FontManager.sourceHanSerifCN
            )
        }
    } else {
        IconButton(onClick = { navController.popBackStack() }) {
            Icon(
                imageVector = Icons.Outlined.Close,
                contentDescription = "close",
                tint = colorScheme.onSurface
            )
        }
    }
}
