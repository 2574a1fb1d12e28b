/*
 * Shows the membership feature list as a lazy-list item, with its entrance modifier built from
 * playEnter and index 3.
 */
package com.peltatix.arxivchat.pages

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
internal fun LazyItemScope.PaywallFeaturesItem(
    textColor: Color,
    muted: Color,
    playEnter: Boolean
) {
    MembershipFeatureList(
        textColor,
        muted,
        paywallEnterModifier(playEnter, 3)
    )
}
