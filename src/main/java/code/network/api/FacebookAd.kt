/*
 * Gson-mapped ad settings read from the start_day and true_actions_interstitial_ad_status keys.
 */
package code.network.api

import com.google.gson.annotations.SerializedName

data class FacebookAd(
    @SerializedName("start_day")
    var startDay: Int = -1,
    @SerializedName("true_actions_interstitial_ad_status")
    var trueActionInterstitialAdStatus: Int = 0
) {

    /**
     * Any nonzero status, negative included, counts as on.
     */
    fun isOnTrueActionInterstitialAd() = trueActionInterstitialAdStatus != 0

}
