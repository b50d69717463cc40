/*
 * Wraps a BillingRepository in an AndroidViewModel. Construction starts the billing connection,
 * and subscribe routes the repository's SKU-details and setup-result LiveData into the abstract
 * hooks onBillingReady and onPurchasesLoaded. The other methods forward purchase, consume and
 * acknowledge requests. Error events share the repository's errorLiveData, so repository and
 * subclass errors reach the same observers. unsubscribe detaches one owner and resets the shared
 * values; onCleared ends the billing connection and disposes the Rx subscriptions.
 */
package code.billing.base

import android.app.Activity
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import code.utils.Res
import code.utils.interfaces.ITagImpl
import code.utils.tools.Tools
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import io.reactivex.disposables.CompositeDisposable

abstract class BaseBillingViewModel(
    private val repository: BillingRepository,
): AndroidViewModel(Res.getApp()), IBaseBillingViewModel, ITagImpl {

    private val disposables: CompositeDisposable = CompositeDisposable()

    /**
     * This is the repository's own LiveData object, so clearing it here also clears the
     * repository's error value.
     */
    private val errorLiveData = repository.errorLiveData

    init {
        // Runs during construction, so the client is connecting before any owner subscribes;
        // LiveData hands its latest value to new observers, so a late subscribe still gets the
        // setup result.
        initBilling2()
    }

    override fun getDisposables(): CompositeDisposable {
        return disposables
    }

    override fun getEventLiveData(): MutableLiveData<Pair<Int,Any?>> {
        return errorLiveData
    }

    final override fun getBillingRepository(): BillingRepository {
        return repository
    }

    /**
     * Returns this for chaining. Only SKU details and setup results are observed here; purchases
     * and errors need observePurchases and observeError.
     */
    open fun subscribe(owner: LifecycleOwner) = apply {
        Tools.log(TAG, "initSubscribe()")
        repository
            .skuDetailsLiveData
            .observe(owner, Observer(::dispatchUpdatedPurchases))
        repository
            .billingResultLiveData
            .observe(owner, Observer(::dispatchBillingSetupResult))
    }

    /**
     * Drops this owner's observers from four LiveData and then nulls their values so a later
     * subscribe does not replay stale data; billingResultLiveData keeps its last result.
     */
    open fun unsubscribe(owner: LifecycleOwner) {
        Tools.log(TAG, "unSubscribe()")
        repository
            .skuDetailsLiveData
            .removeObservers(owner)
        repository
            .billingResultLiveData
            .removeObservers(owner)
        repository
            .purchaseLiveData
            .removeObservers(owner)
        getEventLiveData()
            .removeObservers(owner)
        repository.clearLiveData()
        // setValue rather than postValue, so this must run on the main thread and takes effect at
        // once.
        getEventLiveData().value = null
    }

    fun initBilling2() {
        Tools.log(TAG, "initBilling()")
        repository.startDataSourceConnections2()
    }

    /**
     * originalJson must be a SkuDetails JSON string; the repository rebuilds the SkuDetails from
     * it.
     */
    fun makePurchase2(activity: Activity, originalJson: String) {
        Tools.log(TAG, "makePurchase()")
        repository.launchPurchaseFlow(activity, originalJson)
    }

    fun observePurchases(owner: LifecycleOwner, observer: Observer<Purchase>) {
        repository
            .purchaseLiveData
            .observe(owner, observer)
    }

    fun observeError(owner: LifecycleOwner, observer: Observer<Pair<Int,Any?>>){
        getEventLiveData()
            .observe(owner, observer)
    }

    fun consumePurchase(purchase: Purchase) {
        // This reruns the repository's purchase processing (state check, signature check, split),
        // not a direct consume call.
        repository.processPurchase(purchase)
    }

    fun acknowledgePurchase(purchase: Purchase){
        repository.acknowledgePurchase(purchase)
    }

    abstract fun onBillingReady()

    abstract fun onPurchasesLoaded(list: List<SkuDetails>)

    private fun dispatchBillingSetupResult(result: BillingResult?) {
        Tools.log(TAG, "OnFinishedBillingSetupLiveData(${result?.responseCode})")
        // Null is ignored; OK calls onBillingReady, and any other code posts
        // UPDATE_PURCHASES_ERROR with no payload.
        if(result == null) return
        if (result.responseCode == BillingClient.BillingResponseCode.OK)
            onBillingReady()
        else
            getEventLiveData().postValue(Pair(BillingUtils.ErrorType.UPDATE_PURCHASES_ERROR.code, null))
    }

    private fun dispatchUpdatedPurchases(purchases: List<SkuDetails>?) {
        Tools.log(TAG, "OnUpdatedPurchasesLiveData($purchases)")
        // Null arrives when clearLiveData resets skuDetailsLiveData and is skipped.
        purchases?: return
        // Exceptions from the subclass hook are logged and swallowed, so they do not escape the
        // observer callback.
        try {
            onPurchasesLoaded(purchases)
        } catch (t: Throwable) {
            Tools.logThrowable(TAG, "ERROR!!! onLoadPurchases($purchases)", t)
        }
    }

    override fun onCleared() {
        Tools.log(TAG, "onCleared()")
        super.onCleared()
        // The connection is ended before the Rx subscriptions are disposed.
        repository.endDataSourceConnections2()
        disposables.dispose()
    }

}
