/*
 * Sends a GET or POST through WebRequestHelper and parses the reply into an ApiEnvelope.
 * Subclasses supply endpoint and requestType, and each request overwrites endpoint and
 * apiHttpHeaders with the caller's values, so these fields hold the latest request's settings. Any
 * non-200 status raises AtomAPIException before the body is read.
 */
package com.lorrovia.core

import android.content.Context
import com.lorrovia.core.exceptions.AtomAPIException
import com.lorrovia.core.helper.Utilities
import com.lorrovia.core.helper.WebRequestHelper
import com.lorrovia.core.iNetwork.IBaseNetwork
import com.lorrovia.core.models.ApiEnvelope
import okhttp3.ResponseBody
import org.koin.core.component.KoinComponent
import retrofit2.Response

abstract class BaseNetworkImpl(context: Context) : KoinComponent {

    // Update endpoint value in getEndpoint() method in subclass.
    abstract var endpoint: String

    // Update requestType value in getRequestType() method in subclass.
    abstract val requestType: IBaseNetwork.RequestType

    private val webRequestHelper: WebRequestHelper = WebRequestHelper(context)
    /**
     * Set only by prepareRequest, so reading it before the first request throws
     * UninitializedPropertyAccessException.
     */
    open lateinit var apiHttpHeaders: HashMap<String, String>
    open val apiVersion: Int = 1

    private fun prepareRequest(url: String, headers: HashMap<String, String>) {
        endpoint = url
        apiHttpHeaders = headers
    }

    open suspend fun requestFromServerForAccessToken(
        url: String,
        apiParams: LinkedHashMap<String, String>,
        headers: HashMap<String, String>,
    ): ApiEnvelope {
        prepareRequest(url, headers)
        // This is an enum identity check: only GET uses executeGet, and every other request type
        // posts.
        val response: Response<ResponseBody> = if (requestType === IBaseNetwork.RequestType.GET) {
            webRequestHelper.executeGet(endpoint, apiParams, apiHttpHeaders)
        } else {
            webRequestHelper.executePost(endpoint, apiParams, apiHttpHeaders)
        }
        // Anything other than HTTP 200 is reported as an API error
        if(response.code() != 200) {
            throw AtomAPIException(response.code(), response.message(), null)
        }
        // A missing body yields null, which is passed on to parseEnvelope unchanged.
        val body = response.body()?.string()
        return Utilities.parseEnvelope(body)
    }
}
