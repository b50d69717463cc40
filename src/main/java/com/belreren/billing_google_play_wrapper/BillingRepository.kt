/*
 * Wraps a single BillingClient whose life runs from initBilling to release; while no client
 * exists, every query, purchase and consume call returns without doing anything. Callbacks from
 * the client post their answers with postValue, so observers get them on the main thread whatever
 * thread the answer arrived on. Product details from the in-app and subscription queries merge
 * into one shared map. A purchase reported by onPurchasesUpdated, or found by the re-queries,
 * lands in the need-check stream. The caller then decides to consume or only acknowledge it, and
 * the outcome comes back on the success or error stream.
 */
package com.belreren.billing_google_play_wrapper

import android.app.Activity
import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.Purchase as BillingPurchase

/**
 * Talks to Google Play Billing and publishes what it answers as LiveData:
 * - finished setup: the BillingResult of the connection;
 * - updated purchases: the product details loaded so far, by product id;
 * - need-check purchases: bought products not yet consumed (in-app) or acknowledged (subscriptions);
 * - success purchase: a purchase consumed or acknowledged, or an acknowledged subscription owned;
 * - errors: a BillingError with the object concerned.
 */
class BillingRepository(
    private val application: Application
) : PurchasesUpdatedListener, BillingClientStateListener {

    private val TAG = BillingRepository::class.java.simpleName

    /**
     * Null before initBilling and after release; that is what turns the other calls into no-ops.
     */
    private var billingClient: BillingClient? = null

    private val finishedBillingSetupLiveData = MutableLiveData<BillingResult>()
    private val updatedPurchasesLiveData = MutableLiveData<Map<String, ProductDetails>>()
    private val needCheckPurchasesLiveData = MutableLiveData<List<Purchase>>()
    private val successPurchaseLiveData = MutableLiveData<Purchase>()
    private val consumePurchaseLiveData = MutableLiveData<Purchase>()
    /**
     * Nullable so clearLiveData can reset the last error.
     */
    private val errorsLiveData = MutableLiveData<Pair<BillingError, Any?>?>()

    /**
     * Grows across queries and product types; a later answer for the same product id replaces the
     * earlier one, and insertion order is kept. Access is synchronized on the map itself so the
     * two queries' answers merge one at a time.
     */
    private val productDetails = LinkedHashMap<String, ProductDetails>()

    fun getFinishedBillingSetupLiveData() = finishedBillingSetupLiveData
    fun getUpdatedPurchasesLiveData() = updatedPurchasesLiveData
    fun getNeedCheckPurchasesLiveData() = needCheckPurchasesLiveData
    fun getSuccessPurchaseLiveData() = successPurchaseLiveData
    fun getConsumePurchaseLiveData() = consumePurchaseLiveData
    fun getErrorsLiveData() = errorsLiveData

    fun initBilling() {
        Tools.logDebug(TAG, "initBilling()")
        // An existing client is reused, so a second initBilling builds nothing new; only after
        // release is a fresh client built.
        val client = billingClient ?: BillingClient.newBuilder(application)
            .setListener(this)
            .enablePendingPurchases()
            .build()
            .also { billingClient = it }
        // A client that exists but is not ready, for example after a disconnect, is connected
        // again; a ready one is left alone.
        if (!client.isReady) {
            client.startConnection(this)
        }
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        Tools.logDebug(TAG, "onBillingSetupFinished(${billingResult.responseCode})")
        finishedBillingSetupLiveData.postValue(billingResult)
    }

    /**
     * Only logs; nothing reconnects here, so a later initBilling call is what connects again.
     */
    override fun onBillingServiceDisconnected() {
        Tools.logDebug(TAG, "onBillingServiceDisconnected()")
    }

    fun release() {
        Tools.logDebug(TAG, "release()")
        billingClient?.endConnection()
        billingClient = null
    }

    fun clearLiveData() {
        // Uses setValue, so this must run on the main thread. Updated purchases are left as they
        // are, so loaded product details survive the reset.
        finishedBillingSetupLiveData.value = null
        needCheckPurchasesLiveData.value = null
        successPurchaseLiveData.value = null
        consumePurchaseLiveData.value = null
        errorsLiveData.value = null
    }

    /**
     * Product ids don't tell their type, so both in-app products and subscriptions are asked for.
     */
    fun loadProducts(listProducts: List<String>) {
        Tools.logDebug(TAG, "loadProducts($listProducts)")
        if (listProducts.isEmpty()) return
        queryProductDetails(listProducts, BillingClient.ProductType.INAPP)
        queryProductDetails(listProducts, BillingClient.ProductType.SUBS)
    }

    private fun queryProductDetails(listProducts: List<String>, productType: String) {
        val client = billingClient ?: return
        val params = QueryProductDetailsParams.newBuilder()
            .setProductList(listProducts.map { id ->
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(id)
                    .setProductType(productType)
                    .build()
            })
            .build()
        client.queryProductDetailsAsync(params) { billingResult, list ->
            if (BillingUtils.checkResult(billingResult, BillingError.UPDATE_PRODUCT, errorsLiveData) != null && list.isNotEmpty()) {
                synchronized(productDetails) {
                    list.forEach { productDetails[it.productId] = it }
                    // A copy is posted so observers never hold the map that later answers keep
                    // changing. Example: INAPP answers with a, then SUBS answers with b; the
                    // second post carries both a and b.
                    updatedPurchasesLiveData.postValue(LinkedHashMap(productDetails))
                }
            }
        }
    }

    fun makePurchase(activity: Activity, productDetails: ProductDetails, offerToken: String) {
        Tools.logDebug(TAG, "makePurchase(${productDetails.productId})")
        val client = billingClient ?: return
        val detailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(productDetails)
        // An empty token leaves the offer unset on the product params.
        if (offerToken.isNotEmpty()) {
            detailsParams.setOfferToken(offerToken)
        }
        val params = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(listOf(detailsParams.build()))
            .build()
        // The result of the flow arrives later through onPurchasesUpdated, because this repository
        // is the client's listener.
        client.launchBillingFlow(activity, params)
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<BillingPurchase>?) {
        Tools.logDebug(TAG, "onPurchasesUpdated(${billingResult.responseCode})")
        when (billingResult.responseCode) {
            // The item is already owned, so both the unconsumed in-app purchases and the
            // unacknowledged subscriptions are queried again, sending the owned item down the
            // check path.
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                checkNonConsumedPurchases()
                checkNeedCheckPurchases()
            }
            else -> if (BillingUtils.checkResult(billingResult, BillingError.PURCHASE, errorsLiveData) != null) {
                // A null list counts as empty, and pending purchases are dropped. Example: one
                // purchased and one pending item post a list holding only the first.
                val bought = purchases.orEmpty()
                    .filter { it.purchaseState == BillingPurchase.PurchaseState.PURCHASED }
                    .map { Purchase(it) }
                if (bought.isNotEmpty()) {
                    needCheckPurchasesLiveData.postValue(bought)
                }
            }
        }
    }

    /**
     * In-app products bought and not consumed yet go to the need-check purchases.
     */
    fun checkNonConsumedPurchases() {
        queryPurchases(BillingClient.ProductType.INAPP, BillingError.GET_NON_CONSUMED_PURCHASES) { purchases ->
            if (purchases.isNotEmpty()) {
                needCheckPurchasesLiveData.postValue(purchases)
            }
        }
    }

    /**
     * Owned subscriptions that are acknowledged already count as successful purchases.
     */
    fun loadSubscriptions() {
        queryPurchases(BillingClient.ProductType.SUBS, BillingError.GET_NON_CONSUMED_PURCHASES) { purchases ->
            purchases.filter { it.isAcknowledged }.forEach { successPurchaseLiveData.postValue(it) }
        }
    }

    /**
     * Owned subscriptions not acknowledged yet go to the need-check purchases.
     */
    fun checkNeedCheckPurchases() {
        queryPurchases(BillingClient.ProductType.SUBS, BillingError.GET_NON_CONSUMED_PURCHASES) { purchases ->
            purchases.filter { !it.isAcknowledged }.takeIf { it.isNotEmpty() }?.let {
                needCheckPurchasesLiveData.postValue(it)
            }
        }
    }

    /**
     * Shared by the three purchase queries. It reports a failure under the given error. It hands
     * onLoaded only PURCHASED items, wrapped as Purchase. onLoaded is never called when there is
     * no client or when the check fails.
     */
    private fun queryPurchases(productType: String, error: BillingError, onLoaded: (List<Purchase>) -> Unit) {
        val client = billingClient ?: return
        val params = QueryPurchasesParams.newBuilder()
            .setProductType(productType)
            .build()
        client.queryPurchasesAsync(params) { billingResult, purchases ->
            if (BillingUtils.checkResult(billingResult, error, errorsLiveData) != null) {
                onLoaded(purchases
                    .filter { it.purchaseState == BillingPurchase.PurchaseState.PURCHASED }
                    .map { Purchase(it) })
            }
        }
    }

    /**
     * By default the purchase is consumed, so it can be bought again; with isNeedOnlyAcknowledge
     * true it goes to acknowledgePurchase instead and stays owned.
     */
    fun consumePurchase(purchase: Purchase, isNeedOnlyAcknowledge: Boolean = false) {
        Tools.logDebug(TAG, "consumePurchase(${purchase.productIds}, $isNeedOnlyAcknowledge)")
        if (isNeedOnlyAcknowledge) {
            acknowledgePurchase(purchase)
            return
        }
        val client = billingClient ?: return
        val params = ConsumeParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()
        client.consumeAsync(params) { billingResult, _ ->
            if (BillingUtils.checkResult(billingResult, BillingError.CONSUME_PURCHASE, errorsLiveData) != null) {
                // Posted to both streams: consume observers learn the item was used up, and
                // success observers treat it as a finished purchase.
                consumePurchaseLiveData.postValue(purchase)
                successPurchaseLiveData.postValue(purchase)
            }
        }
    }

    fun acknowledgePurchase(purchase: Purchase) {
        Tools.logDebug(TAG, "acknowledgePurchase(${purchase.productIds})")
        // An already acknowledged purchase skips the call and succeeds at once.
        if (purchase.isAcknowledged) {
            successPurchaseLiveData.postValue(purchase)
            return
        }
        val client = billingClient ?: return
        val params = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()
        client.acknowledgePurchase(params) { billingResult ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                // The copy marks the purchase acknowledged, so observers see its state after the
                // call.
                successPurchaseLiveData.postValue(purchase.copy(isAcknowledged = true))
            } else {
                // The purchase goes with the error, so a retry can acknowledge it again.
                errorsLiveData.postValue(Pair(BillingError.ACKNOWLEDGE_NON_CONSUMABLE_PURCHASES, purchase))
            }
        }
    }
}
