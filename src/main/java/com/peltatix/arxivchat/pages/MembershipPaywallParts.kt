/*
 * Building blocks of the membership paywall: a header with the premium mark, the fixed list of
 * membership features, one selectable card per payment plan, and the panel shown when a channel
 * returns no plans. Each piece takes its text, muted and border colours from the caller, so the
 * screen picks its light or dark styling once and passes it down. paywallEnterModifier is applied
 * per row with rising indices, so the rows appear one after another once playEnter turns true.
 * paymentChannelNameRes maps a channel to its label, which the empty panel uses to name the
 * selected channel.
 */
package com.peltatix.arxivchat.pages

import androidx.annotation.StringRes
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.RadioButtonUnchecked
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.peltatix.arxivchat.R
import com.peltatix.arxivchat.model.PaymentChannel
import com.peltatix.arxivchat.model.PaymentItem
import com.peltatix.arxivchat.ui.theme.AppColor
import com.peltatix.arxivchat.utils.FontManager
import com.peltatix.arxivchat.utils.isChinese

/**
 * One gold is used for both the header's premium icon and the VIP tag background, so the two
 * always match.
 */
private val PremiumGold = Color(0xFFFFB300)

// 会员权益，按显示顺序
private val membershipFeatures = listOf(
    R.string.feature_smart_analysis,
    R.string.feature_summary_paper,
    R.string.feature_daily_report,
    R.string.feature_translate,
    R.string.feature_no_ads,
    R.string.feature_cancel_subscription
)

/**
 * The when covers each PaymentChannel value with no else branch, so a new channel will not compile
 * here until it is given a label.
 */
@StringRes
internal fun paymentChannelNameRes(channel: PaymentChannel): Int = when (channel) {
    PaymentChannel.GooglePlay -> R.string.google_pay
    PaymentChannel.Alipay -> R.string.alipay_pay
    PaymentChannel.WeChat -> R.string.wechat_pay
}

/**
 * Staggered enter animation of the paywall rows: the row with the given index fades in and slides
 * up 60 ms after the one before it. Rows stay hidden until playEnter is true.
 */
@Composable
internal fun paywallEnterModifier(playEnter: Boolean, index: Int): Modifier {
    // The delay applies only on the way in. With index 3 the row waits 180 ms and then animates
    // for 420 ms. When playEnter turns false, every row goes back to 0 at once with no delay. The
    // index is part of the label so each row's animation can be told apart.
    val progress by animateFloatAsState(
        targetValue = if (playEnter) 1f else 0f,
        animationSpec = tween(
            durationMillis = 420,
            delayMillis = if (playEnter) index * 60 else 0,
            easing = FastOutSlowInEasing
        ),
        label = "paywallEnter$index"
    )
    // Progress is read inside graphicsLayer, so only the drawing changes and the row keeps its
    // layout space. At 0 the row is invisible and 24 dp lower; at 0.5 it is half opaque and 12 dp
    // lower.
    return Modifier.graphicsLayer {
        alpha = progress
        translationY = (1f - progress) * 24.dp.toPx()
    }
}

@Composable
internal fun MembershipHeaderRow(
    textColor: Color,
    muted: Color,
    modifier: Modifier = Modifier
) {
    // The weighted column takes whatever width the icon and tag leave over, which keeps the VIP
    // tag at the right end however long the titles are.
    Row(
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            imageVector = Icons.Filled.WorkspacePremium,
            contentDescription = null,
            tint = PremiumGold,
            modifier = Modifier.size(30.dp)
        )
        Spacer(modifier = Modifier.width(10.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = stringResource(R.string.membership_info),
                color = textColor,
                fontSize = 17.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = FontManager.sourceHanSerifCN
            )
            Text(
                text = stringResource(R.string.membership_unlockFeatures),
                color = muted,
                fontSize = 13.sp,
                fontFamily = FontManager.sourceHanSerifCN
            )
        }
        // The background comes before the padding, so the gold fills the padded area around the
        // label text.
        Text(
            text = stringResource(R.string.vip_label),
            color = Color.White,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier
                .background(PremiumGold, RoundedCornerShape(6.dp))
                .padding(horizontal = 8.dp, vertical = 2.dp)
        )
    }
}

@Composable
internal fun MembershipFeatureList(
    textColor: Color,
    muted: Color,
    modifier: Modifier = Modifier
) {
    // The features are spaced 10 dp apart and appear in membershipFeatures order.
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        membershipFeatures.forEach { resId ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The circle is drawn at the full 22 dp, and the padding after it insets the check
                // mark by 3 dp. The circle's tint is the muted colour at 15% alpha.
                Icon(
                    imageVector = Icons.Filled.Check,
                    contentDescription = null,
                    tint = AppColor,
                    modifier = Modifier
                        .size(22.dp)
                        .background(muted.copy(alpha = 0.15f), CircleShape)
                        .padding(3.dp)
                )
                Spacer(modifier = Modifier.width(10.dp))
                Text(
                    text = stringResource(resId),
                    color = textColor,
                    fontSize = 15.sp,
                    fontFamily = FontManager.sourceHanSerifCN
                )
            }
        }
    }
}

/**
 * One plan: a radio mark, title and description, the price, and the badge (the caller's, else the
 * item's own) over the top-right corner.
 */
@Composable
internal fun NewPlanOptionCard(
    item: PaymentItem,
    selected: Boolean,
    badge: String?,
    isDark: Boolean,
    textColor: Color,
    border: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // One shape both clips the background and outlines the border. Because the clip comes before
    // clickable, the press ripple keeps the same rounded corners.
    val shape = RoundedCornerShape(16.dp)
    // A selected card gets a tint of the app colour, stronger in dark theme (18% against 8%). An
    // unselected card is transparent and shows only the border colour.
    val background = when {
        selected && isDark -> AppColor.copy(alpha = 0.18f)
        selected -> AppColor.copy(alpha = 0.08f)
        else -> Color.Transparent
    }
    // The badge is a sibling of the Row inside this Box, so the Row's clip does not cut it off
    // where it overlaps the corner.
    Box(modifier = modifier.fillMaxWidth()) {
        // Selection thickens the border from 1 dp to 2 dp and turns it the app colour. Selection
        // is shown only through the styling here; the caller's onClick decides what gets selected.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(shape)
                .background(background)
                .border(if (selected) 2.dp else 1.dp, if (selected) AppColor else border, shape)
                .clickable(onClick = onClick)
                .padding(horizontal = 16.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = if (selected) Icons.Filled.CheckCircle else Icons.Filled.RadioButtonUnchecked,
                contentDescription = null,
                tint = if (selected) AppColor else border,
                modifier = Modifier.size(22.dp)
            )
            Spacer(modifier = Modifier.width(12.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = item.title,
                    color = textColor,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = FontManager.sourceHanSerifCN
                )
                // A blank description is left out entirely, leaving the title alone in the column.
                // A long description stops at two lines.
                if (item.desc.isNotBlank()) {
                    Text(
                        text = item.desc,
                        color = textColor.copy(alpha = 0.6f),
                        fontSize = 12.sp,
                        maxLines = 2,
                        fontFamily = FontManager.sourceHanSerifCN
                    )
                }
            }
            Spacer(modifier = Modifier.width(8.dp))
            // The price keeps its intrinsic width at the right, after an 8 dp gap. It turns the
            // app colour when its card is selected.
            Text(
                text = item.price,
                color = if (selected) AppColor else textColor,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
        }
        (badge ?: item.badge)?.let {
            // The caller's badge takes precedence over the item's own; if both are null, no badge
            // is drawn. The negative offset raises the tag 8 dp above the card's top edge and
            // moves it 12 dp in from the right end.
            Text(
                text = it,
                color = Color.White,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .offset(x = (-12).dp, y = (-8).dp)
                    .background(Color(0xFFFF7043), RoundedCornerShape(8.dp))
                    .padding(horizontal = 8.dp, vertical = 2.dp)
            )
        }
    }
}

/**
 * Shown when the selected channel offers no products: the billing error and diagnostics as the
 * manager reported them, and a retry that loads the products again.
 */
@Composable
internal fun EmptyGoogleProductsState(
    selectedChannel: PaymentChannel,
    productsError: String?,
    billingDiagnostics: String?,
    onRetryLoadProducts: () -> Unit,
    textColor: Color,
    muted: Color,
    border: Color
) {
    // The message names whichever channel is selected, using its localised label.
    val channelName = stringResource(paymentChannelNameRes(selectedChannel))
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .border(1.dp, border, RoundedCornerShape(16.dp))
            .padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // This message and the retry label choose between two fixed texts through isChinese, not
        // through string resources.
        Text(
            text = if (isChinese()) "$channelName 暂无可购买的会员方案" else "No plans available from $channelName",
            color = textColor,
            fontSize = 15.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center,
            fontFamily = FontManager.sourceHanSerifCN
        )
        // The error and the diagnostics each appear only when non-blank, and each brings its own 6
        // dp gap. A null or blank value therefore leaves no empty space.
        if (!productsError.isNullOrBlank()) {
            Spacer(modifier = Modifier.height(6.dp))
            Text(
                text = productsError,
                color = textColor.copy(alpha = 0.8f),
                fontSize = 13.sp,
                textAlign = TextAlign.Center
            )
        }
        if (!billingDiagnostics.isNullOrBlank()) {
            Spacer(modifier = Modifier.height(6.dp))
            Text(
                text = billingDiagnostics,
                color = muted,
                fontSize = 11.sp,
                lineHeight = 15.sp
            )
        }
        Spacer(modifier = Modifier.height(12.dp))
        // Retry only calls the callback. This panel stays on screen until the caller has products
        // to show in its place.
        OutlinedButton(
            onClick = onRetryLoadProducts,
            border = BorderStroke(1.dp, border)
        ) {
            Text(
                text = if (isChinese()) "重试" else "Retry",
                color = textColor,
                fontFamily = FontManager.sourceHanSerifCN
            )
        }
    }
}
