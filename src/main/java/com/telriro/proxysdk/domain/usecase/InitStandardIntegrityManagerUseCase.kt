/*
 * Prepares a Play Integrity standard token provider for the configured cloud project and exposes
 * the outcome as a flow of InitResult, updating the shared CurrentProxyServiceState along the way.
 * Collecting initState sets INITIALIZING, emits Loading, then suspends until the
 * prepareIntegrityToken task reports success or failure.
 */
package com.telriro.proxysdk.domain.usecase

import com.google.android.play.core.integrity.StandardIntegrityManager
import com.telriro.proxysdk.CurrentProxyServiceState
import com.telriro.proxysdk.ProxyServiceState
import com.telriro.proxysdk.domain.datamodel.InitResult
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

internal class InitStandardIntegrityManagerUseCase(
    private val standardIntegrityManager: StandardIntegrityManager,
    private val cloudProjectNumber: Long
)  {
    /**
     * The flow is cold, so every collection repeats the preparation and the state changes.
     */
    val initState : Flow<InitResult<StandardIntegrityManager.StandardIntegrityTokenProvider>> = flow {
        CurrentProxyServiceState.setState(ProxyServiceState.INITIALIZING)
        emit(InitResult.Loading())
        emit(requestIntegrityToken())
    }

    private suspend fun requestIntegrityToken() : InitResult<StandardIntegrityManager.StandardIntegrityTokenProvider> {
        return suspendCancellableCoroutine { continuation ->
            standardIntegrityManager.prepareIntegrityToken(
                StandardIntegrityManager.PrepareIntegrityTokenRequest.builder()
                    .setCloudProjectNumber(cloudProjectNumber)
                    .build()
            )
                .addOnSuccessListener { tokenProvider ->
                    CurrentProxyServiceState.setState(ProxyServiceState.INITIALIZED)
                    continuation.resume(InitResult.Success(tokenProvider))
                }
                .addOnFailureListener {
                    CurrentProxyServiceState.setState(ProxyServiceState.ERROR)
                    // A failure is delivered as an Error value rather than thrown, so the flow
                    // completes normally after its two emissions.
                    continuation.resume(InitResult.Error(it))
                }
        }
    }
}
