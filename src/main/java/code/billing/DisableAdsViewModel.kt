/*
 * Drives the ad-removal purchase screen by publishing a single BuyDisableAds offer through offers.
 * The offer is first a placeholder priced 0.99 in dollars, and then carries the store's real price
 * once product details arrive. On start it acknowledges any owned ad-removal subscription locally.
 * Every other product is left alone here, and VpnBillingViewModel skips this same id.
 */
package code.billing

import android.app.Application
import androidx.lifecycle.LifecycleOwner
import code.data.BuyDisableAds
import code.utils.tools.Tools
import com.belreren.billing_google_play_wrapper.BaseBillingViewModel
import com.belreren.billing_google_play_wrapper.BillingRepository
import com.belreren.billing_google_play_wrapper.BillingUtils
import com.belreren.billing_google_play_wrapper.IInstantiateViewModel
import com.belreren.billing_google_play_wrapper.InAppProductDetails
import java.util.Currency

class DisableAdsViewModel(
    application: Application,
    billingRepository: BillingRepository,
) : BaseBillingViewModel<BuyDisableAds, InAppProductDetails>(
    application = application,
    billingRepository = billingRepository,
) {
    companion object Static : IInstantiateViewModel

    override fun initSubscribe(owner: LifecycleOwner): BaseBillingViewModel<BuyDisableAds, InAppProductDetails> {

        subscribeOnNeedCheckPurchases(owner) { purchaseList ->

            Tools.logInfo(TAG, "onSubscribeOnNeedCheckPurchases(${purchaseList?.joinToString()})")

            // A null list means nothing to check, and purchases for other products pass through
            // untouched here.
            purchaseList?.let { nnPurchaseList ->
                nnPurchaseList.forEach { purchase ->

                    // Check purchases for a subscription
                    if (purchase.productIds.contains("com.belreren.pay.subscription_no_ads.offer_1")) {

                        // Disable Ads subscription is handled locally, without an API call
                        acknowledgePurchase(purchase)
                    }
                }
            }
        }

        return super.initSubscribe(owner)
    }

    override fun loadInAppPurchases() {

        Tools.log(TAG, "loadOffers()")

        // Prepare fake data
        if (offers.value == null) {
            // The placeholder is posted only while offers is empty, so a later reload never
            // overwrites a real store price with it.
            BuyDisableAds("com.belreren.pay.subscription_no_ads.offer_1", "0.99", "$")
                .let { buyNoAds -> offers.postValue(buyNoAds) }
        }

        loadProducts(listOf("com.belreren.pay.subscription_no_ads.offer_1"))
    }

    override fun onLoadPurchases(list: List<InAppProductDetails>) {

        Tools.log(TAG, "onLoadOffers($list)")

        // Only the first product detail is used, and an empty list leaves whatever offer was last
        // posted in place.
        list.firstOrNull()?.let { offer ->

            BuyDisableAds(
                price = BillingUtils.formatPrice(offer.price),
                currency = Currency.getInstance(offer.priceCurrencyCode).symbol,
            ).let { buyNoAds -> offers.postValue(buyNoAds) }
        }
    }
}
