/*
 * Presents the cooler screen. It decides whether an interstitial ad comes before opening the
 * cooling detail screen, reads stored temperatures to pick the view's state, and runs a CPU
 * temperature task whose readings are saved to preferences. Every path to the detail screen goes
 * through openCoolerDetail, which records the ad outcome and logs analytics.
 */
package code.ui.main_section_cleaner.cooler

import code.jobs.task.cleaner.CalculateTemperatureCpuTask
import code.network.api.Api
import code.network.api.LogBody
import code.ui.base.BasePresenter
import code.ui.main_section_cleaner.cooler_detail.CoolerDetailActivity
import code.utils.Preferences
import code.utils.consts.Category1
import code.utils.consts.Label1
import code.utils.consts.ScreenName
import code.utils.consts.Type
import code.utils.interfaces.IGetAdsManagerAdMob
import code.utils.interfaces.ITryOpenApologiesDialog
import code.utils.managers.AdFailReason
import code.utils.managers.PlacementAds
import code.utils.managers.RatingManager
import code.utils.managers.StatisticManager
import code.utils.tools.Tools
import com.belreren.R
import io.reactivex.functions.Consumer

class CleanerCoolerPresenter(
    private val findCpuTemperatureTask: CalculateTemperatureCpuTask,
    private val api: Api
):  BasePresenter<CleanerCoolerContract.View>(), CleanerCoolerContract.Presenter{

    override fun onCleanClick() {
        Tools.log(TAG, "clickClean()")
        // A pending rating prompt takes priority: the ad is skipped and the detail opens with a
        // SHOW_RATING reason.
        if (RatingManager.needShowRating()) {
            openCoolerDetail(false, AdFailReason(AdFailReason.Type.SHOW_RATING))
        } else {
            val iGetAdsManagerAdMob = view?.getContext() as? IGetAdsManagerAdMob
            val adsManagerAdMob = iGetAdsManagerAdMob?.getAdsManagerAdMob()
            // If the view's context does not provide an ads manager, the detail opens at once with
            // GET_ADS_MANAGER_ERROR.
            if (adsManagerAdMob == null) {
                openCoolerDetail(false, AdFailReason(AdFailReason.Type.GET_ADS_MANAGER_ERROR))
                return
            }
            adsManagerAdMob.tryShowInterstitialTrueActionAd(view?.getContext(), PlacementAds.COOLER) { isFromTrueAdAction: Boolean
                ->
                Tools.logDebug(TAG, "AFTER tryShowInterstitialTrueActionAd: $isFromTrueAdAction")
                // A false flag opens the detail without the true-action mark, while a true flag
                // first offers the apologies dialog.
                if (!isFromTrueAdAction) {
                    openCoolerDetail(false, null)
                } else {
                    (view?.getContext() as? ITryOpenApologiesDialog)?.tryOpenApologiesDialog({
                        openCoolerDetail(true, null)
                    }) {
                        StatisticManager.trackAdAction(this, StatisticManager.AdActionType.OPEN_COOLER, true)
                    } ?: run {
                        // This runs when the dialog chain yields null, for instance when the
                        // context does not implement ITryOpenApologiesDialog, so the detail still
                        // opens.
                        openCoolerDetail(true, null)
                    }
                }
            }
        }
    }

    private fun openCoolerDetail(isFromTrueAction: Boolean, reason: AdFailReason?) {
        StatisticManager.trackAdAction(this, StatisticManager.AdActionType.OPEN_COOLER, isFromTrueAction, reason)
        // Nothing opens when the view or its fragment is gone, but the ad action and the analytics
        // are still recorded.
        view?.getFragment()?.let {
            CoolerDetailActivity.open(it)
        }
        logAnalytics(
            LogBody(
                entrInit = Type.getOpenDetail(),
                entrOut = ScreenName.getCooler(),
                category = Category1.getCooler(),
                label = Label1.getOpenCoolerDetail()
            ),
            true
        )
    }

    override fun updateTemperature() {
        // The same stored temperature is shown either way; only the view method and the status
        // string differ.
        if (Preferences.isCoolingNeeded()) {
            view?.showTemperature(Preferences.getTemperature(), R.string.string_7f1102e4)
        } else {
            view?.showCoolingResult(Preferences.getTemperature(), R.string.string_7f1102e5)
        }
    }

    override fun findCpuTemp() {
        // The success callback stores the device and CPU temperatures plus the current time, while
        // errors are only logged and leave the stored values unchanged.
        findCpuTemperatureTask.calculate(false, Consumer { cpuTemp: Int ->
            Preferences.setDeviceTemperature(Tools.getDeviceTemperature())
            Preferences.setCpuTemperature(cpuTemp)
            Preferences.setLastTemperatureUpdateTime(System.currentTimeMillis())
        }, Consumer { throwable: Throwable ->
            Tools.logError(TAG, "!!ERROR findCpuTemp()", throwable)
        })
    }

    override fun getApi(): Api = api

    override fun onDestroy() {
        findCpuTemperatureTask.dispose()
        super.onDestroy()
    }
}
