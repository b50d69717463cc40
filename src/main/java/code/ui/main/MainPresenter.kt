/*
 * Drives the app's main screen through its lifecycle. onCreate2 records the open time, starts
 * notification, push and scanning work, and watches for storage permission to start a file scan.
 * It also schedules a check 10 seconds later that may offer to delete an installed app. onStart
 * reopens the accessibility progress window when needed, updates the session and sends a local
 * broadcast. onResume posts refreshRunnable after one second and onPause cancels it, so the advice
 * check runs only while the screen stays resumed. Delayed callbacks re-check isActivityAlive
 * before touching the view, since the activity may be gone by then.
 */
package code.ui.main

import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import code.jobs.services.workers.NotificationWorker
import code.jobs.services.workers.ScannerAllAppsWorker
import code.jobs.services.workers.ScannerHierarchyFilesWorker
import code.network.api.Api
import code.network.api.AppParams
import code.ui.base.BasePresenter
import code.ui.pip_activities.progress_accessibility.PipProgressAccessibilityActivity
import code.ui.tutorial.drawerMenu.TutorialDrawerMenuContract
import code.ui.widget.FakeSmartControlPanelNotificationToast
import code.utils.Preferences
import code.utils.WorkWithInternalStorageAndSdCard.extensions.getInternalStoragePath
import code.utils.interfaces.ISupportApi
import code.utils.managers.LocalNotificationManager
import code.utils.managers.PushNotificationManager
import code.utils.managers.SessionManager
import code.utils.managers.SmartControlPanelNotificationManager
import code.utils.permissions.PermissionType
import code.utils.tools.Tools
import com.belreren.clear_cache_accessibility_service.ClearCacheAccessibilityManager
import javax.inject.Inject

class MainPresenter(override val api: Api) : BasePresenter<MainContract.View>(), MainContract.Presenter, ISupportApi {

    @Inject lateinit var tutorial: TutorialDrawerMenuContract.TutorialImpl
    @Inject lateinit var viewModelFactory: ViewModelProvider.Factory

    private val handler2: Handler = Handler(Looper.getMainLooper())
    private val refreshRunnable = Runnable {
        showAdviceIfNeeded()
    }

    /**
     * Starts from the drawer-tutorial preference and is cleared on every pause; showAdviceIfNeeded
     * shows the advice dialog only while it is true.
     */
    private var adviceShown: Boolean = Preferences.needShowDrawerMenuTutorial()

    public override fun onCreate2() {
        super.onCreate2()

        Preferences.setLastOpenAppTime(System.currentTimeMillis())
        LocalNotificationManager.start()
        PushNotificationManager.initFirebase()
        // After 10000 ms the stored delete list is checked, but only if the activity is still
        // usable.
        Tools.runDelayed(10000) {
            if (isActivityAlive()) {
                tryShowDeleteAppDialog()
            }
        }
        ScannerAllAppsWorker.start()
        requestStoragePermission()
        SmartControlPanelNotificationManager.updatePanel(SmartControlPanelNotificationManager.Static.RequesterUpdatePanelNotification.OPEN_APP)
        NotificationWorker.enqueue()
    }

    private fun requestStoragePermission() {
        // The granted state is read here, so access granted before this start begins the scan too.
        PermissionType.STORAGE.isGranted(view?.getActivity())
        PermissionType.STORAGE.subscribeOnGranted(view?.getLifecycleOwner()) { _ ->
            Tools.log(TAG, "hasPermissionLiveData change to true")
            // Each time the permission becomes granted, a full scan starts from the current
            // activity's internal storage path, which is null if the view or activity is gone.
            ScannerHierarchyFilesWorker.startLoad(view?.getActivity()?.getInternalStoragePath(), ScannerHierarchyFilesWorker.TypeLoad.ALL, false)
        }
    }

    override fun tryAdviceSmartPanelDialog() {
        Tools.log(TAG, "tryAdviceTurnOnSmartPanelDialog()")

        // Nothing happens while the drawer tutorial is still pending.
        if (Preferences.needShowDrawerMenuTutorial()) return

        handler.postDelayed({
            if (isActivityAlive()) {
                // The flag is set to 1 before the panel is enabled, so the panel is switched on
                // and the toast shown only once for as long as the stored value stays set. This
                // happens one second after the call.
                if (Preferences.getInt("PREFS_ADVICE_TURN_ON_SMART_PANEL_DIALOG") == 0) {
                    Preferences.setInt("PREFS_ADVICE_TURN_ON_SMART_PANEL_DIALOG", 1)
                    LocalNotificationManager.NotificationObject.SMART_PANEL.setEnable(true)
                    SmartControlPanelNotificationManager.enablePanel()
                    FakeSmartControlPanelNotificationToast.show()
                }
            }
        }, 1000)
    }

    override fun showTutorial() {
        // Only the first pending tutorial in this order is shown per call; when none is pending,
        // nothing happens.
        when {
            Preferences.needShowDrawerMenuTutorial() -> tutorial.showDrawerMenuTutorial(view?.getTutorialViewOwner())
            Preferences.needShowWallpapersTutorial() -> tutorial.showWallpapersTutorial(view?.getTutorialViewOwner())
            Preferences.needShowVpnTutorial() -> tutorial.showVpnTutorial(view?.getTutorialViewOwner())
            Preferences.needShowBlockNotificationTutorial() -> tutorial.showBlockNotificationTutorial(view?.getTutorialViewOwner())
        }
    }

    private fun isActivityAlive(): Boolean {
        return view?.getActivity() != null && view?.getActivity()?.isFinishing == false && view?.getActivity()?.isDestroyed == false
    }

    override fun onPause() {
        super.onPause()
        adviceShown = false
        // Removing the pending runnable stops the advice check from firing after the screen leaves
        // the foreground.
        handler2.removeCallbacks(refreshRunnable)
    }

    override fun onResume() {
        super.onResume()
        handler2.postDelayed(refreshRunnable, 1000)
    }

    private fun showAdviceIfNeeded() {
        if (adviceShown) {
            if (isActivityAlive()) {
                view?.showAdviceDialog()
            }
        }
    }

    private fun tryShowDeleteAppDialog() {
        Tools.log(TAG, "tryShowAfterOpenDeleteAppDialog()")
        Preferences.getPackagesForDelete().apply {
            // A null parse result shows nothing; the return leaves the whole method after the
            // first installed package, so at most one dialog appears.
            AppParams.parsePackagesForDelete(this)?.forEach {
                if (Tools.isAppInstalled(it.packageApp)) {
                    view?.showDeleteAppDialog(it)
                    return
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        view?.getActivity()?.let {
            if (Tools.isAccessibilityProgressRunning()) PipProgressAccessibilityActivity.open(it)
        }
        // With no view, or no type from it, the session is treated as opened from recents.
        val openingAppType = view?.getOpeningAppType() ?: SessionManager.OpeningAppType.OPEN_FROM_RECENT
        SessionManager.needNewSession(this, openingAppType)
        view?.getActivity()?.let {
            LocalBroadcastManager.getInstance(it)
                    .sendBroadcast(Intent("ACTION_UPDATE_GROUP_NOTIFICATION"))
            ClearCacheAccessibilityManager.update(it)
        }
    }
}
