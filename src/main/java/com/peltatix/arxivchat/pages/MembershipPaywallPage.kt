/*
 * Renders the membership paywall as a scrolling list above a buy bar fixed at the bottom.
 * MembershipPaywallPage holds no state: the caller owns the products, the loading and error state,
 * the selected plan and channel, and the button's animation values. It learns of taps only through
 * onSelectItem, onSelectChannel, onLoadProducts and onBuy. The product area shows exactly one of
 * three states, checked in order: loading, empty, then the plans. PaymentChannelRow builds the
 * channel buttons and includes Google Play only when googlePlayAvailable is true.
 */
package com.peltatix.arxivchat.pages

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.peltatix.arxivchat.R
import com.peltatix.arxivchat.model.PaymentChannel
import com.peltatix.arxivchat.model.PaymentItem
import com.peltatix.arxivchat.ui.theme.AppColor
import com.peltatix.arxivchat.utils.FontManager
import com.peltatix.arxivchat.utils.isChinese

/**
 * The paywall: title, header, features, the channel choice (when the caller shows it), the plans
 * (a spinner while loading, the empty state when the channel has none) and the buy bar.
 */
@Composable
internal fun MembershipPaywallPage(
    products: List<PaymentItem>,
    productsLoading: Boolean,
    productsError: String?,
    billingDiagnostics: String?,
    selectedItem: PaymentItem?,
    onSelectItem: (PaymentItem) -> Unit,
    showChannelSelection: Boolean,
    googlePlayAvailable: Boolean,
    selectedChannel: PaymentChannel,
    onSelectChannel: (PaymentChannel) -> Unit,
    onLoadProducts: () -> Unit,
    onBuy: () -> Unit,
    buyInteraction: MutableInteractionSource,
    buyScale: Float,
    buyGlowAlpha: Float,
    isDark: Boolean,
    bottomBarBg: Color,
    border: Color,
    onSurface: Color,
    muted: Color,
    playEnter: Boolean
) {
    // The list takes weight(1f), so it fills whatever height the buy bar leaves and scrolls inside
    // that space, while the bar stays at the bottom.
    Column(modifier = Modifier.fillMaxSize()) {
        LazyColumn(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            contentPadding = PaddingValues(horizontal = 20.dp, vertical = 12.dp)
        ) {
            item { PaywallTitleItem(playEnter, onSurface) }
            item { Spacer(modifier = Modifier.height(16.dp)) }
            item { PaywallHeaderItem(onSurface, muted, playEnter) }
            item { Spacer(modifier = Modifier.height(16.dp)) }
            item { PaywallFeaturesItem(onSurface, muted, playEnter) }
            item { Spacer(modifier = Modifier.height(20.dp)) }
            // The channel row and its spacer are added together, so hiding the row leaves no stray
            // 16 dp gap.
            if (showChannelSelection) {
                item {
                    PaymentChannelRow(
                        googlePlayAvailable = googlePlayAvailable,
                        selectedChannel = selectedChannel,
                        onSelectChannel = onSelectChannel,
                        textColor = onSurface,
                        border = border
                    )
                }
                item { Spacer(modifier = Modifier.height(16.dp)) }
            }
            when {
                // Loading is checked first: even if an older product list is still passed in, only
                // the spinner shows until productsLoading turns false.
                productsLoading -> item {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(24.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator(color = AppColor)
                    }
                }

                // This branch is reached only when not loading, and an empty list goes here
                // whether or not productsError is set. The error, the billing diagnostics and
                // onLoadProducts (as onRetryLoadProducts) all go to the empty item.
                // MembershipPaywallEmptyItem returns a lambda that is invoked with this item's
                // LazyItemScope as its receiver. The plan branch below does the same with
                // MembershipPaywallPlanItem, passing the index, and adds one list item per
                // product.
                products.isEmpty() -> item {
                    MembershipPaywallEmptyItem(
                        selectedChannel = selectedChannel,
                        productsError = productsError,
                        billingDiagnostics = billingDiagnostics,
                        onRetryLoadProducts = onLoadProducts,
                        textColor = onSurface,
                        muted = muted,
                        border = border
                    ).invoke(this)
                }

                else -> items(products.size) { index ->
                    MembershipPaywallPlanItem(
                        planItems = products,
                        selectedChannel = selectedChannel,
                        selectedItem = selectedItem,
                        isDark = isDark,
                        textColor = onSurface,
                        border = border,
                        onSelectItem = onSelectItem,
                        playEnter = playEnter
                    ).invoke(this, index)
                }
            }
        }

        // 底部购买栏
        Surface(color = bottomBarBg) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .navigationBarsPadding()
                    .padding(horizontal = 20.dp, vertical = 12.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // One shape serves the button, its clip and its shadow, so the glow follows the
                // rounded outline. The shadow's elevation is 16 dp times buyGlowAlpha: 0 gives no
                // shadow, 0.5 gives 8 dp and 1 gives 16 dp.
                val buyShape = RoundedCornerShape(26.dp)
                // buyScale and buyGlowAlpha are the caller's press and pulse animations.
                Button(
                    onClick = onBuy,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(52.dp)
                        .graphicsLayer {
                            // Scaling in graphicsLayer changes only how the button is drawn, not
                            // its layout, so the press animation never moves the text below it.
                            // The shadow comes after the layer in the chain, so it scales along
                            // with the button.
                            scaleX = buyScale
                            scaleY = buyScale
                        }
                        .shadow(
                            elevation = 16.dp * buyGlowAlpha,
                            shape = buyShape,
                            ambientColor = AppColor,
                            spotColor = AppColor
                        ),
                    shape = buyShape,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = AppColor,
                        contentColor = Color.White
                    ),
                    interactionSource = buyInteraction
                ) {
                    // The label is chosen by isChinese() rather than by a string resource. When a
                    // plan is selected, its price is appended after one space; for example, a
                    // price of "9.99" gives "Subscribe now 9.99". With no plan selected, the label
                    // is shown alone.
                    val buyText = if (isChinese()) "立即开通" else "Subscribe now"
                    Text(
                        text = selectedItem?.let { "$buyText ${it.price}" } ?: buyText,
                        fontSize = 17.sp,
                        fontWeight = FontWeight.SemiBold,
                        fontFamily = FontManager.sourceHanSerifCN
                    )
                }
                Spacer(modifier = Modifier.height(8.dp))
                // The agreement text stays under the button whatever plan or channel is selected.
                Text(
                    text = stringResource(R.string.membership_agreement),
                    color = muted,
                    fontSize = 12.sp,
                    fontFamily = FontManager.sourceHanSerifCN
                )
            }
        }
    }
}

/**
 * Alipay and WeChat Pay, with Google Play first when it is available. Tapping the channel already
 * selected does nothing, so the plan selection is kept.
 */
@Composable
private fun PaymentChannelRow(
    googlePlayAvailable: Boolean,
    selectedChannel: PaymentChannel,
    onSelectChannel: (PaymentChannel) -> Unit,
    textColor: Color,
    border: Color
) {
    // takeIf yields null when Google Play is unavailable, and listOfNotNull drops it, so the row
    // has two buttons without Play and three with it, Play first.
    val channels = listOfNotNull(
        PaymentChannel.GooglePlay.takeIf { googlePlayAvailable },
        PaymentChannel.Alipay,
        PaymentChannel.WeChat
    )
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // Selection compares each channel with selectedChannel. If selectedChannel is GooglePlay
        // while googlePlayAvailable is false, no button is shown as selected.
        channels.forEach { channel ->
            val selected = channel == selectedChannel
            val shape = RoundedCornerShape(12.dp)
            // weight(1f) splits the row's width equally among the listed channels. clip comes
            // before clickable, so the ripple stays inside the rounded corners. The padding comes
            // after clickable, so the whole 12 dp band is tappable. The selected button gets a 2
            // dp AppColor border instead of the 1 dp border colour.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .clip(shape)
                    .border(if (selected) 2.dp else 1.dp, if (selected) AppColor else border, shape)
                    .clickable { if (!selected) onSelectChannel(channel) }
                    .padding(vertical = 12.dp),
                contentAlignment = Alignment.Center
            ) {
                // The selected channel's name is drawn in AppColor and semibold to match its
                // border; the others use textColor at normal weight.
                Text(
                    text = stringResource(paymentChannelNameRes(channel)),
                    color = if (selected) AppColor else textColor,
                    fontSize = 14.sp,
                    fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
                    fontFamily = FontManager.sourceHanSerifCN
                )
            }
        }
    }
}
