/*
 * Drives the memory-cleaner tab. On attach it checks storage permission to choose the view's first
 * state, then observes the stored found-memory size and the trash scan's current path for the
 * view's lifetime. A clean click may first go through a rating check or an interstitial ad before
 * opening the memory detail screen, and it records ad statistics and a custom analytics event.
 * Permission results arrive through onRequestPermissionsResult or onActivityResult and re-select
 * the view state. The found size lives in Preferences, so the fragment and presenter read the same
 * value.
 */
package code.ui.main_section_cleaner.memory

import android.content.Intent
import androidx.lifecycle.Observer
import code.jobs.task.cleaner.ClearCacheAppsTask
import code.jobs.task.cleaner.FindTrashTask
import code.network.api.Api
import code.network.api.LogBody
import code.ui.base.BasePresenterSupportRatingDialog
import code.ui.main_section_cleaner.memory_detail.CleanerMemoryDetailActivity
import code.utils.Preferences
import code.utils.Res
import code.utils.consts.ActivityRequestCode
import code.utils.consts.Category1
import code.utils.consts.Label1
import code.utils.consts.ScreenName
import code.utils.consts.Type
import code.utils.interfaces.IGetAdsManagerAdMob
import code.utils.interfaces.ITryOpenApologiesDialog
import code.utils.managers.AdFailReason
import code.utils.managers.IStoragePermission
import code.utils.managers.PlacementAds
import code.utils.managers.RatingManager
import code.utils.managers.StatisticManager
import code.utils.managers.StoragePermissionManager
import code.utils.tools.Tools
import com.belreren.R
import io.reactivex.disposables.Disposable

class CleanerMemoryPresenter(private val api: Api,
                             clearTrashTask: ClearCacheAppsTask,
                             private val findTrashTask: FindTrashTask)
    : BasePresenterSupportRatingDialog<CleanerMemoryContract.View>(),
        CleanerMemoryContract.Presenter, IStoragePermission {

    private val tag: String = CleanerMemoryPresenter::class.java.simpleName
    /**
     * Created in onViewAttached with this presenter as its callback; until then, permission
     * results are reported as not consumed.
     */
    private var storagePermissionManager: StoragePermissionManager? = null
    private var disposable: Disposable? = null

    override fun getApi(): Api = api

    /**
     * A missing value counts as 0, which the fragment treats as no scan result yet.
     */
    override fun getStoredSize(): Long = Preferences.getMemoryFound().get() ?: 0

    /**
     * The percent is used over total memory times 100, formatted with one decimal; for example, 3
     * GB used of 8 GB gives 37.5.
     */
    override fun getUsageText(): String {
        val used = Tools.getUsedMemorySize()
        val completionPercent = (used.toDouble() / Tools.getTotalMemorySize()) * 100
        return Res.getString(R.string.string_7f11027c, Res.getMemorySize(used),
                String.format("%.1f", completionPercent))

    }

    /**
     * Called through IStoragePermission. The confirm action opens app settings when
     * showFromSettings is true and otherwise requests the permission from the fragment.
     */
    override fun showInfoStoragePermissionDialog(showFromSettings: Boolean) {
        view?.showPermissionDialog(showFromSettings, {
            if (showFromSettings) {
                StoragePermissionManager.openSettings(view?.getFragment())
            } else {
                StoragePermissionManager.requestPermission(view?.getFragment())
            }
        })
    }

    /**
     * When the rating dialog is due, no ad is tried and the detail screen opens with a SHOW_RATING
     * reason. Otherwise an interstitial is tried if the activity provides an ads manager; a
     * missing manager opens the detail screen with GET_ADS_MANAGER_ERROR.
     */
    override fun clickClean() {
        Tools.log(tag, "clickClean()")
        val adFailReason: AdFailReason?

        if (RatingManager.needShowDialog()) {
            adFailReason = AdFailReason(AdFailReason.Type.SHOW_RATING)
            openMemoryDetail(false, adFailReason)
        } else {
            val contextActivity = view?.getContext()
            val adsManager = (contextActivity as? IGetAdsManagerAdMob)?.getAdsManagerAdMob()
            if (adsManager != null) {
                // If no ad was shown, the detail screen opens with shown=false. After a shown ad,
                // an activity implementing ITryOpenApologiesDialog takes two actions: the first
                // opens the detail screen with shown=true and the second records a bad-ad count
                // under OPEN_COOLER. When the cast yields null, the elvis operator opens the
                // detail screen directly.
                adsManager.tryShowInterstitialTrueActionAd(view?.getContext(), PlacementAds.CLEAN) { showed ->
                    Tools.logInfo(tag, "AFTER tryShowInterstitialTrueActionAd: $showed")
                    if (!showed) {
                        openMemoryDetail(false, null)
                    } else {
                        val tryOpenApologiesDialog = view?.getContext() as? ITryOpenApologiesDialog
                        tryOpenApologiesDialog?.tryOpenApologiesDialog({
                            openMemoryDetail(true, null)
                        }, {
                            StatisticManager.increaseCountBadAds(this, StatisticManager.AdActionType.OPEN_COOLER, true)
                        }) ?: openMemoryDetail(true, null)
                    }
                }
            } else {
                openMemoryDetail(false, AdFailReason(AdFailReason.Type.GET_ADS_MANAGER_ERROR))
            }
        }
    }


    override fun showMemoryInfo() {

        view?.showMemoryInfo()

    }

    override fun showInitialState() {
        view?.showInitialState()
    }

    /**
     * The permission manager is created before the state check because it answers hasPermission
     * for the fragment. Observers are bound to the view's lifecycle owner; if there is no owner,
     * nothing is observed.
     */
    override fun onViewAttached() {
        super.onViewAttached()
        storagePermissionManager = StoragePermissionManager(this)
        val hasStoragePermission = storagePermissionManager?.hasPermission(view?.getFragment()) == true
        if (hasStoragePermission) {
            view?.showMemoryInfo()
        } else {
            view?.showInitialState()
        }
        view?.getLifecycleOwner()?.let { lifecycleOwner ->
            Preferences.getMemoryFound().observe(lifecycleOwner, Observer { totalSize ->
                if (totalSize != null) {
                    // Null sizes are skipped, so the button keeps its previous state.
                    view?.showMemorySize(totalSize)
                }
            })
            // Every path value, including null, is forwarded, and showStatus handles null or blank
            // itself.
            findTrashTask.getTrashCurrentPath().observe(lifecycleOwner, Observer {
                view?.showStatus(it)
            })
        }
    }

    override fun onDestroy() {
        findTrashTask.clear()
        super.onDestroy()
    }

    /**
     * Only calls setFirst(false) on the scan task; this presenter starts no scan itself.
     */
    override fun refreshTrashScan() {
        findTrashTask.setFirst(false)
    }


    /**
     * Handles a return from a storage permission request or from settings. If permission was
     * granted, the memory info is shown; if refused, the asked flag is stored and the view falls
     * back to the initial state. Other request codes return false so onActivityResult continues.
     */
    fun handlePermissionResult(requestCode: Int): Boolean {
        if (StoragePermissionManager.isStoragePermissionRequest(requestCode)) {
            if (StoragePermissionManager.hasPermission()) {
                showMemoryInfo()
            } else {
                Preferences.takeAskedStorage(true)
                showInitialState()
            }
            return true
        }
        return false
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>,
                                            grantResults: IntArray): Boolean {
        // Before onViewAttached the manager is null, so this yields false and the fragment uses
        // its default handling.
        return storagePermissionManager?.onRequestPermissionResult(
                requestCode, permissions, grantResults) ?: false
    }


    /**
     * Permission codes are handled and returned before super runs. After super, a return from the
     * detail screen reloads the memory info, which re-reads the stored size and usage.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {

        if (handlePermissionResult(requestCode)) {
            return
        }
        super.onActivityResult(requestCode, resultCode, intent)
        if (ActivityRequestCode.MEMORY_DETAIL_ACTIVITY.code == requestCode) {
            view?.showMemoryInfo()
        }
    }

    /**
     * Records the ad outcome under OPEN_MEMORY and starts the detail activity only when a fragment
     * is attached. It then logs an event whose text carries the currently stored size.
     */
    private fun openMemoryDetail(shown: Boolean, reason: AdFailReason?) {
        StatisticManager.increaseCountBadAds(this, StatisticManager.AdActionType.OPEN_MEMORY, shown, reason)
        view?.getFragment()?.let {
            CleanerMemoryDetailActivity.start(it)
        }
        sendCustomAnalytics(LogBody(type = Type.EVENT,
                screenName = ScreenName.MEMORY,
                category = Category1.CLEANER,
                label = Label1.CLEAN_MEMORY,
                text = "recommended size = ${Preferences.getMemoryFound().get()}"), true)
    }

    override fun onStop() {
        super.onStop()
        disposable?.let { if (!it.isDisposed) disposable?.dispose().also { disposable = null } }
    }
}
