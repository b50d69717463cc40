/*
 * Wraps a BillingRepository in an AndroidViewModel so screens can run Google Play Billing flows
 * and watch their results through LiveData. A caller first uses initSubscribe to attach an owner,
 * then calls initBilling; once setup finishes, the setup observer checks non-consumed purchases
 * and, depending on two flags, loads in-app products or subscriptions. Product details that arrive
 * from the repository are filtered by acceptsProduct, wrapped, and handed to the subclass through
 * onLoadPurchases. Error LiveData is shared with the repository, while offers LiveData belongs to
 * this model. unSubscribe and onCleared undo the observers and the repository state.
 */
package com.belreren.billing_google_play_wrapper

import android.app.Application
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import kotlinx.coroutines.Job

/**
 * ProductType is never checked at runtime: the list passed to onLoadPurchases always holds
 * InAppProductDetails and is only cast to this type.
 */
abstract class BaseBillingViewModel<Offer : Any, ProductType>(
    application: Application,
    protected open val billingRepository: BillingRepository
) : AndroidViewModel(application) {

    protected val TAG = this::class.java.simpleName

    private val jobs = mutableListOf<Job?>()

    /**
     * This is the repository's own LiveData instance, not a copy, so writing it here, as
     * unSubscribe does, also changes what the repository exposes.
     */
    private val errorsLiveData: MutableLiveData<Pair<BillingError, Any?>?> = billingRepository.getErrorsLiveData()
    private val offersLiveData: MutableLiveData<Offer> = MutableLiveData()

    /**
     * Gives subclasses the same instance as the private field, so a value they post reaches
     * subscribeOnOffers observers.
     */
    protected val offers: MutableLiveData<Offer>
        get() {
            return offersLiveData
        }

    protected val errors: MutableLiveData<Pair<BillingError, Any?>?>
        get() {
            return errorsLiveData
        }

    /**
     * Both flags are read only when the setup result is observed, so they must be set before
     * initBilling's result arrives to have any effect.
     */
    var loadInAppOnSetup: Boolean = false
    var loadSubscriptionsOnSetup: Boolean = false

    /**
     * A null owner skips removing observers, but the repository state and both local LiveData
     * values are still reset. LiveData's value setter must run on the main thread.
     */
    open fun unSubscribe(owner: LifecycleOwner?) {
        Tools.logDebug(TAG, "unSubscribe($owner)")
        owner?.let {

            billingRepository.getUpdatedPurchasesLiveData().removeObservers(it)

            billingRepository.getFinishedBillingSetupLiveData().removeObservers(it)
            billingRepository.getSuccessPurchaseLiveData().removeObservers(it)
            billingRepository.getNeedCheckPurchasesLiveData().removeObservers(it)
            billingRepository.getConsumePurchaseLiveData().removeObservers(it)

            errorsLiveData.removeObservers(it)
            offersLiveData.removeObservers(it)
        }
        billingRepository.clearLiveData()
        errorsLiveData.value = null
        offersLiveData.value = null
    }

    fun acknowledgePurchase(purchase: Purchase) {
        billingRepository.acknowledgePurchase(purchase)
    }

    fun checkNonConsumedPurchases() {
        Tools.logDebug(TAG, "checkNonConsumedPurchases()")
        billingRepository.checkNonConsumedPurchases()
    }

    fun consumePurchase(purchase: Purchase, isNeedOnlyAcknowledge: Boolean = false) {
        billingRepository.consumePurchase(purchase, isNeedOnlyAcknowledge)
    }

    fun initBilling() {
        Tools.logDebug(TAG, "initBilling()")
        billingRepository.initBilling()
    }

    open fun initSubscribe(owner: LifecycleOwner): BaseBillingViewModel<Offer, ProductType> {
        Tools.logDebug(TAG, "initSubscribe()")

        billingRepository.getUpdatedPurchasesLiveData().nonNullObserve(TAG, "OnUpdatedPurchasesLiveData", owner) { purchases ->
            try {
                val data: MutableList<InAppProductDetails> = mutableListOf()
                // Only the products acceptsProduct takes are passed on: subscriptions here, in-app
                // products in BaseConsumableBillingViewModel.
                purchases.values.forEach { productDetails ->
                    (if (acceptsProduct(productDetails)) InAppProductDetails(productDetails) else null)?.let {
                        data.add(it)
                    }
                }

                // Because of type erasure this cast cannot fail here; a mismatch would throw
                // inside onLoadPurchases, and the catch below then logs it.
                @Suppress("UNCHECKED_CAST")
                onLoadPurchases(data as List<ProductType>)
            } catch (e: Throwable) {
                Tools.logErrorWithException(
                    TAG,
                    "ERROR!!! onLoadPurchases($purchases)",
                    e
                )
            }
            return@nonNullObserve
        }

        // Follow-up loads run only when checkResult returns non-null. Non-consumed purchases are
        // checked first, and the need-check step runs only together with the subscription load.
        billingRepository.getFinishedBillingSetupLiveData().nonNullObserve(TAG, "OnFinishedBillingSetupLiveData", owner) { billingResult: BillingResult ->
            if (BillingUtils.checkResult(
                    billingResult,
                    BillingError.SETUP,
                    billingRepository.getErrorsLiveData()
                ) != null
            ) {
                Tools.logInfo(
                    TAG,
                    "OnFinishedBillingSetupLiveData result($billingResult)"
                )
                checkNonConsumedPurchases()
                if (loadInAppOnSetup) {
                    loadInAppPurchases()
                }
                if (loadSubscriptionsOnSetup) {
                    loadSubscriptions()
                    checkNeedCheckPurchases()
                }
            }
        }

        // Returning this lets a caller chain calls right after attaching the observers.
        return this
    }

    fun loadProducts(
        listProducts: List<String>,
    ) {
        Tools.logInfo(
            TAG,
            "loadProducts(${listProducts.size})"
        )
        billingRepository.loadProducts(listProducts)
    }

    /**
     * The product is found by id in the map held by the updated-purchases LiveData, so products
     * must already have been loaded. If that value is null or has no entry for productId, only the
     * final error is logged and no purchase starts.
     */
    fun makePurchase(activity: AppCompatActivity, productId: String) {
        Tools.logDebug(TAG, "makePurchase($productId)")
        billingRepository.getUpdatedPurchasesLiveData().value?.let {
            it[productId]?.let { productDetails ->
                val offerToken: String = productDetails.subscriptionOfferDetails?.firstOrNull()?.offerToken
                    ?: run {
                        Tools.logError(
                            TAG,
                            "Could not find offerToken to make purchase SUBSCRIPTIONS."
                        )
                        ""
                    }
                billingRepository.makePurchase(activity, productDetails, offerToken)
                // Returning here keeps the "Could not find ProductDetails" error from being logged
                // after a purchase has started.
                return
            }
        }
        Tools.logError(TAG, "Could not find ProductDetails to make purchase.")
    }

    abstract fun onLoadPurchases(data: List<ProductType>)

    /**
     * Subclasses override this to choose which products reach onLoadPurchases.
     */
    protected open fun acceptsProduct(productDetails: ProductDetails): Boolean {
        return productDetails.isSubscription()
    }

    /**
     * Уничтожаем вьюМодель:
     * Уничтожаем задания
     */
    override fun onCleared() {
        Tools.logDebug(TAG, "onCleared()")
        super.onCleared()
        // The repository is released before the jobs are cancelled, and the list is then cleared
        // so a second pass would cancel nothing.
        billingRepository.release()

        for (job in jobs) {
            job?.cancel()
        }
        jobs.clear()
    }

    fun loadSubscriptions() {
        billingRepository.loadSubscriptions()
    }

    fun checkNeedCheckPurchases() {
        billingRepository.checkNeedCheckPurchases()
    }
    abstract fun loadInAppPurchases()

    /**
     * doOnNull is passed through to nonNullObserve next to the observer. The same pattern holds
     * for the other subscribeOn methods below.
     */
    open fun subscribeOnError(
        owner: LifecycleOwner,
        doOnNull: (() -> Unit)? = null,
        observer: (Pair<BillingError, Any?>) -> Unit
    ) {
        errorsLiveData.nonNullObserve(TAG, "OnSubscribeOnError", owner, doOnNull, observer)
    }

    fun subscribeOnNeedCheckPurchases(
        owner: LifecycleOwner,
        doOnNull: (() -> Unit)? = null,
        observer: (List<Purchase>) -> Unit
    ) {
        billingRepository.getNeedCheckPurchasesLiveData().nonNullObserve(TAG, "OnSubscribeOnNeedCheckPurchases", owner, doOnNull, observer)
    }

    fun subscribeOnOffers(
        owner: LifecycleOwner,
        doOnNull: (() -> Unit)? = null,
        observer: (Offer) -> Unit
    ) {
        offersLiveData.nonNullObserve(TAG, "OnSubscribeOnOffers", owner, doOnNull, observer)
    }

    fun subscribeOnSuccessPurchase(
        owner: LifecycleOwner,
        doOnNull: (() -> Unit)? = null,
        observer: (Purchase) -> Unit
    ) {
        billingRepository.getSuccessPurchaseLiveData()
            .nonNullObserve(TAG, "OnSubscribeOnSuccessPurchase", owner, doOnNull, observer)
    }
}
