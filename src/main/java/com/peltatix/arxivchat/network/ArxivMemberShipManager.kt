/*
 * Manages paid membership for three payment channels and exposes the results as Compose state that
 * the UI reads. Google Play goes through a single shared BillingClient: loading products connects
 * it, queries subscription and one-time product details into PaymentItems and a lookup map, and
 * checks purchases the user already owns. A purchase started with that map's entries reports back
 * through onPurchasesUpdated, which acknowledges the purchase, writes a Google Play MembershipInfo
 * and fires the stored callback once. Alipay and WeChat only fill in fixed local product lists. So
 * Google products must be loaded before a purchase can start, and disconnect drops the client and
 * the lookup map.
 */
package com.peltatix.arxivchat.network

import android.app.Activity
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.peltatix.arxivchat.R
import com.peltatix.arxivchat.model.MembershipInfo
import com.peltatix.arxivchat.model.PaymentChannel
import com.peltatix.arxivchat.model.PaymentItem

/**
 * Registered as the BillingClient's purchase listener in ensureBillingReady, so every purchase
 * result for the shared client arrives at onPurchasesUpdated.
 */
object ArxivMemberShipManager : PurchasesUpdatedListener {
    /**
     * Only ensureBillingReady sets this and disconnect clears it; other methods treat a null or
     * not-ready client as "not connected".
     */
    private var billingClient: BillingClient? = null
    /**
     * Holds the callback for the one purchase in flight; a second startGooglePlayPurchase replaces
     * it without invoking the earlier one, and consumePurchaseCallback clears it on first use.
     */
    private var purchaseCallback: ((Boolean, String?) -> Unit)? = null

    private val _productsState = mutableStateOf<List<PaymentItem>>(emptyList())
    private val _productsLoading = mutableStateOf(false)
    private val _productsError = mutableStateOf<String?>(null)
    private val _billingDiagnostics = mutableStateOf<String?>(null)
    private val _selectedItem = mutableStateOf<PaymentItem?>(null)
    private val _membershipInfo = mutableStateOf<MembershipInfo?>(null)
    /**
     * Recomputed whenever _membershipInfo changes, so composables reading isVipState recompose
     * when membership is granted, replaced or cleared.
     */
    private val _isVipState = derivedStateOf { _membershipInfo.value?.isVip == true }
    private val _googlePlayReady = mutableStateOf(false)
    private val _googlePurchaseLoading = mutableStateOf(false)
    /**
     * Keyed by PaymentItem id: the bare product id for one-time products, "productId:basePlanId"
     * for subscription base plans; filled only by mapDetailsToPaymentItems and read by
     * startGooglePlayPurchase.
     */
    private val googleEntryMap = mutableMapOf<String, GoogleProductEntry>()

    //订阅类商品（按 Base Plan 生成多个可购买项）
    private val googleSubsProductIds = listOf(
        "arxivchat_subscription",
    )
    // 一次性内购商品（如终身会员）
    private val googleInAppProductIds = listOf(
        "arxivchat_lifetime",
    )
    private val preferredBasePlanIds = listOf(
        "monthly-plan",
        "yearly-plan"
    )

    val productsState: State<List<PaymentItem>> = _productsState
    val productsLoading: State<Boolean> = _productsLoading
    val productsError: State<String?> = _productsError
    val billingDiagnostics: State<String?> = _billingDiagnostics
    /**
     * Exposed as MutableState rather than State, so callers can change the selection directly.
     */
    val selectedItem = _selectedItem
    val membershipInfo: State<MembershipInfo?> = _membershipInfo
    val isVip: Boolean
        get() = _membershipInfo.value?.isVip == true
    /**
     * The property getter already compiles to isVip() on the JVM, so this function is renamed for
     * Java callers to avoid a signature clash.
     */
    @JvmName("isVipNow")
    fun isVip(): Boolean = isVip
    val isVipState: State<Boolean> = _isVipState
    @JvmName("isVipStateOf")
    fun isVipState(): State<Boolean> = _isVipState
    val googlePlayReady: State<Boolean> = _googlePlayReady
    val googlePurchaseLoading: State<Boolean> = _googlePurchaseLoading

    /**
     * Clears the previous error and diagnostics before dispatching, so stale messages from another
     * channel never remain once the new channel's loader runs.
     */
    fun loadProducts(channel: PaymentChannel, context: Context) {
        _productsError.value = null
        _billingDiagnostics.value = null
        when (channel) {
            PaymentChannel.GooglePlay -> loadGooglePlayProducts(context)
            PaymentChannel.Alipay -> loadAlipayProducts(context)
            PaymentChannel.WeChat -> loadWeChatProducts(context)
        }
    }

    /**
     * Resets the list, selection and loading flags before connecting, so the UI shows an empty
     * loading state until publishResult or onError settles it.
     */
    private fun loadGooglePlayProducts(context: Context) {
        _billingDiagnostics.value = buildBillingEnvironmentSummary(context)
        _productsLoading.value = true
        _googlePurchaseLoading.value = true
        _productsState.value = emptyList()
        _selectedItem.value = null
        debugToast(context, "Google 商品加载开始 ${buildBillingEnvironmentSummary(context)}")

        // On success, product details and owned purchases are queried in parallel; neither waits
        // for the other.
        ensureBillingReady(
            context = context,
            onReady = {
                debugToast(context, "Billing 已连接，开始查询商品")
                queryGooglePlayProducts(context)
                queryOwnedPurchases()
            },
            onError = { error ->
                _productsLoading.value = false
                _googlePurchaseLoading.value = false
                _productsState.value = emptyList()
                _productsError.value = error
                _selectedItem.value = null
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show()
                debugToast(context, "Billing 连接失败: $error")
            }
        )
    }

    /**
     * Requires a ready client and an item whose id is in googleEntryMap, which only a finished
     * Google product load fills; the final outcome reaches the callback from onPurchasesUpdated
     * unless launching fails right away.
     */
    fun startGooglePlayPurchase(
        activity: Activity,
        item: PaymentItem,
        callback: (Boolean, String?) -> Unit
    ) {
        val client = billingClient
        if (client == null || !client.isReady) {
            callback(false, "Google Play Billing 未就绪")
            return
        }
        val entry = googleEntryMap[item.id]
        if (entry == null) {
            callback(false, "商品信息不存在，请稍后重试")
            debugToast(activity, "购买失败: 未找到商品 ${item.id}")
            return
        }
        purchaseCallback = callback

        val paramsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(entry.productDetails)
        // Only subscriptions need the offer token that picks the base plan; one-time products are
        // launched from their ProductDetails alone.
        if (entry.productType == BillingClient.ProductType.SUBS && !entry.offerToken.isNullOrBlank()) {
            paramsBuilder.setOfferToken(entry.offerToken)
        }
        val flowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(listOf(paramsBuilder.build()))
            .build()
        val result = client.launchBillingFlow(activity, flowParams)
        // A failure to launch means no onPurchasesUpdated will follow for this attempt, so the
        // stored callback is consumed here with the failure message.
        if (result.responseCode != BillingClient.BillingResponseCode.OK) {
            consumePurchaseCallback(false, result.debugMessage.ifBlank { "拉起支付失败" })
            debugToast(activity, "拉起支付失败: ${result.responseCode} ${result.debugMessage}")
        }
    }

    /**
     * Queries subscription and one-time purchases separately and reports once, after both queries
     * have answered.
     */
    fun restoreGooglePlayPurchases(callback: ((Boolean, String?) -> Unit)? = null) {
        val client = billingClient
        if (client == null || !client.isReady) {
            callback?.invoke(false, "Billing 未连接")
            return
        }

        // Counts outstanding queries; finishOne reports only when it reaches zero. Example: SUBS
        // answers with one PURCHASED item and INAPP fails, so hasValidPurchases is true and the
        // callback gets success even though latestError is set.
        var pendingTypes = 2
        var hasValidPurchases = false
        var latestError: String? = null

        fun finishOne() {
            pendingTypes -= 1
            if (pendingTypes == 0) {
                if (hasValidPurchases) {
                    callback?.invoke(true, null)
                } else {
                    callback?.invoke(false, latestError?.takeIf { it.isNotBlank() } ?: "没有可恢复订单")
                }
            }
        }

        fun queryByType(productType: String) {
            client.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                    .setProductType(productType)
                    .build()
            ) { billingResult, purchases ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    val activePurchases = purchases.filter {
                        it.purchaseState == Purchase.PurchaseState.PURCHASED
                    }
                    if (activePurchases.isNotEmpty()) {
                        hasValidPurchases = true
                        activePurchases.forEach { purchase ->
                            grantGooglePlayMembership(purchase.products.firstOrNull())
                        }
                    }
                } else {
                    // Only the last failure message is kept; it is shown only when neither query
                    // found an active purchase.
                    latestError = billingResult.debugMessage.ifBlank { "恢复购买失败" }
                }
                finishOne()
            }
        }

        // Both queries are started before either answers, so the counter must already hold 2 when
        // the first callback runs.
        queryByType(BillingClient.ProductType.SUBS)
        queryByType(BillingClient.ProductType.INAPP)
    }

    /**
     * Receives results of flows launched on the shared client; every branch ends by consuming the
     * purchase callback, directly or through handlePurchase.
     */
    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?
    ) {
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                if (purchases.isNullOrEmpty()) {
                    consumePurchaseCallback(false, "支付结果为空")
                    return
                }
                // Each purchase is handled in turn, but only the first call to
                // consumePurchaseCallback reaches the caller, since the callback is cleared after
                // one use.
                purchases.forEach { purchase ->
                    handlePurchase(purchase)
                }
            }

            BillingClient.BillingResponseCode.USER_CANCELED -> {
                consumePurchaseCallback(false, "已取消支付")
            }

            else -> {
                consumePurchaseCallback(false, billingResult.debugMessage.ifBlank { "支付失败" })
            }
        }
    }

    /**
     * Grants membership only for PURCHASED; already acknowledged purchases are granted at once,
     * others are acknowledged first and granted only if acknowledgement succeeds.
     */
    private fun handlePurchase(purchase: Purchase) {
        when (purchase.purchaseState) {
            Purchase.PurchaseState.PURCHASED -> {
                if (purchase.isAcknowledged) {
                    grantGooglePlayMembership(purchase.products.firstOrNull())
                    consumePurchaseCallback(true, null)
                    return
                }
                val client = billingClient
                if (client == null) {
                    consumePurchaseCallback(false, "Billing 未连接")
                    return
                }
                val ackParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
                client.acknowledgePurchase(ackParams) { ackResult ->
                    if (ackResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        grantGooglePlayMembership(purchase.products.firstOrNull())
                        consumePurchaseCallback(true, null)
                    } else {
                        consumePurchaseCallback(
                            false,
                            ackResult.debugMessage.ifBlank { "确认订单失败" }
                        )
                    }
                }
            }

            // A pending purchase grants nothing yet; the caller is told to check later.
            Purchase.PurchaseState.PENDING -> {
                consumePurchaseCallback(false, "订单处理中，请稍后在 Google Play 查看")
            }

            else -> {
                consumePurchaseCallback(false, "订单状态异常")
            }
        }
    }

    /**
     * Overwrites the whole membership record with a Google Play one carrying only the product id;
     * with several owned purchases, the last one processed sets the stored product id.
     */
    private fun grantGooglePlayMembership(productId: String?) {
        _membershipInfo.value = MembershipInfo(
            true,
            productId,
            null,
            PaymentChannel.GooglePlay,
        )
    }

    /**
     * Runs one details query per product type and publishes the combined list once every started
     * query has answered.
     */
    private fun queryGooglePlayProducts(context: Context) {
        val client = billingClient ?: return
        googleEntryMap.clear()
        val mappedItems = mutableListOf<PaymentItem>()
        var pendingRequestCount = 0
        var firstError: String? = null

        // Called after each query callback and once more after both queries are issued; it returns
        // early while any query is outstanding, and if both id lists were empty nothing was
        // counted and it publishes an empty result right away.
        fun publishResult() {
            if (pendingRequestCount > 0) return
            _productsLoading.value = false
            _googlePurchaseLoading.value = false
            val sortedProducts = mappedItems.sortedWith { left, right ->
                fun rank(item: PaymentItem): Int {
                    val id = item.id.lowercase()
                    return when {
                        "month" in id -> 0
                        "year" in id || "annual" in id -> 1
                        "life" in id || "lifetime" in id -> 2
                        else -> 3
                    }
                }
                compareValues(rank(left), rank(right))
            }
            _productsState.value = sortedProducts
            // An empty list is reported as an error, preferring the first query's failure message
            // over the generic hint.
            _productsError.value = if (sortedProducts.isEmpty()) {
                firstError ?: "未查询到 Google 商品，请检查 Play Console 商品状态和当前安装来源"
            } else {
                null
            }
            _selectedItem.value = sortedProducts.firstOrNull()
            debugToast(context, "Google 商品查询完成: ${sortedProducts.size} 个")
            if (sortedProducts.isEmpty()) {
                _billingDiagnostics.value = buildBillingEnvironmentSummary(context)
                Toast.makeText(context, _productsError.value, Toast.LENGTH_LONG).show()
                debugToast(context, "商品为空: ${firstError ?: "无错误信息"}")
            }
        }

        // Increments the counter before the async call so publishResult cannot fire early; a type
        // with no ids adds no request.
        fun queryByType(productIds: List<String>, productType: String) {
            if (productIds.isEmpty()) return
            pendingRequestCount += 1
            val productList = productIds.map { productId ->
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(productType)
                    .build()
            }

            client.queryProductDetailsAsync(
                QueryProductDetailsParams.newBuilder()
                    .setProductList(productList)
                    .build()
            ) { billingResult, detailsList ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    debugToast(context, "$productType 查询成功: ${detailsList.productDetailsList.size} 个 ProductDetails")
                    mappedItems += mapDetailsToPaymentItems(detailsList.productDetailsList, context)
                } else {
                    // Only the first failure is kept and toasted; a later failure of the other
                    // type is counted down silently.
                    if (firstError == null) {
                        firstError = billingResult.debugMessage.ifBlank { "加载商品失败" }
                        debugToast(context, "$productType 查询失败: ${billingResult.responseCode} ${billingResult.debugMessage}")
                    }
                }
                pendingRequestCount -= 1
                publishResult()
            }
        }

        queryByType(googleSubsProductIds, BillingClient.ProductType.SUBS)
        queryByType(googleInAppProductIds, BillingClient.ProductType.INAPP)
        publishResult()
    }

    /**
     * Also fills googleEntryMap as a side effect, so each returned item can later be bought by its
     * id.
     */
    private fun mapDetailsToPaymentItems(
        detailsList: List<ProductDetails>,
        context: Context
    ): List<PaymentItem> {
        val mapped = mutableListOf<PaymentItem>()
        detailsList.forEach { detail ->
            when (detail.productType) {
                BillingClient.ProductType.INAPP -> {
                    // A one-time product without a one-time offer is skipped entirely: no item and
                    // no map entry.
                    val offer = detail.oneTimePurchaseOfferDetails ?: return@forEach
                    val productId = detail.productId
                    googleEntryMap[productId] = GoogleProductEntry(
                        productDetails = detail,
                        productType = BillingClient.ProductType.INAPP,
                    )
                    // One-time items are titled with the local lifetime strings rather than the
                    // product's Play name and description.
                    mapped += PaymentItem(
                        productId,
                        context.getString(R.string.lifetime_plan_title),
                        context.getString(R.string.lifetime_plan_desc),
                        offer.formattedPrice,
                        context.getString(R.string.lifetime_plan_title),
                    )
                }

                BillingClient.ProductType.SUBS -> {
                    // Produces one purchasable item per subscription offer, each keyed by product
                    // id plus base plan id and carrying that offer's token.
                    val offers = detail.subscriptionOfferDetails ?: emptyList()
                    offers.forEach { offer ->
                        val pricePhase = offer.pricingPhases.pricingPhaseList.lastOrNull() ?: return@forEach
                        val basePlanId = offer.basePlanId
                        val itemId = "${detail.productId}:$basePlanId"
                        googleEntryMap[itemId] = GoogleProductEntry(
                            productDetails = detail,
                            productType = BillingClient.ProductType.SUBS,
                            offerToken = offer.offerToken,
                            basePlanId = basePlanId,
                        )
                        mapped += PaymentItem(
                            itemId,
                            basePlanId,
                            detail.description,
                            pricePhase.formattedPrice,
                            detail.name,
                        )
                    }
                }
            }
        }
        return mapped
    }

    /**
     * Restores membership from purchases already owned when products load; failures are ignored
     * and never clear existing membership.
     */
    private fun queryOwnedPurchases() {
        val client = billingClient ?: return
        queryPurchasesOfType(client, BillingClient.ProductType.SUBS)
        queryPurchasesOfType(client, BillingClient.ProductType.INAPP)
    }

    private fun queryPurchasesOfType(client: BillingClient, productType: String) {
        client.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder()
                .setProductType(productType)
                .build()
        ) { result, purchases ->
            if (result.responseCode != BillingClient.BillingResponseCode.OK) {
                return@queryPurchasesAsync
            }
            // Only PURCHASED purchases grant membership; pending ones are passed over.
            purchases.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
                .forEach { purchase ->
                    grantGooglePlayMembership(purchase.products.firstOrNull())
                }
        }
    }

    /**
     * Reuses a ready client; otherwise builds and connects a new one, so onReady or onError runs
     * asynchronously after setup finishes.
     */
    private fun ensureBillingReady(
        context: Context,
        onReady: () -> Unit,
        onError: (String) -> Unit
    ) {
        val client = billingClient
        if (client != null && client.isReady) {
            _googlePlayReady.value = true
            onReady()
            return
        }

        // The application context keeps the long-lived client from holding an Activity; enabling
        // pending purchases for one-time products is required for the client to build.
        val newClient = BillingClient.newBuilder(context.applicationContext)
            .setListener(this)
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .build()
        // Stored before the connection finishes, so other methods see a client that is not yet
        // ready until setup succeeds.
        billingClient = newClient

        newClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    _googlePlayReady.value = true
                    _billingDiagnostics.value = buildBillingEnvironmentSummary(context)
                    onReady()
                } else {
                    _googlePlayReady.value = false
                    _billingDiagnostics.value = buildBillingEnvironmentSummary(context)
                    onError(formatBillingSetupError(context, billingResult))
                }
            }

            // Marks the client not ready and reports through onError; nothing here reconnects, so
            // a later loadProducts has to rebuild the client.
            override fun onBillingServiceDisconnected() {
                _googlePlayReady.value = false
                _billingDiagnostics.value = buildBillingEnvironmentSummary(context)
                onError(
                    "Google Play Billing 已断开，请稍后重试。" +
                            buildBillingEnvironmentSummary(context)
                )
            }
        })
    }

    /**
     * Combines the response label, debug message and environment summary into one message.
     * Example: code 3 gives "Billing unavailable(BILLING_UNAVAILABLE/3): ..." followed by the
     * installer and package state.
     */
    internal fun formatBillingSetupError(context: Context, billingResult: BillingResult): String {
        val code = billingResult.responseCode
        val label = billingResponseLabel(code)
        val debugMessage = billingResult.debugMessage.ifBlank { "no debug message" }
        // 附带当前安装环境信息
        val diagnostics = buildBillingEnvironmentSummary(context)
        return when (code) {
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE ->
                "Billing unavailable($label): $debugMessage。$diagnostics"

            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE ->
                "Billing service unavailable($label): $debugMessage。$diagnostics"

            else ->
                "Google Play Billing 连接失败($label): $debugMessage。$diagnostics"
        }
    }

    /**
     * Returns a readable name with its numeric code for logs; unlisted codes fall back to "CODE/"
     * plus the number, such as "CODE/-1".
     */
    private fun billingResponseLabel(code: Int): String {
        return when (code) {
            BillingClient.BillingResponseCode.OK -> "OK/0"
            BillingClient.BillingResponseCode.USER_CANCELED -> "USER_CANCELED/1"
            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> "SERVICE_UNAVAILABLE/2"
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> "BILLING_UNAVAILABLE/3"
            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> "ITEM_UNAVAILABLE/4"
            BillingClient.BillingResponseCode.DEVELOPER_ERROR -> "DEVELOPER_ERROR/5"
            BillingClient.BillingResponseCode.ERROR -> "ERROR/6"
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> "ITEM_ALREADY_OWNED/7"
            BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> "ITEM_NOT_OWNED/8"
            BillingClient.BillingResponseCode.NETWORK_ERROR -> "NETWORK_ERROR/12"
            else -> "CODE/$code"
        }
    }

    /**
     * getApplicationInfo throws when a package is not installed, so the failure branch reports
     * "missing", while an installed but disabled package reports "disabled".
     */
    internal fun buildBillingEnvironmentSummary(context: Context): String {
        val pm = context.packageManager
        val installer = getInstallerPackageNameCompat(context, pm) ?: "unknown"
        val playStore = runCatching {
            pm.getApplicationInfo("com.android.vending", 0).enabled
        }.fold(
            onSuccess = { enabled -> if (enabled) "present" else "disabled" },
            onFailure = { "missing" }
        )
        val playServices = runCatching {
            pm.getApplicationInfo("com.google.android.gms", 0).enabled
        }.fold(
            onSuccess = { enabled -> if (enabled) "present" else "disabled" },
            onFailure = { "missing" }
        )
        return "installer=$installer, playStore=$playStore, playServices=$playServices, package=${context.packageName}"
    }

    /**
     * True only when the Play Store is installed and enabled and it installed this app; a
     * sideloaded build returns false even with the Play Store present.
     */
    fun isGooglePlayAvailable(context: Context): Boolean {
        val pm = context.packageManager
        val installSource = getInstallerPackageNameCompat(context, pm)
        val playEnabled = runCatching {
            pm.getApplicationInfo("com.android.vending", 0).enabled
        }.getOrDefault(false)
        return playEnabled && installSource == "com.android.vending"
    }

    /**
     * Android R and newer use getInstallSourceInfo, older versions the deprecated call; any
     * exception yields null, which callers show as "unknown" or treat as not installed by Play.
     */
    @Suppress("DEPRECATION")
    private fun getInstallerPackageNameCompat(
        context: Context,
        pm: PackageManager
    ): String? {
        return runCatching {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                pm.getInstallSourceInfo(context.packageName).installingPackageName
            } else {
                pm.getInstallerPackageName(context.packageName)
            }
        }.getOrNull()
    }

    /**
     * The field is cleared before invoking, so each callback fires at most once and may itself
     * start a new purchase that sets a fresh callback.
     */
    private fun consumePurchaseCallback(success: Boolean, message: String?) {
        val callback = purchaseCallback
        purchaseCallback = null
        callback?.invoke(success, message)
    }

    /**
     * Shows nothing unless the app is built debuggable; messages are cut to 110 characters to fit
     * a short toast.
     */
    private fun debugToast(context: Context, message: String) {
        val isDebug = (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        if (!isDebug) return
        Toast.makeText(context.applicationContext, "[GP] ${message.take(110)}", Toast.LENGTH_SHORT).show()
    }

    /**
     * Ends and forgets the client and lookup map, so Google products must be reloaded before
     * buying; the product list, selection and membership are left as they are.
     */
    fun disconnect() {
        billingClient?.endConnection()
        billingClient = null
        googleEntryMap.clear()
        _googlePlayReady.value = false
        _productsLoading.value = false
        _productsError.value = null
        _billingDiagnostics.value = null
        _googlePurchaseLoading.value = false
        purchaseCallback = null
    }

    /**
     * Uses a fixed two-item list with fixed prices and no network call, so loading finishes
     * immediately and the annual plan is preselected.
     */
    private fun loadAlipayProducts(context: Context) {
        _productsLoading.value = false
        _productsError.value = null
        _billingDiagnostics.value = null
        val annualTitle = context.getString(R.string.annual_plan_title)
        val annualDesc = context.getString(R.string.annual_plan_desc)
        val annualSubject = context.getString(R.string.annual_plan_subject)
        val lifetimeTitle = context.getString(R.string.lifetime_plan_title)
        val lifetimeDesc = context.getString(R.string.lifetime_plan_desc)
        val lifetimeSubject = context.getString(R.string.lifetime_plan_subject)
        _productsState.value = listOf(
            PaymentItem("year_alipay", annualTitle, annualDesc, "¥108", annualSubject),
            PaymentItem("life_alipay", lifetimeTitle, lifetimeDesc, "¥218", lifetimeSubject)
        )
        _selectedItem.value = _productsState.value.firstOrNull()
    }

    /**
     * Mirrors the Alipay loader, differing only in the item ids.
     */
    private fun loadWeChatProducts(context: Context) {
        _productsLoading.value = false
        _productsError.value = null
        _billingDiagnostics.value = null
        val annualTitle = context.getString(R.string.annual_plan_title)
        val annualDesc = context.getString(R.string.annual_plan_desc)
        val annualSubject = context.getString(R.string.annual_plan_subject)
        val lifetimeTitle = context.getString(R.string.lifetime_plan_title)
        val lifetimeDesc = context.getString(R.string.lifetime_plan_desc)
        val lifetimeSubject = context.getString(R.string.lifetime_plan_subject)
        _productsState.value = listOf(
            PaymentItem("year_wechat", annualTitle, annualDesc, "¥108", annualSubject),
            PaymentItem("life_wechat", lifetimeTitle, lifetimeDesc, "¥218", lifetimeSubject)
        )
        _selectedItem.value = _productsState.value.firstOrNull()
    }

    /**
     * Replaces membership wholesale; passing null clears it, which turns isVip and isVipState
     * false.
     */
    fun updateMembership(info: MembershipInfo?) {
        _membershipInfo.value = info
    }

    /**
     * Remembers what startGooglePlayPurchase needs to launch a flow; offerToken and basePlanId are
     * set only for subscription entries.
     */
    private data class GoogleProductEntry(
        val productDetails: ProductDetails,
        val productType: String,
        val offerToken: String? = null,
        val basePlanId: String? = null
    )
}
