/*
 * Gson-mapped ad settings; every parameter has a default, so missing JSON fields keep these
 * values, and the two list fields stay raw strings.
 */
package code.network.api

import com.google.gson.annotations.SerializedName

data class GoogleAd(
    @SerializedName("start_day") var startDay: Int = 0,
    @SerializedName("true_actions_interstitial_ad_status") var trueActionInterstitialAdStatus: Int = 2,
    @SerializedName("verified_install_sources") val verifiedInstallSources: String? = "[]",
    @SerializedName("blocked_countries") val blockedCountries: String? = "[]") {

    /**
     * Any status other than 0 counts as on, so the default 2 reads as true.
     */
    val isOnTrueActionInterstitialAd: Boolean
        get() = trueActionInterstitialAdStatus != 0

}
