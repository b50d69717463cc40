/*
 * Drives the ad-removal screen. It creates the billing view model lazily, and each of that model's
 * offer, purchase and error events becomes a view call. onStart turns on the spinner and creates
 * the model. clickBuy either takes the stored purchase flag as proof or starts a purchase, and
 * onPurchaseClicked re-initialises billing. The cached model lives until onDestroy unsubscribes
 * and drops it, so the next access builds and subscribes a fresh one. A successful purchase is
 * written to Preferences, and later clickBuy calls read it back.
 */
package code.ui.main_section_disable_ads._self

import androidx.lifecycle.ViewModelProvider
import code.R
import code.billing.DisableAdsViewModel
import code.ui.base.BasePresenter
import code.utils.Preferences
import code.utils.Res
import code.utils.consts.isLoggingEnabled
import code.utils.tools.Tools.Static
import com.belreren.billing_google_play_wrapper.BillingError
import com.belreren.billing_google_play_wrapper.Purchase
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class SectionDisableAdsPresenter : BasePresenter<SectionDisableAdsContract.View>(),
    SectionDisableAdsContract.Presenter {

    private val disposables = CompositeDisposable()

    /**
     * Holds the [code.billing.DisableAdsViewModel] for interaction with billing
     */
    private var disableAdsViewModel: DisableAdsViewModel? = null

    /**
     * Reference to the [ViewModelProvider.Factory]
     */
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * Creates the billing view model on first use and subscribes to its offer, purchase and error events
     */
    private fun getBillingViewModel(): DisableAdsViewModel? {
        // The model is created once and then reused. If the view is absent, the method returns
        // null and leaves the field unset, so a later call tries again.
        if (disableAdsViewModel == null) {
            // The owner is the fragment returned by getOwnerViewModel, not an activity.
            val activity = view?.getOwnerViewModel() ?: return null
            // If instantiation returns null, no subscriptions are made and the method returns
            // null. Every caller uses safe calls, so those calls then do nothing.
            disableAdsViewModel = DisableAdsViewModel
                .instantiateViewModel<DisableAdsViewModel>(activity, viewModelFactory, isLoggingEnabled(), false, true)
                ?.apply {
                    // Each offer replaces the shown price and currency and stops the spinner.
                    subscribeOnOffers(
                        owner = activity,
                        observer = {
                            Static.logInfo(TAG, "OnDisableAdsOffer($it)")
                            view?.showDialog(it.price, it.currency)
                            view?.showLoading(false)
                        }
                    )
                    // The flag is saved before the view is told, so a later clickBuy goes straight
                    // to success even if the view was gone at this point. doOnNull only stops the
                    // spinner.
                    subscribeOnSuccessPurchase(
                        owner = activity,
                        observer = { details: Purchase ->
                            Static.logInfo(
                                TAG, "OnSuccessPurchase(${details.productIds.joinToString()})"
                            )
                            Preferences.setNoAdsPurchased(true)
                            view?.showPurchaseSuccess()
                        },
                        doOnNull = { view?.showLoading(false) }
                    )
                    // The error comes as a pair: the billing error and an extra value. The extra
                    // value is logged as a throwable when it is one.
                    subscribeOnError(
                        activity,
                        { view?.showLoading(false) },
                        { (billingError, any) ->
                            (any as? Throwable)?.run {
                                Static.logException(TAG, "ERROR!!! OnError(${billingError.name})", this)
                            } ?: run {
                                Static.logError(TAG, "ERROR!!! OnError(${billingError.name})")
                            }
                            // Cancelling shows a plain snack. Setup, product-update and
                            // non-consumed-purchase errors offer a retry that re-initialises
                            // billing. An acknowledge error offers a retry that acknowledges the
                            // Purchase carried in the extra value. Other errors only get the log
                            // line.
                            when (billingError) {
                                BillingError.USER_CANCEL ->
                                    view?.getBaseActivity()?.showSnack(
                                        Res.getString(R.string.disable_ads__cancel_purchase)
                                    )
                                BillingError.SETUP, BillingError.UPDATE_PRODUCT ->
                                    view?.getBaseActivity()?.showSnack(
                                        Res.getString(R.string.disable_ads__error_purchase),
                                        Res.getString(R.string.disable_ads__retry),
                                        {
                                            view?.showLoading(true)
                                            onPurchaseClicked()
                                        }
                                    )
                                BillingError.GET_NON_CONSUMED_PURCHASES ->
                                    view?.getBaseActivity()?.showSnack(
                                        Res.getString(R.string.disable_ads__error_refresh_purchase),
                                        Res.getString(R.string.disable_ads__retry),
                                        {
                                            view?.showLoading(true)
                                            onPurchaseClicked()
                                        }
                                    )
                                BillingError.ACKNOWLEDGE_NON_CONSUMABLE_PURCHASES ->
                                    view?.getBaseActivity()?.showSnack(
                                        Res.getString(R.string.disable_ads__error_refresh_purchase),
                                        Res.getString(R.string.disable_ads__retry),
                                        {
                                            (any as? Purchase)?.also {
                                                // this is the DisableAdsViewModel receiver of the
                                                // surrounding apply. Nothing happens if the extra
                                                // value was not a Purchase.
                                                this.acknowledgePurchase(it)
                                            }
                                        }
                                    )
                                else -> {}
                            }
                        }
                    )
                }
        }
        return disableAdsViewModel
    }

    /**
     * The spinner stays on until an offer or error callback turns it off.
     */
    override fun onStart() {
        super.onStart()
        view?.showLoading(true)
        view?.showDialog("0.99", "$")
        getBillingViewModel()
    }

    /**
     * The subscriptions are removed before the reference is dropped. Dropping it makes the next
     * getBillingViewModel call create a model and subscribe again.
     */
    override fun onDestroy() {
        disposables.clear()
        disableAdsViewModel?.unSubscribe(view?.getLifecycleOwner())
        disableAdsViewModel = null
        super.onDestroy()
    }

    override fun clickBuy() {
        Static.logInfo(TAG, "clickBuy()")
        // A stored purchase skips billing entirely.
        if (Preferences.isNoAdsPurchased()) {
            view?.showPurchaseSuccess()
        } else {
            // Without a base activity the purchase cannot start, so the method returns and leaves
            // the spinner unchanged.
            val activity = view?.getBaseActivity() ?: return
            getBillingViewModel()?.makePurchase(activity, "com.belreren.pay.subscription_no_ads.offer_1")
        }
    }

    /**
     * Shared by pull-to-refresh and the retry snacks; offer or error callbacks stop the spinner it
     * starts.
     */
    override fun onPurchaseClicked() {
        view?.showLoading(true)
        getBillingViewModel()?.initBilling()
    }

}
