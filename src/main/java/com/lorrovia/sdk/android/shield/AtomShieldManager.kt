/*
 * Binds to `AtomShieldService` and drives it through one internal listener, which reacts to each
 * status before forwarding it to the caller's listener. `startConnection` stores the configs and
 * binds; once the binder arrives, `connect()` registers the internal listener and starts the
 * connection. An Established status starts periodic "get:stats" requests, Disconnected stops them
 * and unbinds, and error code 5181 triggers a reconnect. Set the external listener before
 * `startConnection` so no early events are missed.
 */
package com.lorrovia.sdk.android.shield

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.lorrovia.sdk.android.common.logD
import com.lorrovia.sdk.android.launchPeriodicAsync
import com.lorrovia.sdk.android.shield.delegate.AtomShieldListener
import com.lorrovia.sdk.android.shield.model.AtomShieldConfigs
import com.lorrovia.sdk.android.shield.model.AtomShieldData
import com.lorrovia.sdk.android.shield.states.AtomShieldStatus
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive

private const val TAG = "TBlocker"

/** Wraps AtomShieldService. */
internal class AtomShieldManager(
    private val context: Context
) : CoroutineScope {

    /**
     * Set only in `onServiceConnected` and cleared before unbinding, so `unbindService` runs at
     * most once per binding.
     */
    private var mIsServiceBound: Boolean = false

    private var mAtomShieldService: AtomShieldService? = null

    private var mAtomShieldConfigs: AtomShieldConfigs? = null
    private var mAtomShieldListener: AtomShieldListener? = null

    private var mUpdatesJob: Deferred<Unit>? = null

    /**
     * Uncaught failures in the periodic stats coroutine are printed instead of crashing the
     * process.
     */
    private val handler =
        CoroutineExceptionHandler { _, throwable -> throwable.printStackTrace() }

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + handler

    val atomShieldConfigs: AtomShieldConfigs?
        get() = mAtomShieldConfigs

    val atomShieldStatus: AtomShieldStatus?
        get() = mAtomShieldService?.atomShieldStatus

    /**
     * The manager's own reaction runs first, so the external listener sees a status only after
     * updates were started, stopped or a reconnect was begun.
     */
    private val atomShieldListener = object : AtomShieldListener {
        override fun onAtomShieldDataReceived(data: AtomShieldData) {
            logD("Listener data: $data", TAG)
            mAtomShieldListener?.onAtomShieldDataReceived(data)
        }

        override fun onAtomShieldStatusChange(status: AtomShieldStatus) {
            logD("Listener status: $status", TAG)
			when (status) {
                is AtomShieldStatus.Establishing -> {}
                is AtomShieldStatus.Established -> {
                    // After a 5181 reconnect the old job was already cancelled, so the next
                    // Established starts one fresh stats loop.
                    startGettingAtomShieldUpdates()
                }
                is AtomShieldStatus.Disconnected -> {
                    stopGettingAtomShieldUpdates()
                    unbindService()
                }
                is AtomShieldStatus.Error -> {
                    // Only error 5181 reconnects; every other error is just forwarded.
                    if (status.exception.code == 5181) {
                        tryReconnectSocket()
                        logD("5181: ${status.exception.errorMessage}", TAG)
                    }
                }
            }
            mAtomShieldListener?.onAtomShieldStatusChange(status)
        }
    }

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            logD("Service connected: $name", TAG)
            // Any binder that is not a `LocalBinder` throws `ClassCastException` here.
            val binder = service as AtomShieldService.LocalBinder
            mAtomShieldService = binder.service
            mIsServiceBound = true

            connect()
        }

        // Android calls this when the bound service dies unexpectedly, not after our own
        // `unbindService`.
        override fun onServiceDisconnected(name: ComponentName?) {
            logD("Service disconnected: $name", TAG)
            mIsServiceBound = false
            mAtomShieldService = null

            stopGettingAtomShieldUpdates()
        }
    }

    fun setAtomShieldListener(listener: AtomShieldListener) {
        mAtomShieldListener = listener
    }

    /**
     * The configs must be stored before binding because `connect()` reads them once the service is
     * connected.
     */
    fun startConnection(atomShieldConfigs: AtomShieldConfigs) {
        mAtomShieldConfigs = atomShieldConfigs
        bindService()
    }

    fun stopConnection() {
        logD("stopConnection.", TAG)
        stopGettingAtomShieldUpdates()

        // Unbinding is not done here; it is left to the Disconnected branch of the internal
        // listener.
        mAtomShieldService?.mDisconnectedManually = true
        mAtomShieldService?.disconnect()
    }

    /**
     * Routing an external status through the internal listener applies the same side effects,
     * including the 5181 reconnect.
     */
    fun executeError(status: AtomShieldStatus) {
        atomShieldListener.onAtomShieldStatusChange(status)
    }

    private fun bindService() {
        logD("bindService()", TAG)
        val intent = Intent(context, AtomShieldService::class.java)
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
    }

    private fun connect() {
        logD("connect()", TAG)
        mAtomShieldService?.setListener(atomShieldListener)
        mAtomShieldService?.connect(mAtomShieldConfigs, false, false)
    }

    private fun startGettingAtomShieldUpdates() {
        val config = mAtomShieldConfigs ?: return

		// Seconds become milliseconds as a Long, so an interval of 30 gives 30000.
		mUpdatesJob = launchPeriodicAsync(config.timeIntervalForTBUpdateInSeconds * 1000L) {
            if (isActive) {
                logD("Fetch stats: interval = ${config.timeIntervalForTBUpdateInSeconds}s", TAG)
                mAtomShieldService?.sendRequest("get:stats")
            }
        }
    }

    private fun stopGettingAtomShieldUpdates() {
        logD("stopGettingAtomShieldUpdates()", TAG)
        // `mUpdatesJob` is never reset to null, so later calls cancel an already finished job,
        // which does nothing.
        if (mUpdatesJob != null) {
            logD("Stopped getting AtomShield stats.", TAG)
            mUpdatesJob?.cancel()
        }
    }

    private fun tryReconnectSocket() {
        logD("tryReconnectSocket()", TAG)
        stopGettingAtomShieldUpdates()

        // Clearing the flag marks this reconnect as not user-initiated, unlike `stopConnection`.
        mAtomShieldService?.mDisconnectedManually = false
        mAtomShieldService?.reconnect(atomShieldConfigs)
    }

    private fun unbindService(){
        logD("unbindService mIsServiceBound=${mIsServiceBound}", TAG)
        // Calling `unbindService` on a connection that is not bound throws
        // `IllegalArgumentException`, which this check avoids.
        if(mIsServiceBound){
            mIsServiceBound = false
            context.unbindService(serviceConnection)
        }
    }

}
