/*
 * Keeps one GoBackend for the whole process behind a static handle. initialize builds the backend
 * on the application context and publishes this controller as the instance; before that, get
 * throws and getState reports DOWN. coroutineScope is a shared IO scope whose SupervisorJob keeps
 * one failed child from cancelling the rest.
 */
package com.lorrovia.sdk.android.wireguard

import android.content.Context
import com.wireguard.android.backend.Backend
import com.wireguard.android.backend.GoBackend
import com.wireguard.android.backend.Tunnel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Holds the WireGuard backend for the process. AtomManager creates it at start and calls
 * initialize; tunnels reach the backend through the static members.
 */
class WireguardGlobalController(private val context: Context) {

    lateinit var backend: Backend
        private set

    fun initialize() {
        backend = GoBackend(context.applicationContext)
        // backend is assigned before the instance is published, so any controller that get returns
        // already has its backend.
        instance = this
    }

    companion object {
        private var instance: WireguardGlobalController? = null

        @JvmField
        val coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

        /** The controller set up by initialize; throws before that. */
        @JvmStatic
        fun get(): WireguardGlobalController =
            instance ?: throw IllegalStateException("WireguardGlobalController is not initialized")

        fun getBackend(): Backend = get().backend

        /** The tunnel's state as the backend reports it; DOWN for no tunnel or no backend. */
        @JvmStatic
        fun getState(tunnel: Tunnel?): Tunnel.State {
            if (tunnel == null) return Tunnel.State.DOWN
            return try {
                getBackend().getState(tunnel)
            } catch (e: Exception) {
                Tunnel.State.DOWN
            }
        }
    }
}
