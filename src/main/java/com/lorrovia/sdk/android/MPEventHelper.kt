/*
 * Builds a JSON record of one HTTP exchange for analytics and hands it to MPAnalyticsManager as a
 * success or error event. Either buildHttpParams overload collects the request headers, URL,
 * method and body, then the response text and status code. Each field is put in its own try, so
 * one failing field does not drop the others. addIsSourceIpToHttpParams and
 * alterClientIpInHttpParams then amend that same object, and sendMPEvents reads the response
 * envelope to choose the event type.
 */
package com.lorrovia.sdk.android

import android.text.TextUtils

import com.lorrovia.sdk.android.common.Common
import com.lorrovia.sdk.android.common.Utils
import com.lorrovia.sdk.android.data.model.Envelope

import okhttp3.Request

import org.json.JSONException
import org.json.JSONObject

internal object MPEventHelper {

    /**
     * A null request adds no request keys. The response is kept only when non-empty, and the code
     * only when non-null. For example, a null request, code 200 and response "" give
     * {"Sdk_APIHttpResponseCode":200}.
     */
    fun buildHttpParams(apiRequest: Request?, code: Int?, respString: String?): JSONObject {

        val httpParams = JSONObject()

        apiRequest?.let {

            try {
                httpParams.put("Sdk_APIHttpRequestHeader", "${it.headers}")
            } catch (e: Exception) {}

            try {
                httpParams.put("Sdk_APIUrl", apiRequest.url.toString())
            } catch (e: Exception){
            }

            try {
                httpParams.put("Sdk_APIHttpRequestMethod", it.method)

                // GET requests and requests without a body never get a body key. Other methods
                // have their OkHttp body turned into a string through Utils.objectToStringSync.
                if (it.method != "GET" && apiRequest.body != null)
                    httpParams.put("Sdk_APIHttpRequestBody", Utils.objectToStringSync(it.body))
            } catch (e: Exception){
                e.printStackTrace()
            }
        }

        try {
            respString?.let { if (!TextUtils.isEmpty(it)) httpParams.put("Sdk_APIHttpResponse", it) }

            code?.let { httpParams.put("Sdk_APIHttpResponseCode", it) }
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return httpParams
    }

    /**
     * Works like the first overload, except that a caller-supplied apiRequestBody takes priority
     * over the request's own body.
     */
    fun buildHttpParams(apiRequest: Request?, code: Int?, apiRequestBody: String?, respString: String?): JSONObject {

        val httpParams = JSONObject()

        apiRequest?.let {
            try{ httpParams.put("Sdk_APIHttpRequestHeader", it.headers.toString()) } catch (e: Exception) {}

            try{ httpParams.put("Sdk_APIUrl", it.url.toString()) } catch (e: Exception){}

            try{ httpParams.put("Sdk_APIHttpRequestMethod", it.method) } catch (e: Exception){ e.printStackTrace() }

            try{
                // when takes only the first matching branch. For example, a POST with
                // apiRequestBody "{}" stores "{}" and never serializes it.body. An empty or null
                // apiRequestBody falls through to the non-GET body rule.
                when {
                    !TextUtils.isEmpty(apiRequestBody) -> httpParams.put("Sdk_APIHttpRequestBody", apiRequestBody!!)
                    it.method != "GET" && it.body != null -> httpParams.put("Sdk_APIHttpRequestBody", Utils.objectToStringSync(it.body))
                }
            } catch (e: Exception){ e.printStackTrace() }
        }

        try{
            respString?.let { if (!TextUtils.isEmpty(it)) httpParams.put("Sdk_APIHttpResponse", it) }

            code?.let { httpParams.put("Sdk_APIHttpResponseCode", it) }
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return httpParams
    }

    /**
     * Private, so success events are only reached through sendMPEvents. Only JSONException is
     * caught here.
     */
    private fun publishApiSuccessEvent(connectionDetails: ConnectionDetails, httpParams: JSONObject) {
        try {
            MPAnalyticsManager.trackApiSuccessEvent(connectionDetails, httpParams)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * org.json put returns the same object, so the result is the caller's httpParams with the flag
     * added, not a copy.
     */
    @Throws(JSONException::class)
    fun addIsSourceIpToHttpParams(httpParams: JSONObject, isSourceIP: Boolean): JSONObject {
        return httpParams.put("Sdk_IsSourceIP", isSourceIP)
    }
    /**
     * Parses the stored response string, sets body.ip.client_ip to alteredIP, and writes the
     * re-serialized JSON back under the same key. A missing key, a non-JSON response or a missing
     * "body"/"ip" object throws, and the input is returned as it was.
     */
    fun alterClientIpInHttpParams(httpParams: JSONObject, alteredIP: String): JSONObject {
        return try {
            val httpResponse = httpParams.getString("Sdk_APIHttpResponse")
            val jsonHttpResponse = JSONObject(httpResponse)
            jsonHttpResponse.getJSONObject("body").getJSONObject("ip").put("client_ip", alteredIP)
            httpParams.put("Sdk_APIHttpResponse", jsonHttpResponse.toString())
        } catch (e: Exception) {
            httpParams
        }
    }

    /**
     * Only JSONException is handled, so any other exception from the tracking call reaches the
     * caller.
     */
    fun publishApiErrorEvent(connectionDetails: ConnectionDetails?, httpParams: JSONObject?, responseCode: Int, responseMessage: String?) {
        try {
            MPAnalyticsManager.trackApiErrorEvent(connectionDetails, httpParams, responseCode, responseMessage)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun publishApiFailureEvent(connectionDetails: ConnectionDetails?, httpParams: JSONObject?, responseCode: Int, responseMessage: String?) {
        try {
            MPAnalyticsManager.trackApiFailureEvent(connectionDetails, httpParams, responseCode, responseMessage)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * The response must first pass Common.isValidJsonObject. It is then parsed into Envelope, and
     * its header decides between a success event and an error event carrying the header's code and
     * message.
     */
    fun sendMPEvents(respString: String?, httpParams: JSONObject) {
        if (Common.isValidJsonObject(respString)) {
            val apiResponse = Common.getObjectFromGSON(respString, Envelope::class.java)
            val header = apiResponse?.header
            try {
                // Only a header code of exactly 1 counts as success. Any other code, for example
                // 0, is reported as an error with that code.
                if (header != null && header.code == 1) {
                    MPEventHelper.publishApiSuccessEvent(ConnectionDetails.getConnectionDetails(), httpParams)
                } else {
                    header?.let {
                        publishApiErrorEvent(ConnectionDetails.getConnectionDetails(), httpParams, it.code, it.message)
                    } ?: kotlin.run {
                        //Empty API Response
                        MPEventHelper.publishApiErrorEvent(ConnectionDetails.getConnectionDetails(), httpParams, 5081, Errors.getErrorMessage(5081))
                    }
                }
            } catch (e: Exception) {
                //Unexpected
                e.printStackTrace()
            }
        } else {
            try {
                //Invalid API Response
                MPEventHelper.publishApiErrorEvent(ConnectionDetails.getConnectionDetails(), httpParams, 5074, Errors.getErrorMessage(5074))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
