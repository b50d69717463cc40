package com.lorrovia.sdk.android.network

import android.content.Context

import com.lorrovia.sdk.android.AtomManager
import com.lorrovia.sdk.android.ConnectionDetails
import com.lorrovia.sdk.android.Errors
import com.lorrovia.sdk.android.LocationResponse
import com.lorrovia.sdk.android.MPEventHelper
import com.lorrovia.sdk.android.common.Common
import com.lorrovia.sdk.android.common.Utils
import com.lorrovia.sdk.android.common.replaceLastHostOfIPAddress
import com.lorrovia.sdk.android.data.model.Envelope
import com.lorrovia.sdk.android.data.model.Header
import com.lorrovia.sdk.android.data.model.dynamicUrls.ApiUrls
import com.lorrovia.sdk.android.di.scopes.Singleton
import com.google.gson.internal.LinkedTreeMap

import java.io.IOException
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import okio.Buffer
import okio.BufferedSource

import org.json.JSONObject

@Singleton
class ApiInterceptor(val context: Context) : Interceptor {

    private val LOG = ApiInterceptor::class.java.simpleName

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        return try {
            val response = chain.proceed(request)
            if (response.isSuccessful) {
                trackMPEvent(ApiStatus.SUCCESS(request, response))
                response
            } else {
                trackMPEvent(ApiStatus.FAIL(request, response))
                if (isNotS3Urls(request) && isNonCustomBaseURL()) {
                    // Closed before the second call so the first response's connection is
                    // released.
                    response.close()
                    retryRequestWithSecondaryUrl(chain, request)
                } else {
                    response
                }
            }
        } catch (e: Exception) {
            trackMPEvent(ApiStatus.EXCEPTION(request, e))
            // JSON errors and offline devices are rethrown, since the secondary host would not
            // help.
            if (Utils.getInternetInfo(context).isConnected && isNotS3Urls(request) && isNonCustomBaseURL() && !Utils.isJsonException(e)) {
                retryRequestWithSecondaryUrl(chain, request)
            } else {
                throw e
            }
        }
    }

    /**
     * Exceptions from the retry are tracked and rethrown. An IOException from getSecondaryUrl
     * escapes from here, before any retry.
     */
    private fun retryRequestWithSecondaryUrl(chain: Interceptor.Chain, request: Request): Response {
        val primaryRequestUrl = request.url.toString()
        val secondaryRequestUrl = getSecondaryUrl(primaryRequestUrl)
        val clonedRequest: Request = request.newBuilder()
            .url(secondaryRequestUrl)
            .headers(request.headers)
            .build()
        try {
            val clonedResponse: Response = chain.proceed(clonedRequest)
            return if (clonedResponse.isSuccessful) {
                trackMPEvent(ApiStatus.SUCCESS(clonedRequest, clonedResponse))
                clonedResponse
            } else {
                trackMPEvent(ApiStatus.FAIL(clonedRequest, clonedResponse))
                clonedResponse
            }
        } catch (e: Exception) {
            trackMPEvent(ApiStatus.EXCEPTION(clonedRequest, e))
            throw e
        }
    }

    /**
     * Only failures and exceptions are filtered by shouldTrackMPEvent; successes are always
     * tracked and also checked for an expired token.
     */
    private fun trackMPEvent(status: ApiStatus) {

        when (status) {

            is ApiStatus.FAIL -> {
                if (!shouldTrackMPEvent(status.request)) return
                val statusCode = status.response.code
                val requestBody = bodyToString(status.request)
                val params = prepareHttpParams(status.request, statusCode, requestBody, "null")
                MPEventHelper.publishApiFailureEvent(
                    ConnectionDetails.getConnectionDetails(),
                    params,
                    statusCode,
                    status.response.message
                )
            }

            is ApiStatus.EXCEPTION -> {
                if (!shouldTrackMPEvent(status.request)) return
                val requestBody = bodyToString(status.request)
                // JSON parse failures go out as an error event; every other exception is a failure
                // event.
                if (Utils.isJsonException(status.exception)) {
                    val statusCode = 5074
                    val message = Errors.getErrorMessage(statusCode)
                    val params: JSONObject =
                        prepareHttpParams(status.request, statusCode, requestBody, message)
                    MPEventHelper.publishApiErrorEvent(
                        ConnectionDetails.getConnectionDetails(),
                        params,
                        statusCode,
                        message
                    )
                } else {
                    val statusCode: Int = 5155
                    val message = Utils.getLocalizedMessage(status.exception)
                    val params: JSONObject =
                        prepareHttpParams(status.request, statusCode, requestBody, message)
                    MPEventHelper.publishApiFailureEvent(
                        ConnectionDetails.getConnectionDetails(),
                        params,
                        statusCode,
                        message
                    )
                }
            }

            is ApiStatus.SUCCESS -> {
                val statusCode = status.response.code
                val requestBody: String = bodyToString(status.request)
                val responseBody: String = getResponseBody(status.response)
                val params: JSONObject = prepareHttpParams(status.request, statusCode, requestBody, responseBody)
                var modifiedParams = params
                if (isIPLocationEndpoint(status.request)) {
                    modifiedParams = alterHttpParamsToTrackOnMP(responseBody, params)
                }

                MPEventHelper.sendMPEvents(responseBody, modifiedParams)
                checkAccessTokenValidation(responseBody)
            }
        }
    }

    /**
     * Calls to the IP location endpoint are tracked only while the VPN reports CONNECTED. If there
     * is no AtomManager instance, the status is null and the check is false.
     */
    private fun shouldTrackMPEvent(request: Request?): Boolean {
        if (!isIPLocationEndpoint(request)) {
            return true
        }
        val isVpnConnected =
            AtomManager.getInstance()?.getCurrentVpnStatus(context)
                .equals("CONNECTED", ignoreCase = true)
        return isVpnConnected
    }

    /**
     * On any failure the params are returned as far as they were altered. A null envelope returns
     * them unchanged.
     */
    private fun alterHttpParamsToTrackOnMP(responseBody: String?, httpParams: JSONObject): JSONObject {
        var httpParamsAfterAlteringClientIp = httpParams
        try {
            // Deserialize the envelope
            val envelope = Common.getObjectFromGSON(responseBody, Envelope::class.java)
            val header: Header? =
                if (envelope != null) {
                    envelope.header
                } else {
                    return httpParams
                }

            // Deserialize the body of the envelope
            val bodyMap = Common.getJSON(envelope.body, LinkedTreeMap::class.java)
            val locationResponse =
                Common.getObjectFromGSON(bodyMap, LocationResponse::class.java)

            // Check if the response code in the header is 32002
            if (header != null) {
                // Only header code 32002 with a non-blank client IP rewrites the IP and adds the
                // source-IP flag.
                if (header.code == 32002 && locationResponse.ip?.clientIP != null && locationResponse.ip?.clientIP.isNullOrBlank().not()) {
                    val privateIp = replaceLastHostOfIPAddress(locationResponse.ip?.clientIP!!)
                    httpParamsAfterAlteringClientIp =
                        MPEventHelper.alterClientIpInHttpParams(
                            httpParams = httpParams,
                            alteredIP = privateIp
                        )

                    val isClientIpEqual = AtomManager.getInstance()?.ip2LocationResponse?.ip
                        .equals(locationResponse.ip?.clientIP, ignoreCase = true)

                    return MPEventHelper.addIsSourceIpToHttpParams(httpParamsAfterAlteringClientIp,isClientIpEqual)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return httpParamsAfterAlteringClientIp
    }

    /**
     * A bodiless request falls back to its URL query string, or "" without one.
     */
    private fun bodyToString(request: Request): String {
        val requestBody: RequestBody? = request.body
        return if (requestBody == null) {
            val query = request.url.query
            query ?: ""
        } else {
            val buffer = Buffer()
            requestBody.writeTo(buffer)
            val charset: Charset =
                requestBody.contentType()?.charset(Charset.defaultCharset()) ?: Charset.defaultCharset()
            buffer.readString(charset)
        }
    }

    private fun prepareHttpParams(
        request: Request,
        statusCode: Int,
        requestBody: String,
        responseBody: String,
    ): JSONObject {
        var params: JSONObject
        // An empty body leaves requestBody out of the params entirely.
        if (requestBody.isEmpty()) {
            params = MPEventHelper.buildHttpParams(
                apiRequest = request,
                code = statusCode,
                respString = responseBody
            )
        } else {
            params = MPEventHelper.buildHttpParams(
                apiRequest = request,
                code = statusCode,
                apiRequestBody = stringToJsonString(requestBody),
                respString = responseBody
            )
        }
        return params
    }

    /**
     * Example: "a=1&b=2" becomes {"a":"1","b":"2"}. Pairs without exactly one '=', such as
     * "x=1=2", are dropped, and valid JSON passes through as is.
     */
    private fun stringToJsonString(data: String): String {
        if (Common.isValidJsonObject(data)) return data
        val jsonObject = JSONObject()
        if (data.contains("&")) {
            val keys = data.split("&") // split the query parameters
            for (key in keys) {
                val value = key.split("=") // split each query parameter
                if (value.size == 2) jsonObject.put(value[0], value[1])
            }
        } else {
            val value = data.split("=") // split each query parameter
            if (value.size == 2) jsonObject.put(value[0], value[1])
        }
        return jsonObject.toString()
    }

    private fun getResponseBody(response: Response?): String {
        var responseData: String? = null
        val source: BufferedSource? = response?.body?.source()
        // The whole body is buffered, and the copy below is read, so the caller can still consume
        // the original response body.
        source?.request(Long.MAX_VALUE) // Buffer the entire body.
        val buffer: Buffer? = source?.buffer
        if (buffer != null) {
            val requestBodyBuffer = buffer.clone()
            responseData = requestBodyBuffer.readString(StandardCharsets.UTF_8)
        }
        if (responseData == null) {
            responseData = ""
        }
        return responseData
    }

    /**
     * Replaces every case-sensitive occurrence of the primary host. A URL without it is sent again
     * unchanged.
     */
    private fun getSecondaryUrl(primaryUrl: String): String {
        val secondaryDomain = Utils.secondaryHost(context)
        if (secondaryDomain.isEmpty()) throw IOException("Secondary domain does not exist.")
        return primaryUrl.replace(
            Utils.primaryHost(context),
            Utils.secondaryHost(context), false
        )
    }

    private fun isNonCustomBaseURL(): Boolean {
        val baseURL = AtomManager.getInstance()?.atomConfiguration?.getBaseUrl()
        // True when the base URL is null or blank, i.e. no custom base URL is configured.
        return baseURL.isNullOrBlank()
    }

    private fun isIPLocationEndpoint(request: Request?): Boolean {
        val requestUrl = request?.url?.toUrl().toString()
        val ipLocationUrl = ApiUrls.getInstance(context).ipmanagement_getIPlocation

        // Substring match, so any URL containing the endpoint path counts.
        return requestUrl.contains(ipLocationUrl)
    }

    /**
     * URLs containing any of these fragments are never retried.
     */
    private fun isNotS3Urls(request: Request): Boolean {
        val secureS3Urls = request.url.toUrl().toString()
        return !secureS3Urls.contains("localdata") &&
                !secureS3Urls.contains("remoteconfig") &&
                !secureS3Urls.contains("api_urls") &&
                !secureS3Urls.contains("policyjson")
    }

    /**
     * Code 1002 in either header.code or header.response_code clears the token. optInt gives 0
     * when a key is missing, and non-JSON bodies are ignored.
     */
    private fun checkAccessTokenValidation(responseBody: String?) {
        responseBody?.let {
            try {
                val responseBodyJsonObject = JSONObject(it)
                val header = responseBodyJsonObject.optJSONObject("header")

                val headerCode = header?.optInt("code")
                val bodyResponseCode = header?.optInt("response_code")

                if (headerCode == 1002 || bodyResponseCode == 1002)  {
                    AtomManager.getInstance()?.clearAccessToken()
                }
            } catch (_: Exception) {
            }
        }
    }
}
