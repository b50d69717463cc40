/*
 * Sends one HTTP request through the given OkHttp client and returns the raw Response, which the
 * caller must close. The URL is parsed and query parameters appended, headers are copied in order,
 * the method is upper-cased and the body is serialized with Gson. The blocking call then runs on
 * the IO dispatcher.
 */
package com.telriro.proxysdk.data.api

import com.google.gson.Gson
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

class GenericApiService internal constructor(private val okHttpClient: OkHttpClient, private val gson: Gson = Gson()) {
    suspend fun makeRequest(
        url: String,
        method: String = "GET",
        headers: Map<String, String>? = null,
        queryParams: Map<String, String>? = null,
        requestBody: Any? = null
    ): Response {
        // toHttpUrlOrNull accepts only absolute http and https URLs, so a relative path becomes
        // IllegalArgumentException before any network call.
        val httpUrl = url.toHttpUrlOrNull()?.newBuilder()?.also { urlBuilder ->
            queryParams?.forEach { (key, value) ->
                urlBuilder.addQueryParameter(key, value)
            }
        }?.build() ?: throw IllegalArgumentException("Invalid URL")

        // GET, HEAD and DELETE are sent without a body. Other methods get requestBody as JSON, so a null
        // requestBody is sent as the text "null". addHeader keeps duplicate names.
        val requestWithQueryParams = Request.Builder()
            .url(httpUrl)
            .also { requestBuilder ->
                headers?.forEach { (key, value) ->
                    requestBuilder.addHeader(key, value)
                }
            }
            .method(method.uppercase(Locale.ROOT), if (method.uppercase(Locale.ROOT) in listOf("GET", "HEAD", "DELETE")) null else gson.toJson(requestBody).toRequestBody())
            .build()

        return withContext(Dispatchers.IO) {
            // execute blocks and throws IOException on network failure, while HTTP error codes
            // come back as a normal Response.
            okHttpClient.newCall(requestWithQueryParams).execute()
        }
    }
}
