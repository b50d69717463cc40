/*
 * Gson model of the AdMob settings. Every field is private and has a default, so Kotlin gives the
 * class a no-argument constructor that Gson can use, and any missing key reads as 0. Callers go
 * through the getters: the interstitial flags turn an int into a boolean, while limits, day counts
 * and banner values are returned as they arrived.
 */
package code.network.api

import com.google.gson.annotations.SerializedName

/**
 * AdMob placement settings from the app params. Banner values are IAdsView.Status values
 * (0 off, 1 banner, 2 adaptive banner, 3 native); showAdsAfterDays -1 turns ads off.
 */
class GoogleAds(
    @SerializedName("show_ads_after_days") private val showAdsAfterDays: Int = 0,
    @SerializedName("interstitial_start") private val interstitialStart: Int = 0,
    @SerializedName("interstitial_sections") private val interstitialSections: Int = 0,
    @SerializedName("interstitial_first_section") private val interstitialInFirstSection: Int = 0,
    @SerializedName("interstitial_second_section") private val interstitialInSecondSection: Int = 0,
    @SerializedName("interstitial_third_section") private val interstitialInThirdSection: Int = 0,
    @SerializedName("interstitial_true_action") private val interstitialTrueAction: Int = 0,
    @SerializedName("interstitial_true_action_limit") private val interstitialTrueActionLimit: Int = 0,
    @SerializedName("bottom_banner_acceleration") private val bottomBannerAcceleration: Int = 0,
    @SerializedName("bottom_banner_acceleration_process") private val bottomBannerAccelerationProcess: Int = 0,
    @SerializedName("bottom_banner_clear") private val bottomBannerClear: Int = 0,
    @SerializedName("bottom_banner_clear_process") private val bottomBannerClearProcess: Int = 0,
    @SerializedName("bottom_banner_cooler") private val bottomBannerCooler: Int = 0,
    @SerializedName("bottom_banner_multimedia") private val bottomBannerMultimedia: Int = 0,
    @SerializedName("bottom_banner_file_pc") private val bottomBannerFilePc: Int = 0,
    @SerializedName("bottom_banner_image_viewer") private val bottomBannerImageViewer: Int = 0,
    @SerializedName("bottom_banner_wallpaper") private val bottomBannerWallpaper: Int = 0,
    @SerializedName("bottom_banner_acceleration_main") private val bottomBannerAccelerationMain: Int = 0,
    @SerializedName("bottom_banner_clear_main") private val bottomBannerClearMain: Int = 0,
    @SerializedName("bottom_banner_cooler_main") private val bottomBannerCoolerMain: Int = 0,
    @SerializedName("medium_banner_acceleration") private val mediumBannerAcceleration: Int = 0,
    @SerializedName("medium_banner_clear") private val mediumBannerClear: Int = 0,
    @SerializedName("medium_banner_cooler") private val mediumBannerCooler: Int = 0,
    @SerializedName("medium_banner_file_pc") private val mediumBannerFilePc: Int = 0
) {

    // Returned raw; -1 is the off value, and the meaning of other values is left to callers.
    fun getShowAdsAfterDays() = showAdsAfterDays

    // Any value other than 0 enables the feature, so 1 and 2 both read as true; an absent key
    // reads as false.
    fun isInterstitialStartEnabled() = interstitialStart != 0
    // Follows the same nonzero rule; the three section flags below are separate keys.
    fun isInterstitialSectionsEnabled() = interstitialSections != 0
    fun isInterstitialInFirstSection() = interstitialInFirstSection != 0
    fun isInterstitialInSecondSection() = interstitialInSecondSection != 0
    fun isInterstitialInThirdSection() = interstitialInThirdSection != 0
    // The flag and the limit below are separate fields; this getter only reports whether the flag
    // is nonzero.
    fun isInterstitialTrueActionEnabled() = interstitialTrueAction != 0
    // Not checked against the flag; it returns 0 even when the flag is on but the key is missing.
    fun getInterstitialTrueActionLimit() = interstitialTrueActionLimit

    // Banner getters return the raw IAdsView.Status int, e.g. 2 for an adaptive banner; an unknown
    // value is passed on unchanged.
    fun getBottomBannerAcceleration() = bottomBannerAcceleration
    // The Process variants are separate keys and may differ from the plain ones.
    fun getBottomBannerAccelerationProcess() = bottomBannerAccelerationProcess
    fun getBottomBannerClear() = bottomBannerClear
    fun getBottomBannerClearProcess() = bottomBannerClearProcess
    fun getBottomBannerCooler() = bottomBannerCooler
    fun getBottomBannerMultimedia() = bottomBannerMultimedia
    fun getBottomBannerFilePc() = bottomBannerFilePc
    fun getBottomBannerImageViewer() = bottomBannerImageViewer
    fun getBottomBannerWallpaper() = bottomBannerWallpaper
    // The Main variants are separate keys as well; a missing one reads as 0, off.
    fun getBottomBannerAccelerationMain() = bottomBannerAccelerationMain
    fun getBottomBannerClearMain() = bottomBannerClearMain
    fun getBottomBannerCoolerMain() = bottomBannerCoolerMain
    // Medium banners use the same status values; only four medium keys exist.
    fun getMediumBannerAcceleration() = mediumBannerAcceleration
    fun getMediumBannerClear() = mediumBannerClear
    fun getMediumBannerCooler() = mediumBannerCooler
    fun getMediumBannerFilePc() = mediumBannerFilePc
}
