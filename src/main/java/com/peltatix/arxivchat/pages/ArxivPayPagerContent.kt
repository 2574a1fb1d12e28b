/*
 * Picks what a pager page shows from its index. Pages 0 and 1 render IntroPreviewPage with English
 * or Chinese text chosen by isChinese(), and every higher page renders MembershipPaywallPage. The
 * paywall's selected item and channel live in the caller's MutableState holders, which this
 * composable both reads and writes. The buy handler branches on the selected channel to start a
 * Google Play purchase, an Alipay order or a WeChat order, and leaves the screen when the purchase
 * succeeds.
 */
package com.peltatix.arxivchat.pages

import android.app.Activity
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavController
import com.peltatix.arxivchat.model.PaymentChannel
import com.peltatix.arxivchat.model.PaymentItem
import com.peltatix.arxivchat.network.ArxivMemberShipManager
import com.peltatix.arxivchat.utils.isChinese
import com.peltatix.arxivchat.viewmodel.ArxivPayViewModel

// Content of one pager page: two intro pages followed by the paywall.
@Composable
internal fun PagerScope.ArxivPayPagerContent(
    page: Int,
    isDark: Boolean,
    cardBg: Color,
    border: Color,
    colors: ColorScheme,
    products: List<PaymentItem>,
    productsLoading: Boolean,
    productsError: String?,
    billingDiagnostics: String?,
    selectedItem: MutableState<PaymentItem?>,
    showChannelSelection: Boolean,
    googlePlayAvailable: Boolean,
    selectedChannel: MutableState<PaymentChannel>,
    context: Context,
    viewModel: ArxivPayViewModel,
    navController: NavController,
    buyInteraction: MutableInteractionSource,
    bottomBarBg: Color,
    muted: Color,
    buyScale: State<Float>,
    buyGlowAlpha: State<Float>,
    playEnter: MutableState<Boolean>,
) {
    when (page) {
        0 -> {
            IntroPreviewPage(
                title = if (isChinese()) "为科研而生的 AI 体验" else "AI Built For Research",
                subtitle = if (isChinese()) "更快找到论文重点，降低阅读门槛" else "Focus on key ideas, faster",
                isDark = isDark,
                cardBg = cardBg,
                border = border,
                onSurface = colors.onSurface,
                isFirst = true
            )
        }

        1 -> {
            IntroPreviewPage(
                title = if (isChinese()) "日报、导读、翻译一站式" else "Daily Brief, Guide, Translation",
                subtitle = if (isChinese()) "每天持续更新，让研究更高效" else "Daily updates for efficient research",
                isDark = isDark,
                cardBg = cardBg,
                border = border,
                onSurface = colors.onSurface,
                isFirst = false
            )
        }

        else -> {
            // onBuyClick is recreated on each recomposition and reads selectedItem and
            // selectedChannel when clicked, so it acts on the latest choice. It does nothing while
            // no item is selected.
            fun onBuyClick() {
                val item = selectedItem.value ?: return
                when (selectedChannel.value) {
                    PaymentChannel.GooglePlay -> {
                        val activity = context as? Activity
                        // Every purchase flow needs an Activity. If the context is not one, the
                        // Google Play branch shows a toast, while the Alipay and WeChat branches
                        // return without feedback.
                        if (activity == null) {
                            Toast.makeText(context, "无法发起支付", Toast.LENGTH_SHORT).show()
                            return
                        }
                        ArxivMemberShipManager.startGooglePlayPurchase(activity, item) { ok, err ->
                            if (ok) {
                                // User info is fetched again before popping, so membership status
                                // reflects the purchase.
                                viewModel.fetchUserInfo(context)
                                navController.popBackStack()
                            } else if (!err.isNullOrBlank()) {
                                Toast.makeText(context, err, Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                    PaymentChannel.Alipay -> {
                        val activity = context as? Activity ?: return
                        // item.subject is asserted non-null with !!, so an item without a subject
                        // throws here.
                        viewModel.createAlipayOrder(
                            activity = activity,
                            subject = item.subject!!,
                            subject_type = item.id
                        ) { success, message ->
                            if (success) {
                                viewModel.fetchUserInfo(context)
                                navController.popBackStack()
                            } else if (!message.isNullOrBlank()) {
                                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                    PaymentChannel.WeChat -> {
                        val activity = context as? Activity ?: return
                        // Converts the displayed price to fen by removing ¥, parsing it and
                        // multiplying by 100. For example, "¥30" gives 30.0, then 3000. A price
                        // that is not a plain number after removing ¥ gives 0.
                        val amountFen = item.price.replace("¥", "").toDoubleOrNull()?.times(100)?.toInt() ?: 0
                        // The description falls back from desc to subject and then to a fixed
                        // default text.
                        viewModel.createWeChatOrder(
                            context = activity,
                            totalFee = amountFen,
                            description = item.desc ?: item.subject ?: "商品",
                            subjectType = item.id
                        ) { success, message ->
                            if (success) {
                                // On success this branch pops the screen without calling
                                // fetchUserInfo, unlike the Google Play and Alipay branches.
                                navController.popBackStack()
                            } else {
                                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                }
            }
            // Selecting a channel also clears the selected item, so onBuyClick returns early until
            // an item is picked again. onLoadProducts reads the channel at call time, so it loads
            // products for whichever channel is current. The .value reads of buyScale,
            // buyGlowAlpha and playEnter happen here, so changes to them recompose this page.
            MembershipPaywallPage(
                products = products,
                productsLoading = productsLoading,
                productsError = productsError,
                billingDiagnostics = billingDiagnostics,
                selectedItem = selectedItem.value,
                onSelectItem = { selectedItem.value = it },
                showChannelSelection = showChannelSelection,
                googlePlayAvailable = googlePlayAvailable,
                selectedChannel = selectedChannel.value,
                onSelectChannel = {
                    selectedChannel.value = it
                    selectedItem.value = null
                },
                onLoadProducts = { ArxivMemberShipManager.loadProducts(selectedChannel.value, context) },
                onBuy = ::onBuyClick,
                buyInteraction = buyInteraction,
                buyScale = buyScale.value,
                buyGlowAlpha = buyGlowAlpha.value,
                isDark = isDark,
                bottomBarBg = bottomBarBg,
                border = border,
                onSurface = colors.onSurface,
                muted = muted,
                playEnter = playEnter.value
            )
        }

    }
}
