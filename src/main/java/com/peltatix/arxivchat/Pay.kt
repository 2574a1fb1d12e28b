/*
 * Runs a three-page pager. Pages 0 and 1 are intros with a Continue button, and page 2 is the
 * paywall: there the skip control fades out and the entrance animation is switched on. At start
 * the screen checks whether the device is in China. That check picks Alipay and shows the channel
 * picker, and then products load for the chosen channel through the membership manager, whose
 * states feed the page content. The buy button's press state drives its scale and glow animations,
 * and the membership dispose effect runs when the screen leaves.
 */
package com.peltatix.arxivchat

import androidx.activity.compose.LocalActivity
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import com.peltatix.arxivchat.model.PaymentChannel
import com.peltatix.arxivchat.network.ArxivMemberShipManager
import com.peltatix.arxivchat.pages.ArxivPayBackButton
import com.peltatix.arxivchat.pages.ArxivPayPagerContent
import com.peltatix.arxivchat.pages.MembershipDisposeEffect
import com.peltatix.arxivchat.pages.TopBarActionsContent
import com.peltatix.arxivchat.pages.advancePage
import com.peltatix.arxivchat.ui.theme.isDark
import com.peltatix.arxivchat.utils.isDeviceInChina
import com.peltatix.arxivchat.viewmodel.ArxivPayViewModel
import kotlinx.coroutines.launch

/**
 * The root "pay" destination: two intro pages, then the paywall. Inside China the user picks
 * Alipay or WeChat Pay; elsewhere Google Play sells the plans.
 */
@Composable
fun pay(navController: NavHostController) {
    // LocalActivity is null when no Activity is in the composition, so the plain context stands
    // in.
    val context = LocalActivity.current ?: LocalContext.current
    val viewModel = hiltViewModel<ArxivPayViewModel>()
    val colors = MaterialTheme.colorScheme
    val isDark = colors.isDark()
    val cardBg = if (isDark) Color(0xFF171A21) else Color(0xFFF8F9FB)
    val border = if (isDark) Color(0xFF2C303A) else Color(0xFFE8EBF1)
    val muted = colors.onSurfaceVariant
    val scope = rememberCoroutineScope()
    val pagerState = rememberPagerState(pageCount = { 3 })
    // Wrapping the page in derivedStateOf means readers of activePage are told only when the page
    // index changes.
    val activePage = remember { derivedStateOf { pagerState.currentPage } }
    // The target is 1f on the intro pages and 0f on the paywall; for example, moving from page 1
    // to page 2 animates it from 1 to 0.
    val skipProgress = animateFloatAsState(if (activePage.value < 2) 1f else 0f, label = "skip")
    val buyInteraction = remember { MutableInteractionSource() }
    val buyPressed by buyInteraction.collectIsPressedAsState()
    // Pressing shrinks the buy button to 96% and raises the glow alpha from 0.35 to 0.6; both
    // animate back on release.
    val buyScale = animateFloatAsState(if (buyPressed) 0.96f else 1f, label = "buyScale")
    val buyGlowAlpha = animateFloatAsState(if (buyPressed) 0.6f else 0.35f, label = "buyGlow")
    val playEnter = remember { mutableStateOf(false) }
    // null means the region check has not finished. After that, true or false says whether the
    // channel picker is shown, and the product load waits until the value is not null.
    val showChannelSelection = remember { mutableStateOf<Boolean?>(null) }
    // remember keeps the first result, so Play availability is checked once each time this screen
    // enters composition.
    val googlePlayAvailable = remember { ArxivMemberShipManager.isGooglePlayAvailable(context) }
    // Google Play is the default. The region check may replace it with Alipay before any products
    // load.
    val selectedChannel = remember { mutableStateOf(PaymentChannel.GooglePlay) }

    LaunchedEffect(Unit) {
        // The channel is written before the flag in the same pass with no suspension between them,
        // so the load effect's first real run inside China already sees Alipay.
        val inChina = isDeviceInChina()
        if (inChina) selectedChannel.value = PaymentChannel.Alipay
        showChannelSelection.value = inChina
    }
    // Products load once the channel is known, and again whenever the user picks another one.
    LaunchedEffect(showChannelSelection.value, selectedChannel.value) {
        // The run with a null flag loads nothing. Outside China, Google Play products load once
        // the flag turns false. Inside China, each later channel pick loads again.
        if (showChannelSelection.value != null) ArxivMemberShipManager.loadProducts(selectedChannel.value, context)
    }
    LaunchedEffect(activePage.value) {
        // playEnter is set here and never reset in this function, so swiping back from page 2 does
        // not replay the entrance.
        if (activePage.value >= 2) playEnter.value = true
    }
    // MembershipDisposeEffect provides this effect's dispose handler, so its cleanup runs when the
    // screen leaves the composition.
    DisposableEffect(Unit) { MembershipDisposeEffect() }

    Scaffold(
        topBar = {
            Row(
                modifier = Modifier.fillMaxWidth().statusBarsPadding().padding(horizontal = 4.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                ArxivPayBackButton(navController, scope, activePage, pagerState, colors.onSurface)
                TopBarActionsContent(colors, skipProgress, scope, pagerState, navController, activePage)
            }
        },
        bottomBar = {
            if (activePage.value < 2) {
                Button(
                    onClick = { scope.launch { advancePage(pagerState, activePage) } },
                    modifier = Modifier.fillMaxWidth().navigationBarsPadding().padding(16.dp)
                ) {
                    Text(stringResource(R.string.button_continue))
                }
            }
        },
        containerColor = colors.background
    ) { innerPadding ->
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.padding(innerPadding).fillMaxSize()
        ) { page ->
            ArxivPayPagerContent(
                page = page,
                isDark = isDark,
                cardBg = cardBg,
                border = border,
                colors = colors,
                products = ArxivMemberShipManager.productsState.value,
                productsLoading = ArxivMemberShipManager.productsLoading.value,
                productsError = ArxivMemberShipManager.productsError.value,
                billingDiagnostics = ArxivMemberShipManager.billingDiagnostics.value,
                selectedItem = ArxivMemberShipManager.selectedItem,
                showChannelSelection = showChannelSelection.value == true,
                googlePlayAvailable = googlePlayAvailable,
                selectedChannel = selectedChannel,
                context = context,
                viewModel = viewModel,
                navController = navController,
                buyInteraction = buyInteraction,
                bottomBarBg = colors.background,
                muted = muted,
                buyScale = buyScale,
                buyGlowAlpha = buyGlowAlpha,
                playEnter = playEnter
            )
        }
    }
}
