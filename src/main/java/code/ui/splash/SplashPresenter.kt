/*
 * Runs the splash startup chain: it fetches a unique id if none is stored, then the country, then
 * app parameters, and each step moves on whether its request succeeds or fails. After the config,
 * a stored update record decides between an update dialog and stepTwo. stepTwo runs version
 * migration on a background thread, records the current version, and then waits until at least
 * three seconds have passed since startLogic before asking the view to show the loading screen.
 * The destroyed flag stops later steps after teardown, and disposable holds only the latest
 * request, because each step overwrites it.
 */
package code.ui.splash

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.content.Intent
import android.os.AsyncTask
import code.jobs.services.UpdateConfigBackgroundService
import code.jobs.services.workers.ManagerBackgroundJobsWorker
import code.network.api.Api
import code.network.api.LogBody
import code.network.api.Update
import code.network.api.base.async
import code.ui.base.BasePresenter
import code.utils.Preferences
import code.utils.Res
import code.utils.consts.Action1
import code.utils.consts.ActivityRequestCode
import code.utils.consts.Category
import code.utils.consts.ScreenName1
import code.utils.consts.Type
import code.utils.getExactTimeMillis
import code.utils.interfaces.ISupportApi
import code.utils.managers.LocalNotificationManager
import code.utils.managers.PushNotificationManager
import code.utils.managers.SessionManager
import code.utils.tools.Tools
import io.reactivex.disposables.Disposable

class SplashPresenter(override val api: Api) : BasePresenter<SplashContract.View>(), ISupportApi, SplashContract.Presenter {

    /**
     * loadCountry, loadConfig, afterConfig, stepTwo and onPostExecute check this flag, so
     * callbacks that arrive after onDestroy stop driving the view; startLogic and onRestart clear
     * it again.
     */
    private var destroyed = false
    /**
     * Only the most recent request is kept; startLogic disposes it before restarting and onDestroy
     * disposes it so a pending callback cannot continue the chain.
     */
    private var disposable: Disposable? = null
    /**
     * Set at the start of each startLogic run and read by stepTwo to work out how much of the
     * minimum splash time remains.
     */
    private var startTime = 0L

    override fun onRestart() {
        super.onRestart()
        destroyed = false
        // A restart reruns the whole chain from the beginning, including the unique id check.
        startLogic()
    }

    override fun onDestroy() {
        destroyed = true
        disposable?.dispose()
        super.onDestroy()
    }

    override fun releaseAds() {
        super.releaseAds()
        Res.getAdsManager()?.setActivity(null)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Both the store and browser links from the update dialog use this request code, so
        // returning from either restarts the sequence and re-reads the config.
        if (requestCode == ActivityRequestCode.GOOGLE_PLAY.code) {
            startLogic()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun firstOpenApp(newVersion: Int) {
        Tools.logE(TAG, "firstOpenApp($newVersion)")
        Preferences.setTimeFirstOpenApp(System.currentTimeMillis())
        Tools.sendLog(api, LogBody(type = Type.getType(), screenName = ScreenName1.getScreenName(), category = Category.getCategory(), action = Action1.getAction()), true)
        // Saves a shown time of now plus 2 hours minus 24 hours, which is 22 hours (79,200,000 ms)
        // in the past.
        LocalNotificationManager.NotificationObject.FEW_SPACE.saveTimeShowed(getExactTimeMillis() + 2 * 60L * 60L * 1000L - 24L * 60L * 60L * 1000)
    }

    private fun launchAfterUpdate(oldVersion: Int, newVersion: Int) {
        Tools.logE(TAG, "launchAfterUpdate($oldVersion, $newVersion)")
        Tools.sendLog(api, LogBody(type = Type.getType(), screenName = ScreenName1.getScreenName(), category = Category.getCategory(), action = Action1.getLaunchAfterUpdate(), extParam1 = oldVersion.toString()), true)

        val pref = Preferences

        // The exit-back reset applies only when typeLogic is 0, fewer than 5 opens are counted and
        // app exit back is below 3.
        if (pref.configAds.typeLogic == 0) {
            if (pref.getOpenAppCounter() < 5) {
                if (pref.getAppExitBack() < 3) {
                    pref.setAppOpenBackClose()
                    pref.clearAppExitBack()
                    pref.clearTimeOpenBackApp()
                }
            }
        }

        // The version blocks add up: each runs when oldVersion is below its threshold. Upgrading
        // from 60 runs all four blocks in order, while upgrading from 100 runs only the below-170
        // and below-174 blocks.
        if (oldVersion <= 70) {
            Tools.logI(TAG, "tryMigrationVersion(70)")
            pref.clearAppExitBack()

            val launchScreenTime = pref.getLaunchScreenTime()
            // Only a positive launch screen time is rewritten to 1; a zero value stays zero.
            if (launchScreenTime > 0L) {
                pref.setLaunchScreenTime(1L)
            }
        }
        if (oldVersion <= 83) {
            Tools.logI(TAG, "tryMigrationVersion(83+)")
            val time = pref.getTimeOpenBackApp()
            // When a back-open time is stored, app exit back is set to 1 and the same time is
            // written back.
            if (time != 0L) {
                pref.setAppExitBack(1)
                pref.setTimeOpenBackApp(time)
            }
        }
        // An updated install with no first-open time gets the current time here.
        if (pref.getTimeFirstOpenApp() == 0L) {
            pref.setTimeFirstOpenApp(System.currentTimeMillis())
        }

        if (oldVersion < 170) {
            ManagerBackgroundJobsWorker.invokeAction(Res.getAppContext())

            if (pref.getLaunchScreen() == 1) {
                pref.setLaunchScreen(22)
            }
        }

        if (oldVersion < 174) {
            Tools.logI(TAG, "tryMigrationVersion(174+)")
            LocalNotificationManager.NotificationObject.FEW_SPACE.saveTimeShowed(getExactTimeMillis() + 2 * 60L * 60L * 1000L - 24L * 60L * 60L * 1000)
        }
    }

    /*
      Second step:
     */
    @SuppressLint("StaticFieldLeak")
    private fun stepTwo() {
        Tools.logD(TAG, "stepTwo()")
        // Several branches lead here (afterConfig, the update dialog and its error paths), so the
        // destroyed check guards each of them.
        if (destroyed) return
        try {
            // The anonymous task holds a reference to the presenter, which is what the lint
            // suppression covers.
            object : AsyncTask<Void, Void, Void>() {
                override fun doInBackground(vararg params: Void?): Void? {
                    try {
                        tryMigrationVersion()
                        saveAppVersion()
                        // If config finished 1200 ms after startTime, delay is 1800 ms; if more
                        // than 3000 ms have already passed, delay is zero or negative and there is
                        // no sleep.
                        val delay = 3000 - (System.currentTimeMillis() - startTime)
                        if (delay > 0) Tools.sleep(delay)
                    } catch (ex: Throwable) {
                        // Migration errors are only logged, and onPostExecute still shows the
                        // loading screen.
                        Tools.logCrash(TAG, "ERROR!!! AsyncTask.doInBackground()", ex)
                    }
                    return null
                }

                override fun onPostExecute(result: Void?) {
                    // The flag is checked again because onDestroy may run during the sleep.
                    if (!destroyed) {
                        mView?.showLoadingScreen()
                    }
                }
            }.execute()
        } catch (ex: Throwable) {
            Tools.logCrash(TAG, "ERROR!!! stepTwo()", ex)
            // If the task cannot be started, the loading screen is shown at once, without
            // migration or the minimum wait.
            mView?.showLoadingScreen()
        }
    }

    /**
     * on go to another screen
     */
    private fun afterUpdateDialog(goToMain: Boolean) {
        Tools.logD(TAG, "afterUpdateDialog($goToMain)")
        // When a blocking dialog is dismissed, the splash ends through onSplashFinished without
        // the loading screen; a non-blocking dismissal continues to stepTwo.
        if (goToMain) {
            mView?.onSplashFinished()
        } else {
            stepTwo()
        }
    }

    private fun showUpdateDialog(isBlocking: Boolean, update: Update) {
        Tools.logD(TAG, "showUpdateDialog($isBlocking)")
        try {
            if (!isBlocking) {
                // Only non-blocking offers record this time, and that feeds the four-hour throttle
                // in afterConfig.
                Preferences.setTimeLastUpdate(System.currentTimeMillis())
            }
            if (mView != null) {
                mView?.showStartDialog(
                        isBlocking,
                        update.urlIsPackageName(),
                        update.url,
                        {
                            // urlIsPackageName chooses between a store link and a browser link;
                            // both carry the request code that onActivityResult reacts to.
                            if (update.urlIsPackageName()) {
                                Tools.linkToStoreApp(mView?.getBaseActivity(), update.url, ActivityRequestCode.GOOGLE_PLAY.code)
                            } else {
                                Tools.linkToBrowsers(mView?.getBaseActivity(), update.url, ActivityRequestCode.GOOGLE_PLAY.code)
                            }
                        },
                        {
                            afterUpdateDialog(isBlocking)
                        }
                )
            } else {
                // With no view attached, the dialog is skipped and startup continues.
                stepTwo()
            }
        } catch (ex: Throwable) {
            Tools.logCrash(TAG, "ERROR!!! showUpdateDialog($isBlocking)", ex)
            // A failure while showing the dialog is handled the same way as dismissing it.
            afterUpdateDialog(isBlocking)
        }
    }

    private fun afterConfig() {
        Tools.logD(TAG, "afterConfig()")
        if (destroyed) return
        try {
            val update = Preferences.getUpdate()
            if (update != null) {
                val newVersion = Tools.getNewVersion()
                // The range check comes first. Example: versionMin 10, versionMax 20, version 25.
                // With current version 15, the dialog uses update.isBlocking. With 22, a
                // non-blocking dialog appears only if more than four hours have passed since the
                // last recorded offer. With 25 or above, startup goes to stepTwo.
                when {
                    newVersion in update.versionMin..update.versionMax -> showUpdateDialog(update.isBlocking, update)
                    newVersion < update.version -> {
                        if (System.currentTimeMillis() > Preferences.getTimeLastUpdate() + AlarmManager.INTERVAL_HOUR * 4) showUpdateDialog(false, update)
                        else stepTwo()
                    }
                    else -> stepTwo()
                }
            } else {
                stepTwo()
            }
        } catch (ex: Throwable) {
            Tools.logCrash(TAG, "ERROR!!! afterConfig()", ex)
            stepTwo()
        }
    }

    private fun loadConfig() {
        Tools.logD(TAG, "loadConfig()")
        if (destroyed) return
        try {
            // The text "null" is sent when no install source is found.
            val source = Tools.getInstallSource("com.belreren") ?: "null"
            Tools.logI(TAG, "installSource=$source")
            disposable = api.getAppParams(source).async().subscribe(
                    {
                        val params = it.data
                        // Parameters are saved, and the background service is invoked, only when
                        // data is present; success and error both continue to afterConfig.
                        if (params != null) {
                            Preferences.setAppParams(params)

                            UpdateConfigBackgroundService.invokeAction()
                        }
                        Res.getAdsManager()?.setActivity(null)
                        afterConfig()
                    },
                    {
                        afterConfig()
                    }
            )
        } catch (ex: Throwable) {
            Tools.logCrash(TAG, "ERROR!!! loadConfig()", ex)
            afterConfig()
        }
    }

    private fun loadCountry() {
        Tools.logD(TAG, "loadCountry()")
        if (destroyed) return
        try {
            // The session is started before the IP request, whatever that request's outcome.
            SessionManager.invokeSession(this, SessionManager.OpeningAppType.OPEN_FROM_SPLASH)
            disposable = api.getIP().async().subscribe(
                    {
                        val result = it.data
                        if (result != null) {
                            // The country is stored only when the response carries data; otherwise
                            // the previous value stays.
                            Preferences.setCountry(result.getLocation())
                        }
                        loadConfig()
                    },
                    {
                        loadConfig()
                    }
            )
        } catch (ex: Throwable) {
            Tools.logCrash(TAG, "ERROR!!! loadCountry()", ex)
            loadConfig()
        }
    }

    @SuppressLint("CheckResult")
    private fun startLogic() {
        try {
            Tools.logD(TAG, "startLogic()")
            // Disposing the earlier request first keeps a restart from letting an old callback
            // continue a second chain.
            disposable?.dispose()
            destroyed = false
            startTime = System.currentTimeMillis()

            PushNotificationManager.addAnotherTopic()
            PushNotificationManager.switchTopic("ALL")

            // The unique id is requested only when none is stored, and a failed request still
            // moves on without one.
            if (!Preferences.hasUniqueKey()) {
                disposable = api.getUniqueId().async().subscribe(
                        {
                            val uniqueId = it.data
                            if (uniqueId != null) {
                                Preferences.saveUniqueKey(uniqueId.uid)
                            }
                            loadCountry()
                        },
                        {
                            loadCountry()
                        }
                )
            } else {
                loadCountry()
            }
        } catch (ex: Throwable) {
            Tools.logCrash(TAG, "ERROR!!! startLogic()", ex)
            // Any exception during setup still falls through to loadCountry.
            loadCountry()
        }
    }

    /*
      Migration version logic
     */
    private fun saveAppVersion() {
        val newVersion = Tools.getNewVersion()
        val pref = Preferences
        // The previous version changes only when the stored version differs, so repeated launches
        // on the same version keep the earlier value.
        if (pref.getOldVersion() != newVersion) {
            pref.setPreviousVersion(pref.getOldVersion())
        }
        // stepTwo calls this after tryMigrationVersion; reversing the order would make migration
        // always see equal versions and skip its work.
        pref.setOldVersion(newVersion)
    }

    private fun tryMigrationVersion() {
        try {
            val newVersion = Tools.getNewVersion()
            val oldVersion = Preferences.getOldVersion()
            // A stored version of 0 means the first open; equal versions mean no migration is
            // done.
            if (oldVersion == 0) firstOpenApp(newVersion)
            else if (newVersion != oldVersion) launchAfterUpdate(oldVersion, newVersion)
        } catch (ex: Throwable) {
            Tools.logCrash(TAG, "ERROR!!! tryMigrationVersion()", ex)
        }
    }
}
