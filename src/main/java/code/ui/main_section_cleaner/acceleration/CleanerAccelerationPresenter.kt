/*
 * Drives the acceleration screen by running a trash scan and opening the detail screen after an
 * optional interstitial ad. Scans start in onViewReady, but only when no tutorial, permission
 * dialog or welcome screen is pending. They run again after any activity result and on
 * pull-to-refresh. Each scan shows loading and then reports a result flag and a percent label
 * through the view. The percent is either 100 minus Tools.getLoadPercent() or a fixed random
 * value. clickClean chooses among the rating, ad-manager and ad paths, and each path ends in
 * openAccelerationDetail, which records the ad outcome and sends analytics.
 */
package code.ui.main_section_cleaner.acceleration

import android.content.Intent

import code.data.TrashType
import code.jobs.task.cleaner.FindAccelerationTask
import code.network.api.Api
import code.network.api.LogBody
import code.ui.base.BasePresenter
import code.ui.main_section_cleaner.acceleration_detail.AccelerationDetailActivity
import code.utils.Preferences
import code.utils.consts.LogCategory
import code.utils.consts.LogLabel
import code.utils.consts.ScreenName
import code.utils.consts.Type
import code.utils.interfaces.IGetAdsManagerAdMob
import code.utils.interfaces.ITryOpenApologiesDialog
import code.utils.managers.AdFailReason
import code.utils.managers.PlacementAds
import code.utils.managers.RatingManager
import code.utils.managers.StatisticManager
import code.utils.tools.Tools

import io.reactivex.functions.Consumer

import kotlin.random.Random

class CleanerAccelerationPresenter(private val api: Api,
                                   private val findAccelerationTask: FindAccelerationTask)
    : BasePresenter<CleanerAccelerationContract.View>(), CleanerAccelerationContract.Presenter {

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Rescans after any returning activity, whatever its request or result code, so coming
        // back from the detail screen refreshes the state.
        startScanning()
    }

    override fun getApi(): Api = api

    override fun onResume() {
        super.onResume()
        // Refreshes only the label. The scan result shown on screen is left as it is.
        updatePercentText()
    }

    /**
     * nextInt's upper bound is exclusive, so this is a value from 95 to 98, chosen once per
     * presenter and kept across scans.
     */
    private val randomPercent = Random.nextInt(95, 99)

    /**
     * If acceleration is available and the load percent is 37, the label is "63%". Otherwise it
     * shows the stored random value, for example "96%".
     */
    private fun updatePercentText() = view?.setPercent((if (Preferences.isAccelerationAvailable()) 100 - Tools.getLoadPercent() else randomPercent).toString() + "%")

    override fun onViewReady() {
        super.onViewReady()
        // The scan is skipped while any of these onboarding steps is still pending. It then waits
        // for a refresh, a tab call or an activity result.
        if (!Preferences.needShowTutorial() && !Preferences.needShowPermissionDialog() && !Preferences.needShowWelcome()) {
            startScanning()
        }
    }

    override fun startScanning() {
        Tools.log(TAG, "startScanning()")
        view?.showLoading()
        findAccelerationTask.execute(false,  Consumer<List<TrashType>> {
            if (it.isNotEmpty()) {
                // A non-empty list still shows a positive result only if the acceleration
                // preference allows it.
                view?.showCleanResult(Preferences.isAccelerationAvailable())
                updatePercentText()
            } else {
                view?.showCleanResult(false)
                // An empty list always hides the button and shows the random percent, whatever the
                // preference says.
                view?.setPercent(randomPercent.toString() + "%")
            }
        }, Consumer<Throwable> {
            // A failed scan is handled like a non-empty one, so the preference alone decides the
            // result.
            view?.showCleanResult(Preferences.isAccelerationAvailable())
            updatePercentText()
        })
    }

    override fun clickClean() {
        Tools.log(TAG, "clickClean()")
        if (RatingManager.needShowRating()) {
            // When a rating prompt is due, the ad is skipped and the detail screen opens at once
            // with a SHOW_RATING reason.
            openAccelerationDetail(false, AdFailReason(AdFailReason.Type.SHOW_RATING))
        } else {
            (view?.getContext() as? IGetAdsManagerAdMob)?.getAdsManagerAdMob().let { manager ->
                if (manager == null) {
                    // Plain let rather than ?.let runs this branch both when the activity lacks
                    // the interface and when it returns no manager.
                    openAccelerationDetail(false, AdFailReason(AdFailReason.Type.GET_ADS_MANAGER_ERROR))
                } else {
                    manager.tryShowInterstitialTrueActionAd(view?.getContext(), PlacementAds.ACCELERATION) { result ->
                        Tools.logI(TAG, "AFTER tryShowInterstitialTrueActionAd: $result")
                        // If no ad was shown, the detail screen opens with status false and no
                        // failure reason.
                        if (!result) openAccelerationDetail(false, null)
                        else (view?.getContext() as? ITryOpenApologiesDialog).let { global ->
                            if (global != null) {
                                // The first lambda opens the detail screen with status true. The
                                // second only records the ad action as true and does not open the
                                // screen.
                                global.tryOpenApologiesDialog({
                                    openAccelerationDetail(true, null)
                                }) {
                                    StatisticManager.trackAdAction(this, StatisticManager.AdActionType.OPEN_ACCELERATION, true)
                                }
                            } else {
                                // Hosts without the apologies-dialog interface open the detail
                                // screen directly after a shown ad.
                                openAccelerationDetail(true, null)
                            }
                        }
                    }
                }
            }
        }
    }

    private fun openAccelerationDetail(status: Boolean, hasNot: AdFailReason?) {
        // Records whether an ad preceded the opening, along with the optional reason it did not,
        // before launching the detail activity from the view's fragment.
        StatisticManager.trackAdAction(this, StatisticManager.AdActionType.OPEN_ACCELERATION, status, hasNot)
        view?.getFragment()?.let { AccelerationDetailActivity.open(it) }
        sendCustomAnalytics(LogBody(type = Type.getOpenActivity(), screenName = ScreenName.getAcceleration(),
                category = LogCategory.getAcceleration(), label = LogLabel.getOpenAccelerationDetail()), true)
    }

}
