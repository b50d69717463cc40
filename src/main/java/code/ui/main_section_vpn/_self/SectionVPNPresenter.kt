/*
 * Runs the VPN section screen: it turns view clicks, screen-result data and connection callbacks
 * from AtomVpnManager into a 1/2/3 state (disconnected, connecting, connected) that it pushes to
 * the view. A click goes through clearData, which picks connect, cancel or disconnect from
 * currentState. Connect may first ask for system VPN permission, which is finished in onResume.
 * State callbacks rebuild the API client and reload the public IP location through an RxJava chain
 * with retries. The listener is added in onCreate2 and removed in onDestroy, and a lifecycle-bound
 * countdown updates the remaining-time text.
 */
package code.ui.main_section_vpn._self

import android.app.Activity
import android.content.Intent

import androidx.lifecycle.Lifecycle

import code.jobs.services.EndingVpnTimerNotificationService
import code.network.api.Api
import code.network.api.LocationInfo
import code.network.api.RestClient
import code.network.api.base.async
import code.ui.base.BasePresenter
import code.utils.LifecycleAwareTimer
import code.utils.PhUtils
import code.utils.Preferences
import code.utils.RemoteConfUtils
import code.utils.Res
import code.utils.TimerCallback
import code.utils.consts.ActivityRequestCode
import code.utils.interfaces.ITagImpl
import code.utils.getCurrentTimeMillis
import code.utils.managers.LocalNotificationManager
import code.utils.managers.SmartControlPanelNotificationManager
import code.utils.managers.VpnManager
import code.utils.managers.vpn.AtomVpnManager
import code.utils.managers.vpn.VpnConnectionState
import code.utils.managers.vpn.VpnError
import code.utils.managers.vpn.VpnLocation
import code.utils.managers.vpn.VpnStateListener
import code.utils.tools.Tools

import com.belreren.R

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

class SectionVPNPresenter(
    private var api: Api,
    private val apiClient: RestClient
) : BasePresenter<SectionVPNContract.View>(),
    SectionVPNContract.Presenter,
    VpnStateListener {

    /**
     * Other methods use this as the gate for time limits: when it returns true, attachLifecycle
     * starts no countdown and startConnectingVpn2 writes no expiry time.
     */
    override fun isConnected(): Boolean = PhUtils.isPremium()

    private var selectedLocation: VpnLocation? = null
    // 1 = disconnected, 2 = connecting, 3 = connected
    private var currentState: Int = 1
    /**
     * Holds the current getIP subscription so cancelLocationRequest can drop it before a new load
     * starts or when the screen stops.
     */
    private var ipDisposable: Disposable? = null
    /**
     * Set while a getIP load is running; onVpnToggled reads it so a second load is not started on
     * top of the first.
     */
    private var loadingLocation = false
    // true while a server switch is in progress
    private var switchingServer = false
    // current IP/location info fetched from get-my-ip API
    private var currentLocation: LocationInfo? = null
    // true after the system VPN permission request was started
    private var pendingVpnPermission = false

    private var endingTimer: LifecycleAwareTimer? = null

    override fun getCurrentLocation(): VpnLocation? = selectedLocation

    fun formatTime(time: Long): String = Tools.formatDuration(time)

    override fun attachLifecycle(lifecycle: Lifecycle) {
        Tools.logDebug(TAG, "startEndingVpnTimer()")
        if (isConnected()) return
        endingTimer?.cancel()
        // Any earlier timer is cancelled first so only one countdown runs. The callbacks are bound
        // to the given lifecycle.
        endingTimer = LifecycleAwareTimer(timeOut = VpnManager.getExpiryTime(), callback = object : TimerCallback {
            override fun onTimeOut() {
                Tools.logDebug(TAG, "onTimeOut()")
                VpnManager.stopServer2()
                VpnManager.cancelAlarms2()
            }

            override fun onTick(time: Long) {
                Tools.logDebug(TAG, "onTick($time)")
                // A tick with 1000 ms or less left counts as the end, so a tick of 800 stops the
                // server at once instead of showing a last near-zero value.
                if (time <= 1000L) return onTimeOut()

                view?.setUpdateTime(formatTime(time))
            }

            override fun getLifecycle(): Lifecycle {
                return lifecycle
            }

        })
        endingTimer?.start()
    }

    private fun showVpnInfoDialog() {
        view?.getBaseActivity()?.let { PhUtils.showPromoWithDelay(it) }
    }

    /**
     * Stores the state before showing the error, so later clicks in clearData act on the state
     * that the error message shows.
     */
    private fun showErrorWithState(errorRes: Int?, state: Int) {
        Tools.logDebug(TAG, "errorWithState($errorRes, $state)")
        currentState = state
        view?.showErrorMessage(errorRes, currentState)
    }

    private fun setCurrentState2(state: Int) {
        Tools.logDebug(TAG, "setCurrentState($state)")
        currentState = state
        view?.changeState(currentState, false)
    }

    /**
     * Reads the live AtomVpnManager flags rather than the cached currentState. Only the connected
     * and disconnected branches refresh the expiry text, so the connecting state leaves the old
     * text in place. updateLocation is forwarded to the view, so loadData passes true here only on
     * pull-to-refresh.
     */
    private fun checkState2(updateLocation: Boolean = true) {
        Tools.logDebug(TAG, "checkState($updateLocation)")
        currentState = when {
            AtomVpnManager.isConnected -> 3.also {
                updateExpirationTime()
            }
            AtomVpnManager.isConnecting -> 2
            else -> 1.also {
                updateExpirationTime()
            }
        }
        Tools.logDebug(TAG, "checkState() currentState=$currentState")
        view?.changeState(currentState, updateLocation)
        SmartControlPanelNotificationManager.updatePanel(SmartControlPanelNotificationManager.Static.RequesterUpdatePanelNotification.VPN_CHANGE)
    }

    private fun updateExpirationTime() {
        val timeExp = VpnManager.getExpiryTime()
        Tools.logDebug(TAG, "updateExpTimeVPN() time in pref = ${Tools.formatDate(timeExp, "yyyy-MM-dd HH:mm:ss")}")

        val textTimeExpTime = getTimeExpText2(timeExp)
        view?.setUpdateTime(textTimeExpTime)
    }

    // returns null if VPN is expired
    private fun getTimeExpText2(timeExp: Long): String? {
        Tools.logDebug(TAG, "getTimeExpText($timeExp)")
        if (VpnManager.isVpnExpired()) return null
        return formatTime(timeExp.minus(getCurrentTimeMillis()))
    }

    /**
     * With no access and no premium restriction, none of the branches acts and the click does
     * nothing. Only the last branch moves toward a connection, and only after the user confirms.
     */
    private fun tryStartConnecting2() {
        Tools.logDebug(TAG, "tryStartConnectingVpn()")
        if (selectedLocation == null) {
            Tools.showToast2(Res.getString(R.string.text_choose_server_vpn), false)
        } else if (!RemoteConfUtils.hasVpnAccess()) {
            if (RemoteConfUtils.isPremiumRestricted()) {
                view?.requireActivity2()?.let { PhUtils.showSupportDialog(it, "vpn") }
            }
        } else {
            view?.showConfirmation { requestPermissionAndConnect2() }
        }
    }

    // asks AtomVpnManager for the system VPN permission; if already granted, starts connecting directly
    private fun requestPermissionAndConnect2() {
        val activity = view?.requireActivity2()
        // Sets the flag before the system request so that onResume, which runs when the permission
        // screen closes, knows it should finish the connect.
        if (activity != null && !AtomVpnManager.isVpnServicePrepared(activity)) {
            Tools.logDebug(TAG, "requestPermissionAndConnect() asking for VPN permission")
            pendingVpnPermission = true
            AtomVpnManager.requestVpnPermission(activity)
        } else {
            startConnectingVpn2()
        }
    }

    private fun startConnectingVpn2() {
        Tools.logDebug(TAG, "startConnectingVpn()")
        LocalNotificationManager.cancelNotification(LocalNotificationManager.NotificationObject.FINISH_USE_VPN.id)
        // When this applies, each connect writes a fresh expiry of now plus 7,200,000 ms, which is
        // 2 hours.
        if (!isConnected()) {
            Preferences.setVpnExpiryTime(getCurrentTimeMillis().plus(7200000L))
        }
        val location = selectedLocation
        if (location == null) {
            Tools.showToast2(Res.getString(R.string.text_choose_server_vpn), false)
            return
        }
        // The UI shows connecting at once; the final state comes later from
        // onConnectionStateChanged or onVpnError2.
        setCurrentState2(2)
        AtomVpnManager.connect(Res.getAppContext(), location)
    }

    /**
     * Drops any pending location load and resets to disconnected right away, without waiting for a
     * DISCONNECTED callback.
     */
    private fun interruptConnecting2() {
        Tools.logDebug(TAG, "interruptConnecting()")
        cancelLocationRequest()
        AtomVpnManager.cancel(Res.getAppContext())
        setCurrentState2(1)
    }

    private fun stopVpn2() {
        // The flag is read before disconnect because that call may change it; the promo dialog
        // appears only if a live connection was actually stopped.
        val wasConnected = AtomVpnManager.isConnected
        Tools.logError(TAG, "stopVpn($wasConnected)")
        endingTimer?.cancel()
        AtomVpnManager.disconnect(Res.getAppContext())
        if (wasConnected) showVpnInfoDialog()
    }

    private fun switchServer2(newDevice: VpnLocation, oldDevice: VpnLocation) {
        Tools.logDebug(TAG, "switchServer(${oldDevice.isoCode} -> ${newDevice.isoCode})")
        // While this flag is true, onVpnToggled starts no location load. It is cleared by a
        // CONNECTED or DISCONNECTED callback or by onSwitchError2.
        switchingServer = true
        cancelLocationRequest()
        // Shows a loading state only when no IP info has arrived yet, with the old server still
        // shown.
        view?.setCurrentLocation(currentLocation == null, currentLocation, oldDevice)
        // The error callback is moved to the UI thread, and only when an activity is available,
        // since it touches presenter fields and the view.
        AtomVpnManager.switchTo(Res.getAppContext(), newDevice) { vpnError ->
            view?.requireActivity2()?.runOnUiThread { onSwitchError2(vpnError, oldDevice) }
        }
    }

    /**
     * Puts the old server back as the selection in memory and in preferences, undoing what
     * onActivityResult saved for the failed target.
     */
    private fun onSwitchError2(vpnError: VpnError, device: VpnLocation) {
        switchingServer = false
        selectedLocation = device
        Preferences.setSelectedVpnServer(device.title)
        view?.showErrorMessage(mapErrorToMessage(vpnError), currentState)
    }

    /**
     * Returns null whenever no view is attached, and the callers pass that null on to
     * showErrorMessage.
     */
    private fun mapErrorToMessage(vpnError: VpnError): Int? = when (vpnError) {
        VpnError.AUTH_FAILED         -> view?.getStateConnected()
        VpnError.NO_NETWORK          -> view?.getStateFailed()
        VpnError.ACCOUNT_UNAVAILABLE -> view?.getStateUpdating()
        VpnError.UNKNOWN             -> view?.getStateConnecting()
    }

    /**
     * delayMs holds back a successful reply; for example, 1500 gives the new tunnel time to settle
     * before the IP is shown.
     */
    private fun loadCurrentLocation(delayMs: Long) {
        loadingLocation = true
        view?.setCurrentLocation(showLoading = true, vpnLocation = getConnectedLocation())
        ipDisposable = api.getIP()
            .map { response ->
                response.data as LocationInfo?
                    ?: throw IllegalStateException("get-my-ip returned no data")
            }
            .async()
            .delay(delayMs, TimeUnit.MILLISECONDS)
            .retryWhen { errors ->
                var count = 0
                // count lives in the retryWhen block, so each failure adds to it: retries wait
                // 1000, 2000 and 3000 ms, and the fourth failure (count 4) reaches the error
                // handler. A retry resubscribes to the whole chain above, delay included.
                errors.flatMap { e ->
                    count++
                    Tools.logErrorWithThrowable(TAG, "ERROR!!! api.getIP() attempt $count", e)
                    if (count > 3) Observable.error<Long>(e) else Observable.timer(count * 1000L, TimeUnit.MILLISECONDS)
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                loadingLocation = false
                // Kept so switchServer2 can still show the last known IP while the switch runs.
                currentLocation = response
                view?.setCurrentLocation(currentLocation = response, vpnLocation = getConnectedLocation())
            }, { _ ->
                loadingLocation = false
                // A final failure clears the shown IP info but leaves the cached currentLocation
                // unchanged.
                view?.setCurrentLocation(currentLocation = null, vpnLocation = getConnectedLocation())
            })
    }

    private fun reloadLocationAfterVpnChange2() {
        Tools.logDebug(TAG, "reloadLocationAfterVpnChange()")
        // Cancels first so an older reply cannot land after this one and overwrite the newer
        // location.
        cancelLocationRequest()
        loadCurrentLocation(delayMs = 1500L)
    }

    // non-null only when VPN is connected
    private fun getConnectedLocation(): VpnLocation? =
        if (selectedLocation != null && AtomVpnManager.isConnected) selectedLocation else null

    /**
     * Runs once at creation and does nothing if a server is already selected. The lookup is async,
     * so the callback checks again in case onActivityResult picked a server in the meantime; a
     * saved title with no match leaves the selection null. Errors are ignored.
     */
    private fun loadSavedLocation() {
        if (selectedLocation != null) return
        val saved = Preferences.getSelectedVpnServer() ?: return
        AtomVpnManager.getLocations(
            onSuccess = { list ->
                if (selectedLocation == null) {
                    selectedLocation = list.find { it.title == saved }
                    view?.changeState(currentState, false)
                }
            },
            onError = { _ -> }
        )
    }

    private fun cancelLocationRequest() {
        // The field is only cleared when the subscription was still live; loadingLocation is
        // cleared in every case so onVpnToggled can start a new load.
        ipDisposable?.let {
            if (!it.isDisposed) {
                it.dispose()
                ipDisposable = null
            }
        }
        loadingLocation = false
    }

    private fun settingApiClient2() {
        Tools.logError(TAG, "settingApiClient()")
        // The API client is rebuilt and the api field replaced, so getIP calls made after this go
        // through the new client.
        apiClient.reInit()
        api = apiClient.api
        Res.getApp().resetApiClient()
    }

    // ── VpnStateListener ──────────────────────────────────────────────────

    override fun onVpnReady() {
        super.onVpnReady()
    }

    override fun onVpnReset() {
        super.onVpnReset()
    }

    override fun onSpeedChanged(download: String, upload: String) {
        super.onSpeedChanged(download, upload)
    }

    /**
     * The error arrives off the UI thread, so it is posted to the activity and the state is forced
     * to 1, letting the next click start a new connection.
     */
    override fun onVpnError2(error: VpnError, message_for_Dev: Int, description: String?) {
        Tools.logError(TAG, "onVpnError($error, $message_for_Dev, $description)")
        PhUtils.logEvent("vpn_connected_failed")
        view?.requireActivity2()?.runOnUiThread { showErrorWithState(mapErrorToMessage(error), 1) }
    }

    override fun onConnectionStateChanged(state: VpnConnectionState) {
        Tools.logError(TAG, "onVpnStateChanged($state)")
        try {
            view?.requireActivity2()?.runOnUiThread {
                when (state) {
                    VpnConnectionState.CONNECTED -> {
                        PhUtils.logEvent("vpn_connected_successfully")
                        // The client is rebuilt before the location reload below, so the new IP
                        // request goes out on the fresh api instance.
                        settingApiClient2()
                        view?.hideProgress()
                        switchingServer = false
                        setCurrentState2(3)
                        reloadLocationAfterVpnChange2()
                        updateExpirationTime()
                        SmartControlPanelNotificationManager.updatePanel(SmartControlPanelNotificationManager.Static.RequesterUpdatePanelNotification.VPN_CHANGE)
                    }
                    VpnConnectionState.CONNECTING -> setCurrentState2(2)
                    VpnConnectionState.DISCONNECTED -> {
                        // checkState2(false) reads the live flags after disconnect and does not
                        // ask the view to refresh its location, since the reload on the next line
                        // does that.
                        settingApiClient2()
                        switchingServer = false
                        checkState2(false)
                        reloadLocationAfterVpnChange2()
                        SmartControlPanelNotificationManager.updatePanel(SmartControlPanelNotificationManager.Static.RequesterUpdatePanelNotification.VPN_CHANGE)
                    }
                    else -> {}
                }
            }
        } catch (e: Throwable) {
            // runOnUiThread runs the block at once when already on the UI thread, so errors inside
            // it are caught here; recovery re-reads the real state.
            Tools.logCrash2(TAG, "!!ERROR onVpnStateChanged($state)", e)
            view?.requireActivity2()?.runOnUiThread { checkState2() }
        }
    }

    override fun onVpnToggled() {
        Tools.logDebug(TAG, "updateCurrentLocation(), loadingCurrentLocation=$loadingLocation, switchingServer=$switchingServer")
        // guard: don't start another load or interrupt a server switch
        if (!loadingLocation && !switchingServer) loadCurrentLocation(delayMs = 0L)
    }

    // ── Presenter metods ──────────────────────────────────────────────────

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // An OK result without a server only triggers a location refresh. With a server, it is
        // saved and shown at once.
        if (resultCode == Activity.RESULT_OK && requestCode == ActivityRequestCode.CHOOSE_VPN_SERVER_ACTIVITY.code) {
            // no server data in result
            if (data == null || data.getParcelableExtra<VpnLocation>("SERVER_VPN") == null) {
                onVpnToggled()
                return
            }
            val device = data.getParcelableExtra<VpnLocation>("SERVER_VPN")!!
            val oldDevice = selectedLocation
            selectedLocation = device
            Preferences.setSelectedVpnServer(device.title)
            view?.changeState(currentState, false)
            // server actually changed AND VPN is running → seamless server switch
            if (oldDevice != null && oldDevice != device && AtomVpnManager.isConnected) {
                switchServer2(device, oldDevice)
            }
        }
    }

    override fun onDestroy() {
        // Pairs with addListener in onCreate2 so the manager does not keep calling a destroyed
        // presenter.
        AtomVpnManager.removeListener(this)
        super.onDestroy()
    }

    /**
     * Acts as the main button handler: 1 tries to connect, 2 cancels, 3 disconnects; any other
     * value is ignored.
     */
    override fun clearData() {
        Tools.logDebug(TAG, "clickMain()")
        when (currentState) {
            1 -> tryStartConnecting2()
            2 -> interruptConnecting2()
            3 -> stopVpn2()
        }
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before checking, so later resumes do not repeat the connect or the
        // reset.
        if (pendingVpnPermission) {
            pendingVpnPermission = false
            if (AtomVpnManager.isVpnServicePrepared()) {
                // user granted permission → start connecting without extra confirmation
                startConnectingVpn2()
            } else {
                // user denied permission → reset UI back to disconnected
                setCurrentState2(1)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so returning to the screen refreshes the expiry text and the state
        // from the live flags.
        loadData()
        LocalNotificationManager.cancelNotification(LocalNotificationManager.NotificationObject.FINISH_USE_VPN.id)
        EndingVpnTimerNotificationService.stopService(Res.getAppContext())
    }

    override fun onStop() {
        // A load still in flight is dropped so its reply does not reach a stopped view.
        cancelLocationRequest()
        super.onStop()
    }

    override fun onCreate2() {
        super.onCreate2()
        // The listener is registered before the account and latency calls, so state callbacks they
        // cause are not missed.
        AtomVpnManager.addListener(this)
        AtomVpnManager.prepareAccount()
        AtomVpnManager.refreshLatenciesIfStale()
        loadSavedLocation()
        Preferences.updateVpnSectionOpened()
    }

    override fun loadData(fromPullToRefresh: Boolean) {
        Tools.logDebug(TAG, "loadData($fromPullToRefresh)")
        view?.hideLoading2()
        updateExpirationTime()
        checkState2(fromPullToRefresh)
    }

    companion object Static : ITagImpl
}
