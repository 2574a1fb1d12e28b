/*
 * Supplies the localized cancel label as button text.
 */
package com.peltatix.arxivchat

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Callable only inside a RowScope, such as button content.
 */
@Composable
private fun RowScope.CancelButtonText(context: Context) {
    Text(
        text = context.getString(R.string.cancel)
    )
}
