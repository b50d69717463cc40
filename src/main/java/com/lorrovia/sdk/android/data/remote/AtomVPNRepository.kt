/*
 * Runs remote API requests on an IO coroutine scope and passes their results to callbacks. The
 * four simple fetches each call one datasource method, then switch to the main dispatcher and send
 * a Success to onSuccess and an Error to onError. The connected-location request first gets an
 * access token. It checks the VPN status before and after the request, validates the response
 * envelope, and delivers its callbacks from the IO scope itself. Its Job is stored so
 * cancelConnectedLocationInfoApiRequest can stop it.
 */
package com.lorrovia.sdk.android.data.remote

import android.content.Context

import com.lorrovia.sdk.android.AtomManager
import com.lorrovia.sdk.android.LocationResponse
import com.lorrovia.sdk.android.PolicyJsonResponse
import com.lorrovia.sdk.android.data.AtomNetworkResult
import com.lorrovia.sdk.android.data.callbacks.Callback
import com.lorrovia.sdk.android.data.model.dynamicUrls.ApiUrls
import com.lorrovia.core.exceptions.AtomAPIException
import com.lorrovia.core.exceptions.AtomException
import com.lorrovia.sdk.android.Errors
import com.lorrovia.sdk.android.common.AtomNetworkConfig
import com.lorrovia.sdk.android.common.AutomationLogs

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class AtomVPNRepository(
    private val context: Context,
    private val atomVPNApiDatasource: AtomVPNApiDatasource
) {
    /**
     * Holds only the Job of the latest getConnectedLocationInfo call; each call overwrites it, so
     * cancelling reaches only the most recent request.
     */
    private var connectedLocationApiJob: Job? = null

    /**
     * Decrypts through AtomManager only when both the manager and the token exist. Without a
     * manager the token comes back unchanged, and a null token yields an empty string.
     */
    private fun decAccessToken(encryptedToken: String?): String {
        val atomManager = AtomManager.getInstance()
        return if (atomManager != null && encryptedToken != null)
            atomManager.decrypt(encryptedToken)
        else
            encryptedToken ?: ""
    }

    /**
     * Cancels the pending location request and clears the reference, so a later cancel does
     * nothing until a new request starts.
     */
    fun cancelConnectedLocationInfoApiRequest() {
        if (connectedLocationApiJob != null) {
            connectedLocationApiJob?.apply {
                isActive
                cancel()
            }
            connectedLocationApiJob = null
        }
    }

    /**
     * Every request launches independently here, so one request's failure or cancellation does not
     * affect the others.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    /**
     * The network call runs on IO, while the callback always runs on the main thread.
     */
    fun getApiUrls(callback: Callback<ApiUrls>) {
        scope.launch {
            val result = atomVPNApiDatasource.getApiUrls()
            withContext(Dispatchers.Main) {
                when (result) {
                    is AtomNetworkResult.Success -> callback.onSuccess(result.data)
                    is AtomNetworkResult.Error -> callback.onError(result.exception)
                }
            }
        }
    }

    /**
     * The reseller id is sent as its decimal string, so 42 becomes "42".
     */
    fun getLocaldataJson(resellerId: Int, callback: Callback<Any>) {
        scope.launch {
            val result = atomVPNApiDatasource.getLocaldataJson(resellerId.toString())
            withContext(Dispatchers.Main) {
                when (result) {
                    is AtomNetworkResult.Success -> callback.onSuccess(result.data)
                    is AtomNetworkResult.Error -> callback.onError(result.exception)
                }
            }
        }
    }

    fun getPolicyJson(resellerId: Int, callback: Callback<PolicyJsonResponse>) {
        scope.launch {
            val result = atomVPNApiDatasource.getPolicyJson(resellerId.toString())
            withContext(Dispatchers.Main) {
                when (result) {
                    is AtomNetworkResult.Success -> callback.onSuccess(result.data)
                    is AtomNetworkResult.Error -> callback.onError(result.exception)
                }
            }
        }
    }

    fun getRemoteConfigJson(resellerId: Int, callback: Callback<Any>) {
        scope.launch {
            val result = atomVPNApiDatasource.getRemoteConfigJson(resellerId.toString())
            withContext(Dispatchers.Main) {
                when (result) {
                    is AtomNetworkResult.Success -> callback.onSuccess(result.data)
                    is AtomNetworkResult.Error -> callback.onError(result.exception)
                }
            }
        }
    }

    fun getConnectedLocationInfo(callback: Callback<LocationResponse>) {
        connectedLocationApiJob = scope.launch {
            // The token is fetched before anything else; an authentication error is reported at
            // once and no location request is made.
            val authResult = Authentication.getInstance().getToken()
            if (authResult is AtomNetworkResult.Error) {
                callback.onError(authResult.exception)
                return@launch
            }
            val accessTokenResponse = (authResult as AtomNetworkResult.Success).data
            // With no AtomManager instance the coroutine ends without calling either callback.
            val atomManager = AtomManager.getInstance() ?: return@launch

            // The request is made only while the status equals CONNECTED, ignoring case; in any
            // other status neither callback is called.
            if ("CONNECTED".equals(
                    atomManager.getCurrentVpnStatus(atomManager.mContext),
                    ignoreCase = true
                )
            ) {
                val token = decAccessToken(accessTokenResponse.accessToken)

                when (val networkResult =
                    atomVPNApiDatasource.getConnectedLocationInfo(token)) {
                    is AtomNetworkResult.Success -> {
                        // The VPN may have disconnected while the request was running
                        if ("CONNECTED".equals(
                                atomManager.getCurrentVpnStatus(atomManager.mContext),
                                ignoreCase = true
                            )
                        ) {
                            // If the status check above fails, the result is dropped and the
                            // callback gets nothing.
                            val envelope = networkResult.data
                            if (envelope == null || envelope.header == null) {
                                // A missing envelope or header is reported as error 5110.
                                val errorMsg = Errors.getErrorMessage(5110)
                                callback.onError(AtomException(5110, errorMsg))
                            } else if (envelope.header.code > 0) {
                                // Only a header code above zero counts as success. For example,
                                // code 0 or -3 goes to the retryable error below with the server's
                                // code and message.
                                callback.onSuccess(envelope.body)
                            } else {
                                callback.onError(
                                    AtomAPIException(
                                        envelope.header.code,
                                        envelope.header.message
                                    ).apply { isRetryable = true })
                            }
                        }
                    }
                    is AtomNetworkResult.Error -> {
                        // Transport failures go to AtomNetworkConfig, which receives the callback
                        // and handles the error report, and are then logged with their message.
                        AtomNetworkConfig.handlerFailureResponse(
                            context,
                            networkResult.exception,
                            callback
                        )
                        AutomationLogs.printAPIResponseGetLocation(networkResult.exception.errorMessage)
                    }
                }
            }
        }
    }
}
