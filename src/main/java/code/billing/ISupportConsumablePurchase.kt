/*
 * Sends a purchase's SKU and token to the server check endpoint. Based on the reply, it either
 * consumes the purchase through the billing repository or posts a check-purchase error event. The
 * implementer decides whether to consume through shouldConsume, and each request's subscription is
 * added to the implementer's disposables.
 */
package code.billing

import code.billing.base.BillingUtils
import code.billing.base.IBaseBillingViewModel
import code.network.api.Account
import code.network.api.ApiResponse
import code.network.api.ClientException
import code.network.api.base.async
import code.utils.interfaces.ISupportApi
import code.utils.interfaces.ITag
import code.utils.tools.Tools
import com.android.billingclient.api.Purchase
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

interface ISupportConsumablePurchase: ITag, ISupportApi, IBaseBillingViewModel {

    /**
     * Called with the account from a successful check; true consumes the purchase, false leaves it
     * as it is and posts no event.
     */
    fun shouldConsume(account: Account, purchase: Purchase): Boolean

    fun checkPurchases2(purchase: Purchase) {
        Tools.log(TAG, "checkPurchases()")

        val jsonObject = JSONObject()
            .put("product_id", purchase.sku)
            .put("purchase_token", purchase.purchaseToken)

        val json = jsonObject.toString()
        val body =  json.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        // async() runs the request, and the result goes to onCheckSuccess or onCheckFailure.
        disposables.add(api.checkPurchasesVPN(body = body).async().subscribe(
            { onCheckSuccess(purchase, it) },
            { onCheckFailure(purchase, it) }
        ))
    }

    private fun onCheckSuccess(purchase: Purchase, it: ApiResponse<Account>) {
        // A response whose data is null counts as a failed check and posts CHECK_PURCHASE_ERROR
        // with the purchase as payload.
        it.data?.let {
            if (shouldConsume(it, purchase)) {
                getBillingRepository().consumePurchase2(purchase)
            }
        } ?: getEventLiveData().postValue(Pair(BillingUtils.ErrorType.CHECK_PURCHASE_ERROR.code, purchase))
    }

    private fun onCheckFailure(purchase: Purchase, t: Throwable) {
        Tools.logE(TAG, "ERROR!!! checkPurchases()", t)
        // A client error with code 103 still leads to consuming the purchase
        if ((t as? ClientException)?.code == 103) {
            getBillingRepository().consumePurchase2(purchase)
        } else {
            getEventLiveData().postValue(Pair(BillingUtils.ErrorType.CHECK_PURCHASE_ERROR.code, purchase))
        }
    }

}
