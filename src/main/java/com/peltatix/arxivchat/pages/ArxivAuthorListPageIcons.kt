/*
 * Exposes a back-arrow icon as a stored composable lambda, ready to pass into any slot typed
 * @Composable () -> Unit.
 */
package com.peltatix.arxivchat.pages

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Suppress("ktlint:standard:function-naming")
internal object ArxivAuthorListPageIcons {
    /**
     * The content description is a literal string rather than a string resource, so it does not
     * change with the app locale.
     */
    val backArrowIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.ArrowBack, contentDescription = "返回"
        )
    }
}
