/*
 * Keeps a TCP socket to a server described by AtomShieldConfigs open inside a bound Android
 * service and turns the server's replies into status and data callbacks. connect opens the socket
 * on the IO dispatcher, and handshake checks the greeting and sends the enable command.
 * sendRequest writes one text command and reads one reply of up to 1024 bytes, which Gson parses
 * into a status change or stats data. These are delivered to the listener on the main thread.
 * Connect failures retry up to the configured count, then report Error and Disconnected and
 * dispose. The socket, its streams, the retry counter, configs and status are shared state that
 * reset clears together.
 */
package com.lorrovia.sdk.android.shield

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import com.lorrovia.core.exceptions.AtomException
import com.lorrovia.sdk.android.Errors
import com.lorrovia.sdk.android.common.logD
import com.lorrovia.sdk.android.shield.delegate.AtomShieldListener
import com.lorrovia.sdk.android.shield.model.AtomShieldActivationResponse
import com.lorrovia.sdk.android.shield.model.AtomShieldConfigs
import com.lorrovia.sdk.android.shield.model.AtomShieldData
import com.lorrovia.sdk.android.shield.model.AtomShieldStatsResponse
import com.lorrovia.sdk.android.shield.states.AtomShieldStatus
import com.google.gson.Gson
import java.io.InputStream
import java.io.OutputStream
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketException
import java.nio.charset.Charset
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class AtomShieldService : Service(), CoroutineScope {

    /**
     * Lets a client bound in the same process reach this service instance directly.
     */
    inner class LocalBinder : Binder() {
        val service: AtomShieldService
            get() = this@AtomShieldService
    }
    private val mBinder = LocalBinder()
    private val mJob = Job() // Shared among all coroutines by default
    /**
     * Every launch in this class is a child of mJob, so the single cancel in dispose stops all
     * pending socket work at once.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + mJob

    // Socket members
    private var mSocket: Socket? = null
    private var mSocketInputStream: InputStream? = null
    private var mSocketOutputStream: OutputStream? = null

    private var socketConnectionRetryCount: Int = 0
    private var mAtomShieldConfigs: AtomShieldConfigs? = null
    private var mAtomShieldListener: AtomShieldListener? = null
    private var mAtomShieldStatus: AtomShieldStatus? = null
    /**
     * Read-only view of the last status passed through updateStatus, or null after reset.
     */
    val atomShieldStatus get() = mAtomShieldStatus
    /**
     * Set from outside this class; here it only changes the log and failure text when a request
     * throws.
     */
    var mDisconnectedManually: Boolean = false

    override fun onBind(intent: Intent): IBinder {
        return mBinder
    }

    override fun onCreate() {
        super.onCreate()
        logD("service onCreate mDisconnectedManually: $mDisconnectedManually","TBlocker")
    }

    override fun onDestroy() {
        logD("service onDestroy mDisconnectedManually: $mDisconnectedManually","TBlocker")
        dispose()
        super.onDestroy()
    }

    /**
     * Error code 5180 is used after first-connect retries run out, and 5190 after retries that
     * follow an interruption through reconnect. Error is sent before Disconnected, so the listener
     * sees the cause first.
     */
    private suspend fun disconnectAfterRetriesExceeded(
        ex: Exception,
        isRetryAfterInterruption: Boolean
    ) {
        var error: AtomException
        var errorCode = 5180
        var errorMessage = Errors.getErrorMessage(errorCode)

        if (isRetryAfterInterruption) {
            errorCode = 5190
            errorMessage = Errors.getErrorMessage(errorCode)
        }
        error = AtomException(errorCode, errorMessage, ex)
        updateStatus(AtomShieldStatus.Error(error))
        updateStatus(AtomShieldStatus.Disconnected())
        dispose()
    }

    /**
     * reset runs first, and closing the socket there makes a blocked read throw. Cancelling mJob
     * then stops the coroutines, and any later launch in this scope starts already cancelled.
     * Exceptions from closing are only logged.
     */
    private fun dispose() {
        try {
            reset()
            logD("Disposing of resources","TBlocker")
            mJob.cancel()
        } catch (e: Exception) {
            logD("Error during resource disposal: ${e.message}","TBlocker")
        }
    }

    private suspend fun handleSocketClosedError() {
        val errorMessage = Errors.getErrorMessage(5181)
        val e = IllegalArgumentException("Connection lost or closed")
        val error = AtomException(5181, errorMessage, e)
        updateStatus(AtomShieldStatus.Error(error))
    }

    private suspend fun handleSocketRequestFailure(errorMessage: String) {
        val message = Errors.getErrorMessage(5181)
        val e = IllegalArgumentException(errorMessage)
        val error = AtomException(5181, message, e)
        updateStatus(AtomShieldStatus.Error(error))
    }

    /**
     * Reads one chunk of the greeting. If the stream is missing or at end of stream (null or -1),
     * nothing is sent and no error is raised. A greeting that doesn't match, or any read error,
     * ends up as a SocketException, so connect's catch treats it as a failed attempt and retries.
     */
    private suspend fun handshake() {
        withContext(coroutineContext) {
            try {
                val buffer = ByteArray(1024)
                val n = mSocketInputStream?.read(buffer)
                if (n != null && n != -1) {
                    // The whole buffer is decoded and then cut to n characters. For example, a
                    // 30-byte ASCII greeting gives the first 30 characters.
                    val response = String(buffer, Charset.defaultCharset()).substring(0, n)
                    logD("Server response: $response", "TBlocker")
                    if (response.startsWith(
                            "Connected to ExampleVpn",
                            ignoreCase = true
                        )
                    ) {
                        // The enable command is sent only while configs are set. sendRequest
                        // launches it on its own, so handshake returns without waiting for the
                        // reply.
                        mAtomShieldConfigs?.let {
                            sendRequest("set:tb:1:ad:1")
                        }
                    } else {
                        throw SocketException("Unable to connect to AtomShield server")
                    }
                }
            } catch (e: Exception) {
                throw SocketException("Error during handshake: ${e.message}")
            }
        }
    }

    /**
     * Writes the request, then does a single blocking read that is bounded by soTimeout. success
     * receives null when nothing was read. Because success runs inside the try, an exception
     * thrown by the success handler, such as a Gson parse error, also ends up in failure.
     */
    private suspend fun proceedRequest(
        request: String,
        success: suspend (String?) -> Unit,
        failure: suspend (String) -> Unit
    ) {
        withContext(coroutineContext) {
            try {
                logD("Request to server: $request", "TBlocker")
                mSocketOutputStream?.write(request.toByteArray())
                val buffer = ByteArray(1024)
                val n = mSocketInputStream?.read(buffer)
                var response: String? = null
                if (n != null && n != -1) {
                    response = String(buffer, Charset.defaultCharset()).substring(0, n)
                    logD("Server response for request `$request` is $response", "TBlocker")
                }
                success(response)
            } catch (e: Exception) {
                val text = if (mDisconnectedManually) {
                    "AtomShield request cancelled, VPN disconnected."
                } else {
                    "AtomShield request failed due to ${e.message}"
                }
                
                logD(text, "TBlocker")
                failure(text)
            }
        }
    }

    /**
     * A null response, or one whose status isn't "success" in any case, becomes error 5182. On
     * success, the raw JSON text is carried in Established.
     */
    private suspend fun processTBEnableResponse(response: String?) {
        val responseObj =
            response?.let { Gson().fromJson(it, AtomShieldActivationResponse::class.java) }
        if ("success".equals(responseObj?.status, ignoreCase = true)) {
            updateStatus(AtomShieldStatus.Established(response))
        } else {
            val errorMessage = Errors.getErrorMessage(5182)
            val e = IllegalArgumentException(response)
            val error = AtomException(5182, errorMessage, e)
            updateStatus(AtomShieldStatus.Error(error))
        }
    }

    /**
     * Same check as the enable handler, but success forwards the parsed body as data and leaves
     * the status unchanged. Failure uses code 5183.
     */
    private suspend fun processTBStatsResponse(response: String?) {
        val responseObj = response?.let {
            Gson().fromJson(it, AtomShieldStatsResponse::class.java)
        }
        if ("success".equals(responseObj?.status, ignoreCase = true)) {
            updateData(responseObj?.body)
        } else {
            val errorMessage = Errors.getErrorMessage(5183)
            val e = IllegalArgumentException(response)
            val error = AtomException(5183, errorMessage, e)
            updateStatus(AtomShieldStatus.Error(error))
        }
    }

    /**
     * Clears the retry counter as well, so each reconnect starts with a full retry budget.
     */
    private fun reset() {
        logD("Resetting of resources","TBlocker")
        socketConnectionRetryCount = 0
        mAtomShieldConfigs = null
        mAtomShieldStatus = null
        mSocket?.close()
        mSocket = null
        mSocketInputStream = null
        mSocketOutputStream = null
    }

    private suspend fun retrySocketConnection(
        ex: Exception,
        isRetryAfterInterruption: Boolean
    ) {
        // Example: with retryCountForTBSocketConnection = 3, failures at counts 0, 1 and 2 each
        // trigger another connect. The fourth failure disconnects. Null configs go straight to
        // disconnect.
        if (mAtomShieldConfigs?.let { socketConnectionRetryCount < it.retryCountForTBSocketConnection } == true) {
            socketConnectionRetryCount++
            connect(mAtomShieldConfigs, true, isRetryAfterInterruption)
        } else {
            disconnectAfterRetriesExceeded(ex, isRetryAfterInterruption)
        }
    }

    private suspend fun updateData(data: AtomShieldData?) {
        withContext(Dispatchers.Main) {
            mAtomShieldListener?.onAtomShieldDataReceived(data)
        }
    }

    private suspend fun updateStatus(status: AtomShieldStatus) {
        withContext(Dispatchers.Main) {
            // The status is stored on the main thread, so atomShieldStatus and the listener calls
            // change in the same order.
            mAtomShieldStatus = status
            mAtomShieldListener?.onAtomShieldStatusChange(status)
        }
    }

    fun connect(
        atomShieldConfigs: AtomShieldConfigs?,
        isReconnecting: Boolean = false,
        isRetryAfterInterruption: Boolean = false
    ) {
        // The socket is being reinitialized in each connection attempt
        mAtomShieldConfigs = atomShieldConfigs
        // Each call opens a new Socket and assigns it to mSocket. Any exception in connecting or
        // in the handshake goes to the retry logic.
        launch {
            try {
                if (!isReconnecting) {
                    updateStatus(AtomShieldStatus.Establishing())
                }
                atomShieldConfigs?.apply {
                    val socket = Socket()
                    mSocket = socket
                    // The read timeout is half the update interval. For example, 10 seconds gives
                    // (10 / 2) * 1000 = 5000 ms. Integer division means 1 second gives 0, which
                    // for Socket means no timeout.
                    mSocket?.soTimeout =
                        (timeIntervalForTBUpdateInSeconds / 2) * 1000 // in milliseconds
                    // The connect timeout is also given in seconds and converted. For example, 5
                    // gives 5000 ms.
                    socket.connect(
                        InetSocketAddress(
                            socketIP,
                            socketPort.toInt()
                        ),
                        timeoutForTBSocketConnectionInSeconds * 1000
                    ) // in milliseconds
                    mSocketInputStream = mSocket?.getInputStream()
                    mSocketOutputStream = mSocket?.getOutputStream()
                    logD("connect with $atomShieldConfigs", "TBlocker")
                    handshake()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                retrySocketConnection(e, isRetryAfterInterruption)
            }
        }
    }

    /**
     * The disable command is launched first. The 40 ms sleep blocks the calling thread to give
     * that request time to be written before dispose closes the socket and cancels the job. Its
     * reply may therefore be lost, and only logging depends on it.
     */
    fun disconnect() {
        logD("Releasing resource from AtomShield service...", "TBlocker")
        sendRequest("set:tb:0:ad:0")
        Thread.sleep(40)
        launch {
            updateStatus(AtomShieldStatus.Disconnected())
            dispose()
        }
    }

    /**
     * reset runs before connect, so the new attempt has a fresh socket and retry counter. It is
     * marked as a retry after interruption, so exhausted retries report 5190. Null configs, or any
     * exception, fall back to disconnect.
     */
    fun reconnect(atomShieldConfigs: AtomShieldConfigs?) {
        launch {
            try {
                if (atomShieldConfigs != null) {
                    reset()
                    connect(atomShieldConfigs, true, true)
                } else {
                    disconnect()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                disconnect()
            }
        }
    }

    /**
     * Requests are matched by exact string, and an unknown string does nothing. A null or closed
     * socket reports error 5181 instead of sending.
     */
    fun sendRequest(requestType: String) {
        launch {
            withContext(coroutineContext) {
                try {
                    if (mSocket == null || mSocket?.isClosed == true) {
                        handleSocketClosedError()
                    } else when (requestType) {
                        "set:tb:1:ad:1" -> proceedRequest(
                            requestType,
                            ::processTBEnableResponse,
                            ::handleSocketRequestFailure
                        )

                        "set:tb:0:ad:0" -> proceedRequest(
                            requestType,
                            {
                                // The reply to the disable command is only logged and doesn't
                                // change the status.
                                logD("Disable success = $it", "TBlocker")
                            },
                            {
                                logD("Disable failed = $it", "TBlocker")
                            }
                        )

                        "get:stats" -> proceedRequest(
                            requestType,
                            ::processTBStatsResponse,
                            ::handleSocketRequestFailure
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Only one listener is held, and a new call replaces the previous one. Events sent before this
     * call are not replayed.
     */
    fun setListener(listener: AtomShieldListener) {
        mAtomShieldListener = listener
    }
}
