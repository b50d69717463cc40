/*
 * Wraps one BillingClient that reports to this class as its purchase listener. Each store call
 * first connects through a mutex-guarded connect, and the client's callback queries are turned
 * into suspend calls. purchase opens the store's flow and waits on a deferred that
 * onPurchasesUpdated completes, so one purchase flow is awaited at a time. updateActivePurchase
 * writes the premium state both to the preferences and to purchaseStatus.
 */
package com.telriro.premiumhelper.billing

import android.app.Activity
import android.app.Application
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.telriro.premiumhelper.Preferences
import com.telriro.premiumhelper.util.PHResult
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import timber.log.Timber
import kotlin.coroutines.resume

/**
 * The helper's link to Google Play Billing: products for the paywall, the purchase flow and the
 * user's premium state, which follows the purchases the store reports.
 */
class Billing(application: Application, private val preferences: Preferences) : PurchasesUpdatedListener {
    /**
     * The library requires enablePendingPurchases before build; pending purchases then reach
     * onPurchasesUpdated in PENDING state, which this class leaves out.
     */
    private val client = BillingClient.newBuilder(application).setListener(this).enablePendingPurchases().build()
    private val connectMutex = Mutex()
    /**
     * The deferred of the purchase flow being awaited; a new purchase call replaces it, and
     * onPurchasesUpdated completes and clears it.
     */
    private var pendingPurchase: CompletableDeferred<PurchaseResult>? = null

    /**
     * Starts from the stored purchase, so collectors see the premium state at once, before the
     * first refresh answers.
     */
    private val premiumState = MutableStateFlow(preferences.hasActivePurchase())
    val purchaseStatus: StateFlow<Boolean> = premiumState.asStateFlow()

    /**
     * The mutex makes concurrent callers wait for one setup instead of each calling
     * startConnection, and a caller arriving after a successful setup returns true through
     * isReady. The isActive checks keep a later callback, such as a disconnect after setup has
     * resumed, from resuming twice, which would throw.
     */
    private suspend fun connect(): Boolean = connectMutex.withLock {
        if (client.isReady) return true
        suspendCancellableCoroutine { cont ->
            client.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    if (cont.isActive) cont.resume(billingResult.responseCode == BillingClient.BillingResponseCode.OK)
                }

                override fun onBillingServiceDisconnected() {
                    if (cont.isActive) cont.resume(false)
                }
            })
        }
    }

    /**
     * Asks for one product of one type; a non-OK answer or an empty list gives null.
     */
    private suspend fun queryProduct(sku: String, type: String): ProductDetails? {
        val params = QueryProductDetailsParams.newBuilder().setProductList(
            listOf(QueryProductDetailsParams.Product.newBuilder().setProductId(sku).setProductType(type).build())
        ).build()
        return suspendCancellableCoroutine { cont ->
            client.queryProductDetailsAsync(params) { result, list ->
                cont.resume(if (result.responseCode == BillingClient.BillingResponseCode.OK) list.firstOrNull() else null)
            }
        }
    }

    /** The store's product for [sku] (a subscription or an in-app item). */
    suspend fun getOffer(sku: String): PHResult<Offer> {
        if (sku.isEmpty()) return PHResult.Failure(IllegalArgumentException("Empty sku"))
        if (!connect()) return PHResult.Failure(IllegalStateException("Billing is not available"))
        // The sku is tried as a subscription first and queried as an in-app product only when no
        // subscription is found.
        val details = queryProduct(sku, BillingClient.ProductType.SUBS)
            ?: queryProduct(sku, BillingClient.ProductType.INAPP)
        // A product that neither query finds still returns Success, holding Offer.Failure;
        // PHResult.Failure is returned only for an empty sku or no connection.
        return PHResult.Success(details?.let { Offer.Real(sku, it) } ?: Offer.Failure(sku))
    }

    /** Starts the store's purchase flow for [offer]; the flow emits the store's answer once. */
    fun purchase(activity: Activity, offer: Offer): Flow<PurchaseResult> = flow {
        if (offer !is Offer.Real || !connect()) {
            emit(PurchaseResult(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE)
                .setDebugMessage("Offer is not available").build(), null))
            return@flow
        }
        // Stored before launchBillingFlow, so onPurchasesUpdated finds it whenever the store
        // answers.
        val deferred = CompletableDeferred<PurchaseResult>().also { pendingPurchase = it }
        // For a subscription the first offer's token is set, which the store needs to sell a
        // subscription; in-app products have no subscription offers, so they get no token.
        val params = BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(
            BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(offer.productDetails)
                .apply { offer.productDetails.subscriptionOfferDetails?.firstOrNull()?.let { setOfferToken(it.offerToken) } }
                .build()
        )).build()
        val launch = client.launchBillingFlow(activity, params)
        // If the store can't open the flow, its answer is emitted at once and the deferred is
        // dropped; otherwise the flow suspends until the user finishes in the store.
        if (launch.responseCode != BillingClient.BillingResponseCode.OK) {
            pendingPurchase = null
            emit(PurchaseResult(launch, null))
        } else {
            emit(deferred.await())
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        // Only PURCHASED purchases count; pending ones are left out until the store reports them
        // as purchased.
        val owned = purchases.orEmpty().filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }.map(::ActivePurchase)
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            // With several owned purchases the last one becomes the stored active purchase; a
            // non-OK answer leaves the stored state as it is.
            owned.lastOrNull()?.let { updateActivePurchase(it.toInfo()) }
        }
        // Completes the waiting purchase flow with the store's answer, failed or not; an update
        // that arrives with no flow waiting only changes the stored state.
        pendingPurchase?.complete(PurchaseResult(billingResult, owned.ifEmpty { null }))
        pendingPurchase = null
    }

    /**
     * Returns null on a non-OK answer, so callers can tell a failed query from an empty list.
     */
    private suspend fun queryOwned(type: String): List<Purchase>? = suspendCancellableCoroutine { cont ->
        client.queryPurchasesAsync(type) { result, list ->
            cont.resume(if (result.responseCode == BillingClient.BillingResponseCode.OK) list else null)
        }
    }

    /** Asks the store which purchases the user owns and updates the premium state from its answer. */
    suspend fun refreshPurchases(): Boolean {
        // Each failure returns the stored state unchanged, so a lost connection never clears
        // premium; only a full answer from both queries can.
        if (!connect()) return preferences.hasActivePurchase()
        val subs = queryOwned(BillingClient.ProductType.SUBS) ?: return preferences.hasActivePurchase()
        val inApp = queryOwned(BillingClient.ProductType.INAPP) ?: return preferences.hasActivePurchase()
        // The last PURCHASED purchase of either type is kept, and subscriptions come first in the
        // list, so an in-app purchase is chosen when both exist; with none, the stored purchase is
        // cleared.
        val active = (subs + inApp).lastOrNull { it.purchaseState == Purchase.PurchaseState.PURCHASED }
        updateActivePurchase(active?.let { ActivePurchase(it).toInfo() })
        Timber.tag("PremiumHelper").d("Purchases refreshed: premium=${active != null}")
        return active != null
    }

    /** Whether the user ever bought anything in the app. */
    suspend fun loadHistoryPurchases(): PHResult<Boolean> {
        if (!connect()) return PHResult.Failure(IllegalStateException("Billing is not available"))
        val subs = queryOwned(BillingClient.ProductType.SUBS) ?: return PHResult.Failure(IllegalStateException("Query failed"))
        val inApp = queryOwned(BillingClient.ProductType.INAPP) ?: return PHResult.Failure(IllegalStateException("Query failed"))
        // Any purchase of either type counts, including pending ones, since no state filter is
        // applied here.
        return PHResult.Success(subs.isNotEmpty() || inApp.isNotEmpty())
    }

    /**
     * The only place that writes the premium state, keeping the preferences and purchaseStatus in
     * step.
     */
    private fun updateActivePurchase(info: ActivePurchaseInfo?) {
        preferences.setActivePurchaseInfo(info)
        premiumState.value = info != null
    }
}
