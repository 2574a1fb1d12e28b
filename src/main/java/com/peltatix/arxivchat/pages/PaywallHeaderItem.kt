/*
 * Shows the membership header row as a lazy-list item, with its entrance modifier built from
 * playEnter and index 2.
 */
package com.peltatix.arxivchat.pages

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
internal fun LazyItemScope.PaywallHeaderItem(
    textColor: Color,
    muted: Color,
    playEnter: Boolean
) {
    MembershipHeaderRow(
        textColor,
        muted,
        paywallEnterModifier(playEnter, 2)
    )
}
