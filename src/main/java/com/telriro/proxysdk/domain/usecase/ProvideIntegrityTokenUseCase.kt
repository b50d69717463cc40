/*
 * Waits for the integrity manager setup to leave its loading state, then requests a standard
 * integrity token and suspends until the Play task reports back. It returns the token or the
 * failure as a Result, publishing progress to the shared proxy service state along the way.
 */
package com.telriro.proxysdk.domain.usecase

import com.google.android.play.core.integrity.StandardIntegrityManager
import com.telriro.proxysdk.CurrentProxyServiceState
import com.telriro.proxysdk.ProxyServiceState
import com.telriro.proxysdk.domain.datamodel.InitResult
import com.telriro.proxysdk.domain.datamodel.SdkError
import com.telriro.proxysdk.domain.logger.ErrorLogger
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

internal class ProvideIntegrityTokenUseCase(
    private val initStandardIntegrityManagerUseCase: InitStandardIntegrityManagerUseCase,
    private val errorLogger: ErrorLogger
) {

    suspend operator fun invoke(): Result<String> {
        return when (
            val integrityTokenProviderResult = initStandardIntegrityManagerUseCase.initState.first {
                it !is InitResult.Loading
            }
        ) {
            is InitResult.Success -> {
                val task = integrityTokenProviderResult.value
                    .request(
                        StandardIntegrityManager.StandardIntegrityTokenRequest.builder().build()
                    )
                CurrentProxyServiceState.setState(ProxyServiceState.ISSUE_INTEGRITY_TOKEN)
                // The coroutine resumes from whichever listener the task fires, carrying either
                // the token string or the thrown exception.
                suspendCancellableCoroutine { cont ->
                    task.addOnSuccessListener {
                        CurrentProxyServiceState.setState(ProxyServiceState.INTEGRITY_TOKEN_CREATED)
                        cont.resume(Result.success(it.token()))
                    }.addOnFailureListener {
                        CurrentProxyServiceState.setState(ProxyServiceState.ISSUE_INTEGRITY_TOKEN_ERROR)
                        errorLogger.log(SdkError.IntegrityError(it.message))
                        cont.resume(
                            Result.failure(it)
                        )
                    }
                }
            }

            is InitResult.Error -> {
                // An initialization error is returned as is, without logging or a state change.
                Result.failure(integrityTokenProviderResult.error)
            }

            else -> {
                // Reached by any other non-Loading InitResult variant.
                Result.failure(Exception("Failed to initialize integrity token provider"))
            }
        }
    }
}
