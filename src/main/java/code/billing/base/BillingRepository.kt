/*
 * Owns the Play Billing client and publishes every billing outcome through LiveData.
 * startDataSourceConnections2 builds the client and connects; the setup result goes to
 * billingResultLiveData, and a disconnect triggers a reconnect. loadPurchases2 loads INAPP SKU
 * details into skuDetailsLiveData and sends owned purchases to processing. processPurchases2 keeps
 * PURCHASED entries that pass signature checks, publishes the non-subscription ones on
 * purchasesLiveData and acknowledges the subscription ones; each consumed or acknowledged purchase
 * then appears on purchaseLiveData. Failures post a pair of a BillingUtils error code and a
 * payload to errorLiveData.
 */
package code.billing.base

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import code.utils.Res
import code.utils.interfaces.ITagImpl
import code.utils.tools.Tools
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams

class BillingRepository: PurchasesUpdatedListener, BillingClientStateListener, ITagImpl {

    /**
     * True from startConnection until onBillingSetupFinished; while it is true, loadPurchases2
     * does nothing.
     */
    private var isConnecting = false
    /**
     * Assigned only in initBillingClient, so any client call made before
     * startDataSourceConnections2 throws UninitializedPropertyAccessException.
     */
    private lateinit var playStoreBillingClient: BillingClient

    /**
     * Verified purchases with these SKUs are acknowledged rather than published as consumables.
     */
    val subscriptionSkus = listOf("com.belreren.pay.subscription_no_ads.offer_1")

    val billingResultLiveData = MutableLiveData<BillingResult>()
    val skuDetailsLiveData = MutableLiveData<List<SkuDetails>>()
    /**
     * purchasesLiveData carries each batch of verified consumables; purchaseLiveData carries
     * single purchases after a successful consume or acknowledge.
     */
    val purchasesLiveData = MutableLiveData<List<Purchase>>()
    val purchaseLiveData = MutableLiveData<Purchase>()
    /**
     * The payload varies by error: a purchase, a purchase list, the requested SKU list, or null.
     */
    val errorLiveData = MutableLiveData<Pair<Int,Any?>>()

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        Tools.logI(TAG, "onBillingSetupFinished()")
        // Reset for every response code, so loadPurchases2 is unblocked even after a failed setup.
        isConnecting = false
        billingResultLiveData.postValue(billingResult)
    }

    override fun onBillingServiceDisconnected() {
        Tools.logI(TAG, "onBillingServiceDisconnected()")
        // Reconnects; connectToPlayBillingService2 starts a connection only when the client is not
        // ready.
        connectToPlayBillingService2()
    }

    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: List<Purchase>?
    ) {
        Tools.logI(TAG, "onPurchasesUpdated($billingResult)")
        // USER_CANCELED posts USER_CANCEL with null; OK with a non-empty list processes it as a
        // set, dropping duplicates; ITEM_ALREADY_OWNED re-queries owned purchases; other codes
        // post UPDATE_PURCHASES_ERROR with the list.
        when(billingResult.responseCode) {
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> connectToPlayBillingService2()
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                errorLiveData.postValue(Pair(BillingUtils.ErrorType.USER_CANCEL.code, null))
            }
            BillingClient.BillingResponseCode.OK -> {
                if (purchases != null && purchases.isNotEmpty()) {
                    processPurchases2(purchases.toSet())
                }
            }
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                Tools.log(TAG, billingResult.debugMessage)
                queryPurchases()
            }
            else -> {
                Tools.logI(TAG, billingResult.debugMessage)
                errorLiveData.postValue(Pair(BillingUtils.ErrorType.UPDATE_PURCHASES_ERROR.code, purchases))
            }
        }
    }

    /**
     * Uses setValue, so it must run on the main thread; billingResultLiveData is left as it is.
     */
    fun clearLiveData() {
        skuDetailsLiveData.value = null
        purchasesLiveData.value = null
        purchaseLiveData.value = null
        errorLiveData.value = null
    }

    fun endDataSourceConnections2() {
        playStoreBillingClient.endConnection()
        Tools.logI(TAG, "endDataSourceConnections()")
    }

    fun launchPurchaseFlow(activity: Activity, originalJson: String) {
        // The SkuDetails constructor parses the string, so a malformed JSON string throws here.
        launchBillingFlow2(activity, SkuDetails(originalJson))
    }

    fun processPurchase(purchase: Purchase) = processPurchases2(setOf(purchase))

    fun startDataSourceConnections2() {
        Tools.logI(TAG, "startDataSourceConnections()")
        initBillingClient()
    }

    private fun initBillingClient() {
        Tools.logI(TAG, "instantiateAndConnectToPlayBillingService()")
        playStoreBillingClient = BillingClient
            .newBuilder(Res.getAppContext())
            .enablePendingPurchases()
            .setListener(this)
            .build()
        // Connects right after building; the setup outcome arrives in onBillingSetupFinished.
        connectToPlayBillingService2()
    }

    private fun connectToPlayBillingService2(): Boolean {
        Tools.logI(TAG, "connectToPlayBillingService()")
        // Returns true when a connection was started and false when the client is already ready;
        // the callers here ignore the result.
        if (!playStoreBillingClient.isReady) {
            playStoreBillingClient.startConnection(this)
            isConnecting = true
            return true
        }
        return false
    }

    private fun launchBillingFlow2(activity: Activity, skuDetails: SkuDetails) {
        Tools.logI(TAG, "launchBillingFlow($skuDetails)")

        val purchaseParams = BillingFlowParams
            .newBuilder()
            .setSkuDetails(skuDetails)
            .build()

        // The returned result is ignored; the purchase outcome arrives in onPurchasesUpdated
        // because this object is the listener.
        playStoreBillingClient.launchBillingFlow(activity, purchaseParams)
    }

    fun loadPurchases2(list: List<String>) {
        Tools.logI(TAG, "loadPurchases(" + isConnecting + ", " + list.size + ")")
        // The call is dropped, not queued, while connecting, so the caller must call again after
        // setup.
        if (isConnecting) return

        querySkuDetailsAsync2(BillingClient.SkuType.INAPP, list)
        queryPurchases()
    }

    private fun querySkuDetailsAsync2(
        skuType: String,
        skuList: List<String>
    ) {
        Tools.logI(TAG, "querySkuDetailsAsync($skuType)")
        val params = SkuDetailsParams
            .newBuilder()
            .setSkusList(skuList)
            .setType(skuType)
            .build()
        playStoreBillingClient
            .querySkuDetailsAsync(params) { billingResult: BillingResult, list: List<SkuDetails>? ->
                when (billingResult.responseCode) {
                    BillingClient.BillingResponseCode.OK -> {
                        // An OK with a null or empty list posts nothing, so observers see no
                        // update.
                        if (list != null && list.isNotEmpty()) {
                            skuDetailsLiveData.postValue(list)
                        }
                    }
                    else -> {
                        Tools.logW(TAG, billingResult.debugMessage)
                        errorLiveData.postValue(Pair(BillingUtils.ErrorType.UPDATE_PURCHASES_ERROR.code, skuList))
                    }
                }
            }
    }

    private fun queryPurchases() {
        Tools.logI(TAG, "queryPurchasesAsync()")
        val purchasesResult = HashSet<Purchase>()
        // queryPurchases returns at once on the caller's thread; the HashSet removes duplicate
        // purchases, and a null list leaves it empty so nothing is processed.
        val result: Purchase.PurchasesResult = playStoreBillingClient.queryPurchases(BillingClient.SkuType.INAPP)
        Tools.logI(TAG, "queryPurchasesAsync INAPP results: " + result.purchasesList?.size)
        result.purchasesList?.let(purchasesResult::addAll)
        if (purchasesResult.isNotEmpty()) {
            processPurchases2(purchasesResult)
        }
    }

    private fun processPurchases2(purchasesResult: Set<Purchase>) {
        // The work goes through Tools.runAsync with zero delay; every result is posted with
        // postValue, which is valid from any thread.
        Tools.runAsync(0L) {
            Tools.logI(TAG, "processPurchases($purchasesResult)")
            val validPurchases = HashSet<Purchase>(purchasesResult.size)
            purchasesResult.forEach { purchase ->
                try {
                    // PENDING purchases are only logged and any other state is dropped, so neither
                    // reaches the split below.
                    when (purchase.purchaseState) {
                        Purchase.PurchaseState.PURCHASED ->
                            if (verifySignature(purchase)) {
                                validPurchases.add(purchase)
                            }
                        Purchase.PurchaseState.PENDING ->
                            Tools.log(TAG, "Received a pending purchase of SKU: ${purchase.sku}")
                    }
                } catch (t: Throwable) {
                    // A throw while checking one purchase posts PROCESS_PURCHASE_ERROR for that
                    // purchase, and the loop continues with the rest.
                    errorLiveData.postValue(Pair(BillingUtils.ErrorType.PROCESS_PURCHASE_ERROR.code, purchase))
                }
            }
            // Subscription SKUs go to acknowledgement, all others are published as consumables
            val consumables = mutableListOf<Purchase>()
            val nonConsumables = mutableListOf<Purchase>()
            validPurchases.forEach {
                // A verified purchase whose sku equals the subscriptionSkus entry goes to
                // nonConsumables; any other sku, for example a one-time item, goes to consumables.
                if (it.sku !in subscriptionSkus) {
                    consumables.add(it)
                } else {
                    nonConsumables.add(it)
                }
            }
            val result: Pair<List<Purchase>,List<Purchase>> =
                Pair(consumables, nonConsumables)
            // The consumables list is posted even when it is empty, so observers can receive an
            // empty list.
            purchasesLiveData.postValue(result.first)
            acknowledgeNonConsumablePurchases(result.second)
        }
    }

    /**
     * Only an OK result posts the purchase on purchaseLiveData; a failed consume is only logged
     * and posts no error.
     */
    fun consumePurchase2(purchase: Purchase) {
        Tools.logI(TAG, "consumePurchase($purchase)")
        val params = ConsumeParams
            .newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()
        playStoreBillingClient
            .consumeAsync(params) { billingResult, purchaseToken ->
                Tools.log(TAG, "consumePurchase result($billingResult:$purchaseToken)")
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    purchaseLiveData.postValue(purchase)
                }
            }
    }

    fun acknowledgePurchase(purchase: Purchase) =
        acknowledgeNonConsumablePurchases(listOf(purchase))

    /**
     * Purchases that are already acknowledged are posted without a call, so reprocessing them
     * again yields the same purchaseLiveData event.
     */
    private fun acknowledgeNonConsumablePurchases(purchases: List<Purchase>) {
        Tools.logI(TAG, "acknowledgeNonConsumablePurchasesAsync(${purchases.size})")
        purchases.forEach {
            if (it.isAcknowledged) {
                purchaseLiveData.postValue(it)
            } else {
                val params = AcknowledgePurchaseParams
                    .newBuilder()
                    .setPurchaseToken(it.purchaseToken)
                    .build()
                playStoreBillingClient.acknowledgePurchase(params) { billingResult ->
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        purchaseLiveData.postValue(it)
                    } else {
                        // A failed acknowledgement posts ACKNOWLEDGE_NON_CONSUMABLE_PURCHASES with
                        // the purchase as payload.
                        errorLiveData.postValue(Pair(BillingUtils.ErrorType.ACKNOWLEDGE_NON_CONSUMABLE_PURCHASES.code, it))
                    }
                }
            }
        }
    }

    /**
     * Checks the purchase's originalJson against its signature through
     * BillingUtils.verifyPurchase; false silently drops the purchase in processPurchases2.
     */
    private fun verifySignature(purchase: Purchase): Boolean {
        val publicKey = "BASE64_ENCODED_PUBLIC_KEY_PLACEHOLDER"
        return BillingUtils.verifyPurchase(
            publicKey,
            purchase.originalJson,
            purchase.signature
        )
    }
}
