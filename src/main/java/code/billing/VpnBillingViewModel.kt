/*
 * Runs the VPN plan purchase flow by joining the app's own server with the store billing library.
 * Plans are fetched from the server first and posted to offers, and then the store is asked about
 * their store ids. When store details come back, the server plans already in offers get store
 * prices and are reposted. Owned purchases other than the ad-removal subscription are sent to the
 * server for checking, and the reply decides whether each one is consumed or only acknowledged.
 * All server calls are gathered in disposables, which onCleared disposes.
 */
package code.billing

import androidx.lifecycle.LifecycleOwner
import code.data.adapters.buyPlanVpn.BuyPlanVpn
import code.data.adapters.buyPlanVpn.BuyPlanVpnInfo
import code.network.api.Account
import code.network.api.Api
import code.network.api.ClientException
import code.network.api.Offer
import code.network.api.base.async
import code.utils.Preferences
import code.utils.Res
import code.utils.interfaces.ITagImpl
import code.utils.managers.VpnManager
import code.utils.tools.Tools
import com.belreren.billing_google_play_wrapper.BaseBillingViewModel
import com.belreren.billing_google_play_wrapper.BaseConsumableBillingViewModel
import com.belreren.billing_google_play_wrapper.BillingError
import com.belreren.billing_google_play_wrapper.BillingRepository
import com.belreren.billing_google_play_wrapper.IInstantiateViewModel
import com.belreren.billing_google_play_wrapper.InAppProductDetails
import com.belreren.billing_google_play_wrapper.Purchase
import io.reactivex.disposables.CompositeDisposable
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.util.Currency
import java.util.Locale

class VpnBillingViewModel(
    billingRepository: BillingRepository,
    private val api: Api,
) : BaseConsumableBillingViewModel<List<BuyPlanVpnInfo>, InAppProductDetails>(
    application = Res.getApplication(),
    billingRepository = billingRepository,
) {
    companion object Static : ITagImpl, IInstantiateViewModel

    /**
     * Holds every pending server request so that onCleared can dispose them together.
     */
    private var disposables = CompositeDisposable()

    fun checkPurchase(owner: LifecycleOwner, purchase: Purchase) {
        Tools.log(TAG, "checkPurchases()")

        // The server checks the purchase by its first product id and its token; any further ids of
        // a multi-product purchase are not sent.
        val purchaseData = JSONObject()
            .put("product_id", purchase.productIds.first())
            .put("purchase_token", purchase.purchaseToken)
            .toString()

        val body = purchaseData.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())

        val disposable = api.checkPurchasesVPN(body = body)
            .async()
            .subscribe({ response ->
                val data = response.data as Account?

                if (data != null) {
                    // Try to update and save user data and get result
                    if (savePurchaseData(data, purchase)) {
                        // The purchase is consumed only when the returned plan could be stored;
                        // otherwise it is only acknowledged, so the store keeps it rather than
                        // consuming it.
                        consumePurchase(purchase)
                    } else {
                        acknowledgePurchase(purchase)
                    }
                } else {
                    errors.postValue(Pair(BillingError.CHECK_PURCHASE, purchase))
                }

            }, { error ->

                Tools.logError(TAG, "ERROR!!! checkPurchases()", error)

                // A ClientException with code 103 is the one failure that still consumes the
                // purchase, without saving any account data; every other failure acknowledges it
                // and reports CHECK_PURCHASE with the purchase.
                if (error is ClientException && error.code == 103) {

                    consumePurchase(purchase)
                } else {
                    acknowledgePurchase(purchase)

                    errors.postValue(Pair(BillingError.CHECK_PURCHASE, purchase))
                }
            })

        disposables.add(disposable)
    }

    override fun initSubscribe(owner: LifecycleOwner): BaseBillingViewModel<List<BuyPlanVpnInfo>, InAppProductDetails> {

        subscribeOnNeedCheckPurchases(owner) { purchaseList ->

            Tools.logInfo(TAG, "onSubscribeOnNeedCheckPurchases(${purchaseList?.joinToString()})")

            purchaseList?.let { nnPurchaseList ->
                nnPurchaseList.forEach { purchase ->

                    // Check purchases for a subscription
                    if (!purchase.productIds.contains("com.belreren.pay.subscription_no_ads.offer_1")) {

                        // Every purchase except the ad-removal subscription goes to checkPurchase,
                        // and each one becomes its own server request.
                        checkPurchase(owner, purchase)
                    }
                }
            }
        }

        return super.initSubscribe(owner)
    }

    override fun loadInAppPurchases() {

        Tools.log(TAG, "loadOffers()")

        val disposable = api.getOffersVPNPlan()
            .async()
            .subscribe({ response ->
                val list = response?.data as List<Offer>?

                if (list != null) {

                    // Server plans are posted before the store query so that buildPlansFromStore
                    // can later match store details to them through offers.value.
                    offers.postValue(buildPlansFromServer(list))
                    loadProducts(arrayListOf<String>().apply {
                        list.forEach { offer -> add(offer.storeId) }
                    })

                } else {
                    // A reply without data and a failed request both report LOAD_OFFERS, but only
                    // the failure carries the throwable.
                    errors.postValue(Pair(BillingError.LOAD_OFFERS, null))
                }

            }, { error ->

                errors.postValue(Pair(BillingError.LOAD_OFFERS, error))
            })

        disposables.add(disposable)
    }

    override fun onLoadPurchases(list: List<InAppProductDetails>) {

        Tools.logWarning(TAG, "onLoadOffers(${list.size})")

        // Replaces the server-only plans with the store-priced subset, so a plan the store did not
        // return disappears from offers.
        offers.postValue(buildPlansFromStore(list))
    }

    private fun buildPlansFromStore(list: List<InAppProductDetails>): List<BuyPlanVpnInfo> {

        Tools.log(TAG, "preparePlansFromGoogleToShow(${list.size})")

        val mutableList = mutableListOf<BuyPlanVpnInfo>()

        // Make sure that there are some offers at all
        if (list.isNotEmpty()) {
            // Plans loaded from the server earlier
            val buyPlanVpnList = offers.value?.map { pair -> pair.model as BuyPlanVpn? }

            if (buyPlanVpnList != null) {
                // Output follows ascending store price rather than server order; store prices 9.99
                // and 2.99 put the 2.99 plan first. Matched plan objects are updated in place and
                // rewrapped, and a null offers.value gives an empty list.
                list.sortedBy { it.price }
                    .forEach { inAppProductDetails ->
                        buyPlanVpnList.find { planVpn ->
                            planVpn?.storeId == inAppProductDetails.storeId
                        }?.also { planVpn ->

                            val priceCurrency = Currency.getInstance(inAppProductDetails.priceCurrencyCode)

                            planVpn.fullPriceForPeriod = planVpn.updateFullPriceForPeriod(inAppProductDetails.fullPrice)
                            planVpn.priceMonthly = planVpn.updatePriceMonthly(inAppProductDetails.price)
                            planVpn.priceCurrency = priceCurrency.symbol.uppercase(Locale.getDefault())

                            mutableList.add(BuyPlanVpnInfo(model = planVpn))
                        }
                    }
            }
        }

        return mutableList
    }

    private fun buildPlansFromServer(list: List<Offer>): List<BuyPlanVpnInfo> {

        Tools.log(TAG, "preparePlansFromServerToShow(${list.size})")

        val mutableList = mutableListOf<BuyPlanVpnInfo>()

        // Make sure that there are some offers at all
        if (list.isNotEmpty()) {
            // The offer with vipDays == 1 gives the base price
            val oneMonthPlanId = list.find { offer -> offer.vipDays == 1 }?.storeId ?: ""

            // basePrice is the price of the offer with vipDays of 1 and falls back to 0.0 when no
            // such offer exists; every plan receives it in prepare.
            val basePrice = list.find { offer -> offer.storeId == oneMonthPlanId }?.price ?: 0.0

            // Current plan ID from the saved account, otherwise 0
            val vpnPlanOfferId =
                if (!VpnManager.isVpnPlanExpired() && Preferences.getAccount()?.vpnPlanOfferId != 0) {
                    // With no saved account, the condition compares null with 0 and passes, so
                    // this yields null, which the loop turns into 0; an expired plan also gives 0.
                    Preferences.getAccount()?.vpnPlanOfferId
                } else {
                    0
                }

            list.forEach { offer ->
                val buyPlanVpn = BuyPlanVpn().prepare(vpnPlanOfferId ?: 0, basePrice, offer)

                mutableList.add(BuyPlanVpnInfo(model = buyPlanVpn))
            }

            // Only the last offer in server order gets isCheaperPLan, whatever its price.
            mutableList.lastOrNull()?.model?.isCheaperPLan = true
        }

        return mutableList
    }

    override fun onCleared() {
        Tools.log(TAG, "onCleared()")

        super.onCleared()

        // Disposing stops pending server replies from posting to offers or errors once the model
        // is cleared.
        disposables.dispose()
    }

    /** Saves the VPN plan of the account data into the stored account.
     *
     * @param data account data obtained from our server
     * @param purchase reported with the error if the data can't be saved
     * @return true if the data was saved
     */
    fun savePurchaseData(
        data: Account,
        purchase: Purchase,
    ): Boolean {
        Tools.log(TAG, "savePurchaseData()")

        val vpnPlanOfferId = data.vpnPlanOfferId
        val vpnPlanExpDate = data.vpnPlanExpDate

        // Both the plan id and the expiry must be non-zero. For example, an id of 3 with expiry 0
        // stores nothing, posts CHECK_PURCHASE and returns false, so checkPurchase only
        // acknowledges the purchase.
        if (vpnPlanOfferId != 0 && vpnPlanExpDate != 0L) {

            // Only the VPN plan fields of the stored account change; without a stored account the
            // data is dropped and false is returned.
            Preferences.getAccount()?.let { userData ->

                userData.vpnPlanOfferId = vpnPlanOfferId
                userData.vpnPlanExpDate = vpnPlanExpDate

                Preferences.saveAccount(userData)

                // Return success
                return true

            } ?: run {

                errors.postValue(Pair(BillingError.CHECK_PURCHASE, purchase))
            }
        } else {

            errors.postValue(Pair(BillingError.CHECK_PURCHASE, purchase))
        }

        return false
    }
}
