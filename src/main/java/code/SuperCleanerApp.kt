/*
 * Sets up process-wide state when the app starts. onCreate publishes the instance through the
 * companion fields and builds the Dagger component. In the main process only, it also prunes bad
 * rows from WorkManager's database, initializes WorkManager, registers receivers and the process
 * lifecycle observer, and schedules workers before subscribing to VPN state. Process start and
 * stop events toggle inForeground and start the notification monitor once. As VpnStateListener it
 * arms or clears expiry alarms; as ProxySetupProvider it decides per request whether to use the
 * proxy and which query auth to add.
 */
package code

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.sqlite.SQLiteDatabase
import android.text.format.DateUtils
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.work.Configuration
import androidx.work.WorkManager
import code.di.AppComponent
import code.di.AppModule
import code.di.DaggerAppComponent
import code.jobs.receivers.AutoStopVpnExpiredTimeReceiver
import code.jobs.receivers.EndingUseFreeVPNTimerReceiver
import code.jobs.receivers.InstallAndUninstallAppsBroadcastReceiver
import code.jobs.receivers.PowerConnectionReceiver
import code.jobs.receivers.ScreenOnOffBroadcastReceiver
import code.jobs.services.NotificationCollectorMonitorService
import code.jobs.services.workers.FreeSpaceFollowWorker
import code.jobs.services.workers.NotificationWorker
import code.ui.base.BaseActivity
import code.utils.DatabaseMigrationUtils
import code.utils.PhUtils
import code.utils.Preferences
import code.utils.getCurrentTime
import code.utils.interfaces.IActivityLifecycle
import code.utils.interfaces.ITagImpl
import code.utils.managers.LocalNotificationManager
import code.utils.managers.ManagerNotificationPoint
import code.utils.managers.SmartControlPanelNotificationManager
import code.utils.managers.VpnManager
import code.utils.managers.vpn.AtomVpnManager
import code.utils.managers.vpn.VpnConnectionState
import code.utils.managers.vpn.VpnStateListener
import code.utils.managers.vpn.account.AtomVamAccountProvider
import code.utils.tools.StorageTools
import code.utils.tools.Tools
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.llew.huawei.verifier.LoadedApkHuaWei
import com.telriro.proxysdk.ProxyApiRequest
import com.telriro.proxysdk.ProxySetupProvider
import java.io.File
import java.util.UUID
import kotlin.Pair
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import timber.log.Timber

class SuperCleanerApp : Application(),
    LifecycleObserver,
    IActivityLifecycle,
    ProxySetupProvider,
    VpnStateListener {

    /**
     * Cached lazily by getCrashlytics and stays null until that method is first called.
     */
    private var crashlytics: FirebaseCrashlytics? = null
    /**
     * Written only by the process lifecycle callbacks, so it stays false in any process where
     * initLifecycleObserver did not run or failed.
     */
    private var inForeground = false
    /**
     * Set once and never reset, so the monitor service is started at most once per process
     * lifetime.
     */
    private var monitorStarted = false

    override var currentActivity: BaseActivity? = null

    /**
     * With a SupervisorJob, a failure in one launched child does not cancel its siblings or the
     * scope; individual launches override the Default dispatcher with Main or IO.
     */
    private val job = SupervisorJob()
    private val scope = CoroutineScope(job + Dispatchers.Default)

    /**
     * Assigned in onCreate; these are lateinit, so reading them before onCreate runs throws
     * UninitializedPropertyAccessException. resetApiClient can later replace appComponent.
     */
    companion object Static : ITagImpl {
        // Keeps a reference to the most recently registered install/uninstall receiver; the shown
        // code only writes it.
        private var installAppsReceiver: BroadcastReceiver? = null
        lateinit var application: SuperCleanerApp
        lateinit var appContext: Context
        lateinit var appComponent: AppComponent
    }

    private fun prepareStartup() {
    }

    /**
     * The check-and-assign runs under the instance lock, so concurrent first calls store one
     * value.
     */
    @Synchronized
    fun getCrashlytics(): FirebaseCrashlytics {
        return crashlytics ?: FirebaseCrashlytics.getInstance().also { crashlytics = it }
    }

    /**
     * Derives the old path by replacing that substring in the current path with "null". For
     * example, ".../Cleaner & File manager/x" gives ".../null/x". If a directory exists there, it
     * is renamed to the current path. The result of renameTo is ignored and errors are only
     * printed.
     */
    private fun renameDownloadedWallpaperDir() {
        try {
            val oldDir = "${StorageTools.getDownloadedWallpaperDiePath()}".replace(
                "Cleaner & File manager", "null",
            )
            val newDir = "${StorageTools.getDownloadedWallpaperDiePath()}"

            val fileOld = File(oldDir)
            val fileNew = File(newDir)
            if (fileOld.exists() && fileOld.isDirectory) {
                fileOld.renameTo(fileNew)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initLifecycleObserver() {
        try {
            ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        } catch (t: Throwable) {
            Tools.logCrash2(TAG, "ERROR!!! initLifecycleApp()", t)
        }
    }

    /**
     * The sanitize step must come before initialize because WorkManager opens the same database. A
     * second initialize call throws IllegalStateException, which the catch block logs.
     */
    private fun initWorkManager() {
        try {
            sanitizeWorkManagerDatabase()

            WorkManager.initialize(
                this,
                Configuration.Builder()
                    .setDefaultProcessName(application.packageName)
                    .setInitializationExceptionHandler { t -> reportWorkManagerInitError(t) }
                    .setSchedulingExceptionHandler { t -> reportWorkManagerScheduleError(t) }
                    .setWorkerFactory(appComponent.appWorkerFactory)
                    .build()
            )
        } catch (t: Throwable) {
            Tools.logCrash2(TAG, "ERROR!!! initWorkManager()", t)
        }
    }

    /**
     * Posts to the Main dispatcher because VPN callbacks that call this may arrive on any thread.
     */
    private fun postSmartPanelRefresh() {
        scope.launch(Dispatchers.Main) {
            SmartControlPanelNotificationManager.updatePanel(
                SmartControlPanelNotificationManager.Static.RequesterUpdatePanelNotification.VPN_CHANGE,
            )
        }
    }

    /**
     * Registers only when the feature flag is on. The receiver instance is not stored, so it stays
     * registered for the life of the process.
     */
    private fun registerPowerConnectionReceiver() {
        Tools.logDebug(TAG, "registerPowerConnectionBroadcastReceiver()")
        try {
            if (Tools.isFeatureEnabled()) {
                val filter = IntentFilter().apply {
                    addAction(Intent.ACTION_POWER_CONNECTED)
                }
                ContextCompat.registerReceiver(
                    this, PowerConnectionReceiver(),
                    filter,
                    ContextCompat.RECEIVER_EXPORTED,
                )
            }
        } catch (e: Throwable) {
            Tools.logErrorWithThrowable(
                TAG,
                "error registerPowerConnectionBroadcastReceiver: ",
                e,
            )
        }
    }

    /**
     * Only ACTION_SCREEN_ON is added. That broadcast reaches only receivers registered at runtime,
     * as here.
     */
    private fun registerScreenOnOffReceiver() {
        Tools.logDebug(TAG, "registerScreenOnOffBroadcastReceiver()")
        try {
            val screenOnOffBroadcastReceiver = ScreenOnOffBroadcastReceiver()
            val screenStateFilter = IntentFilter().apply {
                addAction(Intent.ACTION_SCREEN_ON)
            }
            ContextCompat.registerReceiver(
                this, screenOnOffBroadcastReceiver, screenStateFilter,
                ContextCompat.RECEIVER_EXPORTED,
            )
        } catch (e: Throwable) {
            Tools.logErrorWithThrowable(
                TAG,
                "error registerScreenOnOffBroadcastReceiver: ",
                e,
            )
        }
    }

    /**
     * WorkManager calls this from its initialization handler; the error goes to Crashlytics and to
     * the debug log.
     */
    private fun reportWorkManagerInitError(t: Throwable) {
        FirebaseCrashlytics.getInstance().recordException(t)
        Timber.d(t)
    }

    /**
     * WorkManager calls this from its scheduling handler, with the same reporting as
     * initialization errors.
     */
    private fun reportWorkManagerScheduleError(t: Throwable) {
        FirebaseCrashlytics.getInstance().recordException(t)
        Timber.d(t)
    }

    // Removes WorkManager rows whose ids are not valid UUIDs
    private fun sanitizeWorkManagerDatabase() {
        val database = applicationContext.getDatabasePath("androidx.work.workdb")
        if (!database.exists()) return

        var db: SQLiteDatabase? = null
        try {
            db = SQLiteDatabase.openDatabase(database.absolutePath, null, SQLiteDatabase.OPEN_READWRITE)
            val invalidIds = mutableListOf<String>()
            // use closes the cursor before any rows are deleted.
            db.rawQuery("SELECT id FROM workspec", null).use { cursor ->
                while (cursor.moveToNext()) {
                    val workId = cursor.getString(0) ?: continue
                    try {
                        UUID.fromString(workId)
                    } catch (e: IllegalArgumentException) {
                        invalidIds.add(workId)
                    }
                }
            }

            if (invalidIds.isNotEmpty()) {
                db.beginTransaction()
                try {
                    invalidIds.forEach { id ->
                        db.delete("workspec", "id = ?", arrayOf(id))
                    }
                    db.setTransactionSuccessful()
                } finally {
                    db.endTransaction()
                }

                Tools.logError(TAG,"Removed ${invalidIds.size} corrupted WorkManager workspec ids to prevent UUID crash")
            }
        } catch (t: Throwable) {
            Tools.logErrorWithThrowable(TAG, "Failed to sanitize WorkManager database", t)
        } finally {
            db?.close()
        }
    }


    /**
     * Both actions carry a package: URI, so without the "package" data scheme the filter would
     * match neither broadcast.
     */
    private fun tryRegisterInstallAndUninstallReceiver() {
        try {
            if (!Tools.isFeatureEnabled())
                return
            Tools.logInfo(TAG, "tryRegisterInstallAndUninstallAppsBroadcastReceiver()")

            val receiver = InstallAndUninstallAppsBroadcastReceiver()
            installAppsReceiver = receiver
            val mIntentFilter = IntentFilter()
            mIntentFilter.addAction(Intent.ACTION_PACKAGE_ADDED)
            mIntentFilter.addAction(Intent.ACTION_PACKAGE_FULLY_REMOVED)
            mIntentFilter.addDataScheme("package")
            ContextCompat.registerReceiver(
                this, receiver,
                mIntentFilter, ContextCompat.RECEIVER_EXPORTED,
            )
        } catch (t: Throwable) {
            Tools.logCrash2(
                TAG,
                "ERROR!!! tryRegisterInstallAndUninstallAppsBroadcastReceiver())",
                t,
            )
        }
    }

    /**
     * The companion fields are set first because later steps read them, for example
     * initWorkManager reads application.packageName. Activity lifecycle callbacks are registered
     * in every process; receivers, WorkManager and the lifecycle observer are set up only in the
     * main process.
     */
    override fun onCreate() {
        super.onCreate()
        application = this
        appContext = this
        prepareStartup()
        // Runs on IO because it touches the file system.
        scope.launch(Dispatchers.IO) {
            renameDownloadedWallpaperDir()
        }

        DatabaseMigrationUtils().startVersionCheck(scope)
        LoadedApkHuaWei.hookHuaWeiVerifier(this)
        ManagerNotificationPoint.initialize(scope)

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        // Must be built before initWorkManager, which takes its worker factory from appComponent.
        appComponent = DaggerAppComponent.builder()
            .appModule(AppModule(this@SuperCleanerApp))
            .build()

        if (Tools.isMainProcess()) {
            initWorkManager()
        }

        PhUtils.init(this)

        if (Tools.isMainProcess()) {
            initLifecycleObserver()
        }
        registerActivityLifecycleCallbacks(this)

        if (Tools.isMainProcess()) {
            registerScreenOnOffReceiver()
        }
        if (Tools.isMainProcess()) {
            tryRegisterInstallAndUninstallReceiver()
        }
        if (Tools.isMainProcess()) {
            registerPowerConnectionReceiver()
        }

        if (Tools.isMainProcess()) {
            // The listener is added after AtomVpnManager.initialize, and from then on connection
            // changes arrive in onConnectionStateChanged.
            scope.launch(Dispatchers.Main) {
                NotificationWorker.enqueue()
                FreeSpaceFollowWorker.schedule(appContext)
                SmartControlPanelNotificationManager.updatePanel(
                    SmartControlPanelNotificationManager.Static.RequesterUpdatePanelNotification.OPEN_APP,
                )
                    AtomVpnManager.initialize(this@SuperCleanerApp)
                    AtomVpnManager.addListener(this@SuperCleanerApp)
            }
        }
    }

    fun getInForeground(): Boolean {
        return inForeground
    }

    /**
     * Process ON_START fires when the first activity becomes visible. monitorStarted is set before
     * the flag check, so if the flag is unsupported the start is never retried.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onForeground() {
        Tools.logDebug(TAG, "onForeground()")
        inForeground = true
        if (!monitorStarted && Tools.isMainProcess()) {
            monitorStarted = true
            if (Tools.isImmutableFlagSupported()) {
                NotificationCollectorMonitorService.startService(this)
            }
        }
    }

    /**
     * Process ON_STOP fires after the last visible activity stops.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onBackground() {
        Tools.logDebug(TAG, "onBackground()")
        inForeground = false
    }

    /**
     * Android does not call onTerminate on production devices, so the scope is usually never
     * cancelled there.
     */
    override fun onTerminate() {
        job.cancel()
        super.onTerminate()
    }

    /**
     * Builds a fresh component. WorkManager keeps the worker factory it received at
     * initialization, and callers that hold objects from the old component keep those objects.
     */
    fun resetApiClient() {
        Tools.logDebug(TAG, "resetApiClient()")
        appComponent = DaggerAppComponent.builder()
            .appModule(AppModule(this@SuperCleanerApp))
            .build()
    }

    /**
     * On CONNECTED, a non-premium user with no expiry set gets now plus two hours; for example,
     * now 1,000,000 ms gives 8,200,000 ms. The expiry is read again after that write, and alarms
     * are set only when it is positive. DISCONNECTED clears the expiry, cancels both alarms and
     * refreshes the panel. Other states are ignored, and exceptions are logged rather than
     * propagated.
     */
    override fun onConnectionStateChanged(state: VpnConnectionState) {
        try {
            when(state) {
                VpnConnectionState.CONNECTED -> {
                    Tools.logInfo(TAG, "Set alarm for checker ExpDate, vpnState($state)")
                    if (!PhUtils.isPremium() && VpnManager.getExpiryTime() == 0L) {
                        Preferences.setVpnExpiryTime(getCurrentTime() + DateUtils.HOUR_IN_MILLIS * 2)
                    }
                    val expiryTime = VpnManager.getExpiryTime()
                    if (expiryTime > 0L) {
                        VpnManager.setupAlarms2(expiryTime)
                    }
                    LocalNotificationManager.cancelNotification(
                        LocalNotificationManager.NotificationObject.FINISH_USE_VPN.id,
                    )
                    postSmartPanelRefresh()
                }
                VpnConnectionState.DISCONNECTED -> {
                    Tools.logInfo(TAG, "Cancel alarm for checker ExpDate, vpnState($state)")
                    Preferences.resetVpnExpiryTime()
                    AutoStopVpnExpiredTimeReceiver.cancelAlarm(this)
                    EndingUseFreeVPNTimerReceiver.cancelAlarm(this)
                    postSmartPanelRefresh()
                }
                else -> {}
            }
        } catch (e: Throwable) {
            Tools.logErrorWithThrowable(TAG, "!!ERROR onVpnStateChanged($state)", e)
        }
    }

    /**
     * Adds a query parameter only for access-token URLs and only when the secret key is non-empty;
     * otherwise it returns null and adds nothing.
     */
    override fun provideQueryAuthParam(apiRequest: ProxyApiRequest): List<Pair<String, String>>? {
        if (!AtomVamAccountProvider.isAccessTokenUrl(apiRequest.url)) {
            return null
        }

        val secretKey = PhUtils.getSecretKey()
        return if (secretKey.isNotEmpty()) {
            listOf("secretKey" to secretKey)
        } else {
            null
        }
    }

    /**
     * No header authentication is supplied for any request.
     */
    override fun provideHeaderAuthParam(apiRequest: ProxyApiRequest): List<Pair<String, String>>? {
        return null
    }

    /**
     * Account URLs go through the proxy only while no secret key exists; once a key is stored,
     * they go direct and the access-token request carries the key instead.
     */
    override fun isProxyEnabled(apiRequest: ProxyApiRequest): Boolean {
        return AtomVamAccountProvider.isAccountUrl(apiRequest.url) && PhUtils.getSecretKey().isEmpty()
    }
}
