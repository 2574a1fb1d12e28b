/*
 * Renders one plan card for each lazy-list index. It looks up the PaymentItem at that index,
 * decides whether to attach a localized savings badge, and draws NewPlanOptionCard followed by a
 * 12dp gap. A card counts as selected when its id matches selectedItem's id, and taps are only
 * reported through onSelectItem.
 */
package com.peltatix.arxivchat.pages

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.peltatix.arxivchat.model.PaymentChannel
import com.peltatix.arxivchat.model.PaymentItem
import com.peltatix.arxivchat.utils.isChinese

class MembershipPaywallPlanItem(
    private val planItems: List<PaymentItem>,
    private val selectedChannel: PaymentChannel,
    private val selectedItem: PaymentItem?,
    private val isDark: Boolean,
    private val textColor: Color,
    private val border: Color,
    private val onSelectItem: (PaymentItem) -> Unit,
    private val playEnter: Boolean,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must fall inside planItems, or this line throws.
        val item = planItems[index]
        // Lowercasing the joined id and title makes the keyword checks case-insensitive. For
        // example, id "vip_Yearly" becomes "vip_yearly ..." and so contains "year".
        val titleText = "${item.id} ${item.title}".lowercase()
        // Outside Google Play, the yearly plan in the second slot gets a savings badge
        val recommendedLabel =
            if (
                selectedChannel != PaymentChannel.GooglePlay &&
                index == 1 &&
                (titleText.contains("year") || titleText.contains("annual") || titleText.contains("年"))
            ) {
                if (isChinese()) "节省 ¥36" else "Save ¥36"
            } else {
                null
            }
        // paywallEnterModifier receives index + 4, so the first plan passes 4 and the second
        // passes 5.
        NewPlanOptionCard(
            item = item,
            selected = selectedItem?.id == item.id,
            badge = recommendedLabel,
            isDark = isDark,
            textColor = textColor,
            border = border,
            onClick = { onSelectItem(item) },
            modifier = paywallEnterModifier(playEnter, index + 4)
        )
        Spacer(Modifier.height(12.dp))
    }
}
