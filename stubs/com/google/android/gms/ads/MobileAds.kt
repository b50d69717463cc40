// Stand-in for Google Mobile Ads (play-services-ads), which needs Google's ad servers: every load
// gives a plain placeholder ad at once (revenue 0), and showing it reports shown, impression and
// dismissed, as a user closing the ad would.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper

open class AdError(val code: Int, val message: String, val domain: String) {
    override fun toString() = "AdError(code=$code, message=$message, domain=$domain)"
}

class LoadAdError(code: Int, message: String, domain: String) : AdError(code, message, domain)

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }

    companion object {
        const val ERROR_CODE_INTERNAL_ERROR = 0
        const val ERROR_CODE_NETWORK_ERROR = 2
        const val ERROR_CODE_NO_FILL = 3
    }
}

class AdValue(val valueMicros: Long, val currencyCode: String, val precisionType: Int)

fun interface OnPaidEventListener {
    fun onPaidEvent(adValue: AdValue)
}

class ResponseInfo(val mediationAdapterClassName: String?, val responseId: String?)

abstract class FullScreenContentCallback {
    open fun onAdClicked() {}
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(error: AdError) {}
    open fun onAdImpression() {}
    open fun onAdShowedFullScreenContent() {}
}

abstract class AdLoadCallback<T> {
    open fun onAdLoaded(ad: T) {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
}

class InitializationStatus {
    override fun toString() = "InitializationStatus(stand-in: ready)"
}

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete(status: InitializationStatus)
}

class RequestConfiguration private constructor() {
    class Builder {
        /**
         * The ids are dropped here, whereas the library serves test ads to those devices.
         */
        fun setTestDeviceIds(ids: List<String>) = this
        fun build() = RequestConfiguration()
    }
}

object MobileAds {
    @JvmStatic
    fun initialize(context: Context, listener: OnInitializationCompleteListener) {
        StandInAds.main.post { listener.onInitializationComplete(InitializationStatus()) }
    }

    /**
     * Ignored here, unlike Mobile Ads, which applies the configuration to later requests.
     */
    @JvmStatic
    fun setRequestConfiguration(configuration: RequestConfiguration) {}
}

/** The shared placeholder logic of the full-screen stand-in ads. */
internal object StandInAds {
    val main = Handler(Looper.getMainLooper())
    val responseInfo = ResponseInfo("stand-in", null)

    fun show(callback: FullScreenContentCallback?, paid: OnPaidEventListener?) {
        main.post {
            callback?.onAdShowedFullScreenContent()
            callback?.onAdImpression()
            paid?.onPaidEvent(AdValue(0, "USD", 0))
            callback?.onAdDismissedFullScreenContent()
        }
    }
}
