/*
 * Routes each OkHttp request one of two ways: it forwards it with a legacy token attached, or it
 * rewrites it to the proxy URL and carries the original URL, domain, token and metadata in
 * headers. intercept picks the route through checkProxyEnabledUseCase. The proxy route calls
 * attachHeadersAndProceed, which blocks for a token, sends the rewritten request and records
 * success or error in CurrentProxyServiceState. Failed proxy responses get up to two more
 * attempts: 429 backs off, 403 clears the token first, and any other code is logged and returned.
 */
package com.telriro.proxysdk.data.api

import android.util.Log
import com.telriro.proxysdk.CurrentProxyServiceState
import com.telriro.proxysdk.ProxyServiceState
import com.telriro.proxysdk.data.Util
import com.telriro.proxysdk.domain.datamodel.SdkError
import com.telriro.proxysdk.domain.logger.ErrorLogger
import com.telriro.proxysdk.domain.usecase.AttachLegacyTokenUseCase
import com.telriro.proxysdk.domain.usecase.CheckProxyEnabledUseCase
import com.telriro.proxysdk.domain.usecase.RequestApiTokenUseCase
import java.io.IOException
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

internal class ProxySdkInterceptor(
    private val packageName: String,
    private val appVersion: String,
    private val proxyUrl: String,
    private val requestApiTokenUseCase: RequestApiTokenUseCase,
    private val checkProxyEnabledUseCase: CheckProxyEnabledUseCase,
    private val attachLegacyTokenUseCase: AttachLegacyTokenUseCase,
    private val errorLogger: ErrorLogger,
    private val proxyPassProvider: () -> String
) : Interceptor {

    /**
     * Attaches necessary headers to the outgoing HTTP request:
     * - Authorization: API token required for proxy access
     * - Request metadata: package name, app version, original url, domain, accepted encodings
     */
    private fun attachHeadersAndProceed(chain: Interceptor.Chain): Response {
        // Interceptors are synchronous, so runBlocking holds the OkHttp call thread until the
        // token use case finishes.
        val tokenResult: Result<String?> = runBlocking { requestApiTokenUseCase.requestApiToken() }
        if (tokenResult.isSuccess) {
            // A successful result holding a null token still fails the call as an IOException.
            val token: String = tokenResult.getOrNull() ?: throw IOException("Error getting the API token")
            val proxyPass = proxyPassProvider.invoke()
            if (proxyPass.isEmpty()) Log.d("ProxySDK", "Reviewer key not provided")
            val request = chain.request()
            val response: Response
            // The target becomes proxyUrl and the original URL travels in the "url" header;
            // header() replaces an existing "domain" value, while addHeader appends.
            val newRequest = request.newBuilder()
                .url(proxyUrl)
                .addHeader("Authorization", token)
                .addHeader("package", packageName)
                .addHeader("X-Client-Version", appVersion)
                .addHeader("url", request.url.toString())
                .header("domain", Util.resolveDomain(request))
                .addHeader("Accept-Encoding", "identity")
                .addHeader("correlation-id", requestApiTokenUseCase.correlationId)
                .method(request.method, request.body)
                .build()
            logRequest(newRequest)
            response = chain.proceed(newRequest)
            // Any code other than 200, even another 2xx, sets USE_API_ERROR, and the response is
            // still returned so intercept can decide whether to retry.
            if (response.code != 200) {
                CurrentProxyServiceState.setState(ProxyServiceState.USE_API_ERROR)
                return response
            }
            CurrentProxyServiceState.setState(ProxyServiceState.USE_API_SUCCESS)
            return response
        }
        // The token failure becomes an IOException; its message is null if the failure had none.
        throw IOException(tokenResult.exceptionOrNull()?.message)
    }

    /**
     * Logs the request headers for debug purposes.
     */
    private fun logRequest(request: Request) {
        Log.d("ProxySDK", "Request headers for ${request.method} ${request.url}")
        request.headers.forEach { (name, value) ->
            val shownValue = if (name.equals("Authorization", ignoreCase = true)) "***" else value
            Log.d("ProxySDK", "  $name: $shownValue")
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val requestBuilder = chain.request().newBuilder()

        // The non-proxy route bypasses retries and never touches CurrentProxyServiceState.
        if (!checkProxyEnabledUseCase.isProxyEnabledForRequest(requestBuilder)) {
            val request = attachLegacyTokenUseCase.attachToRequest(requestBuilder).build()
            logRequest(request)
            return chain.proceed(request)
        }

        var response = attachHeadersAndProceed(chain)

        // Retries a failed proxy call: refreshes the token on 403, backs off on 429.
        var retryCount = 0
        // The prefix increment allows bodies only for retryCount 1 and 2, so at most three proxy
        // calls are made; with 429 each time, the delays are 200 ms and then 400 ms.
        while (++retryCount < 3 && !response.isSuccessful) {
            when (response.code) {
                429 -> {
                    errorLogger.log(SdkError.ProxyError(response.code))
                    runBlocking { delay(retryCount * 200L) }
                }

                403 -> {
                    runBlocking { requestApiTokenUseCase.clearToken() }
                }

                else -> {
                    errorLogger.log(SdkError.ProxyError(response.code))
                    return response
                }
            }
            // The failed response is closed before it is replaced, which releases its body and
            // connection.
            response.close()
            response = attachHeadersAndProceed(chain)
        }

        // A response that is still failing after the last attempt is logged here, so a 429 gets
        // one log entry per attempt.
        if(!response.isSuccessful)
            errorLogger.log(SdkError.ProxyError(response.code))

        return response
    }
}
