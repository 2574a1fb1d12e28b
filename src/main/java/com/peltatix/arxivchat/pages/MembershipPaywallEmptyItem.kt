/*
 * Adapts fixed paywall values into a lazy-list item lambda. When it is invoked inside a LazyColumn
 * item, it ignores the item scope and forwards each captured value unchanged to
 * EmptyGoogleProductsState.
 */
package com.peltatix.arxivchat.pages

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.peltatix.arxivchat.model.PaymentChannel

class MembershipPaywallEmptyItem(
    private val selectedChannel: PaymentChannel,
    private val productsError: String?,
    private val billingDiagnostics: String?,
    private val onRetryLoadProducts: () -> Unit,
    private val textColor: Color,
    private val muted: Color,
    private val border: Color,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // All styling and the retry callback come only from the constructor, so nothing here
        // depends on the list's state.
        EmptyGoogleProductsState(
        selectedChannel = selectedChannel,
        productsError = productsError,
        billingDiagnostics = billingDiagnostics,
        onRetryLoadProducts = onRetryLoadProducts,
        textColor = textColor,
        muted = muted,
        border = border
    )
    }
}
