/*
 * Wraps a NavController in a composable lambda that draws a 20dp back-arrow icon button. Tapping
 * the button pops the current destination off the back stack.
 */
package com.peltatix.arxivchat.pages

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.peltatix.arxivchat.R

class TranslateHistoryBackButton(
    private val navController: NavController,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        IconButton(
        onClick = { navController.popBackStack() }
    ) {
        // The accessibility description reuses the translate string, not a separate back label.
        Icon(
            painter = painterResource(R.drawable.arrow_back),
            contentDescription = stringResource(R.string.translate),
            modifier = Modifier.size(20.dp)
        )
    }
    }
}
