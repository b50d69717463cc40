/*
 * Provides the shared gate that ad managers call before showing an interstitial, plus handling for
 * picture-in-picture screens. Subclasses supply the loaded, loading, limit and fail-reason state
 * through the abstract members. canShowInterstitial uses that state to refuse a show, recording a
 * fail reason and calling the callback with false. It also closes the four PiP activities before
 * an ad may appear.
 */
package code.utils.managers

import code.utils.interfaces.getTAG
import android.app.Activity
import code.ui.pip_activities.battery_optimization.PipBatteryOptimizationActivity
import code.ui.pip_activities.cooling.PipCoolingActivity
import code.ui.pip_activities.hint_accessibility_on.PipHintAccessibilityActivity
import code.ui.pip_activities.progress_accessibility.PipProgressAccessibilityActivity
import code.utils.tools.Tools

abstract class BaseAdsManager : IAdsManager {
    /**
     * Does nothing on devices where Tools reports no PiP support.
     */
    private fun closePipActivities(activity: Activity) {
        if (!Tools.isPipSupported()) {
            return
        }

        PipProgressAccessibilityActivity.close(activity)
        PipHintAccessibilityActivity.close(activity)
        PipCoolingActivity.close(activity)
        PipBatteryOptimizationActivity.close(activity)
    }

    private fun isPipActivityOpen(): Boolean {
        return Tools.isPipSupported() && (PipProgressAccessibilityActivity.isOpened()
                || PipHintAccessibilityActivity.isOpened()
                || PipCoolingActivity.isOpened()
                || PipBatteryOptimizationActivity.isOpened())
    }

    /**
     * Returns true only at the end of the try, without calling the callback; every refusal or
     * exception calls callback(false) exactly once. Example: a VPN placement with
     * supportUnstoppableAds true and isAdsOn false skips the ads-off and limit checks. A CLEAN
     * placement with the same flags is refused at the first check.
     */
    fun canShowInterstitial(activity: Activity?, isAdsOn: Boolean, supportUnstoppableAds: Boolean, placement: PlacementAds, callback: (Boolean) -> Unit): Boolean {
        Tools.log(getTAG(), "canShowInterstitialTrueActionAd(isAdsOn:$isAdsOn; supportUnstoppableAds:$supportUnstoppableAds; placement:${placement.value})")
        try {
            if (!(supportUnstoppableAds && placement.isUnstoppableAds) && !isAdsOn) {
                Tools.logWarning(getTAG(), "canShowInterstitialTrueActionAd(isAdsOn == false)")
                callback.invoke(false)
                return false
            }

            if (!(supportUnstoppableAds && placement.isUnstoppableAds) && isAdLimitReached()) {
                Tools.logWarning(getTAG(), "canShowInterstitialTrueActionAd(INTERSTITIAL_AD_CAN_NOT_SHOW_MORE)")
                setFailReason(AdFailReason(AdFailReason.Type.INTERSTITIAL_AD_CAN_NOT_SHOW_MORE))

                callback.invoke(false)
                return false
            }

            // When no load is running, the earlier fail reason (such as a load error) is kept and
            // logged unchanged.
            if (!isInterstitialLoaded()) {
                if (isLoading()) {
                    setFailReason(AdFailReason(AdFailReason.Type.INTERSTITIAL_AD_NOT_READY))
                }

                Tools.logWarning(getTAG(), "canShowInterstitialTrueActionAd(INTERSTITIAL_AD_NOT_READY:${getFailReason()?.type?.name})")
                callback.invoke(false)
                return false
            }

            // The elvis-run returns early on null, so activity is non-null for the PiP steps
            // below.
            activity ?: run {
                Tools.logError(getTAG(), "ERROR!!! canShowInterstitialTrueActionAd(activity == NULL)", Throwable())
                setFailReason(AdFailReason(AdFailReason.Type.INTERSTITIAL_AD_ERROR_CHECK_CAN_SHOW_ACTIVITY))
                callback.invoke(false)
                return false
            }

            // An open PiP screen is closed but still refuses this show; a later call can pass once
            // the screens are gone.
            if (isPipActivityOpen()) {
                Tools.logError(getTAG(), "ERROR!!! is opening pip activity", Throwable())
                closePipActivities(activity)

                setFailReason(AdFailReason(AdFailReason.Type.INTERSTITIAL_AD_ERROR_IS_OPENED_PIP_ACTIVITY))
                callback.invoke(false)
                return false
            }

            // PiP activities are closed again even when none reported open, just before the ad is
            // allowed.
            closePipActivities(activity)

            Tools.logInfo(getTAG(), "canShowInterstitialTrueActionAd(TRUE)")
            return true
        } catch (ex: Throwable) {
            Tools.logError(getTAG(), "ERROR!!! canShowInterstitialTrueActionAd()", ex)
            setFailReason(AdFailReason(AdFailReason.Type.INTERSTITIAL_AD_ERROR_CHECK_CAN_SHOW))
        }

        callback.invoke(false)
        return false
    }

    abstract fun isAdLimitReached(): Boolean
    abstract fun isInterstitialLoaded(): Boolean

    abstract fun isLoading(): Boolean
    abstract fun getFailReason(): AdFailReason?
    abstract fun setFailReason(adFailReason: AdFailReason)
}
