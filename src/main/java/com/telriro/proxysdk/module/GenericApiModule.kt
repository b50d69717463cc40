package com.telriro.proxysdk.module

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.telriro.proxysdk.data.api.GenericApiService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody.Companion.toResponseBody
import retrofit2.Response
import java.io.IOException

class GenericApiModule(
    val genericApiService: GenericApiService,
    val gson: Gson = Gson()
) {
    /**
     * Send a generic request to the server.
     *
     * @param url The URL for the request.
     * @param method The HTTP method (e.g., GET, POST, etc.)
     * @param headers Optional headers for the request.
     * @param queryParams Optional query parameters for the request.
     * @param body The body of the request.
     * @return A raw response wrapped in a [Response]
     */
    suspend inline fun <reified T> sendRequest(
        url: String,
        method: String = "GET",
        headers: Map<String, String>? = null,
        queryParams: Map<String, String>? = null,
        body: Any? = null
    ): Response<T> = withContext(Dispatchers.IO) {
        try {
            val response = genericApiService.makeRequest(
                url, method, headers, queryParams, body
            )

            // use closes the raw response on every path, so the body can be read only once inside
            // this block.
            response.use {
                if (it.isSuccessful) {
                    val responseBodyString = it.body?.string() // Get response body as string

                    // Use Gson to parse the JSON response into the reified type T
                    val type = object : TypeToken<T>() {}.type
                    // An empty or absent body gives null here even when T is non-null.
                    val parsedData: T = gson.fromJson(responseBodyString, type)


                    Response.success(parsedData)
                } else {
                    // The error body is read and wrapped in a new body; an empty one is used when
                    // there is none.
                    Response.error(
                        it.code,
                        it.body?.string()?.toResponseBody()
                            ?: "".toResponseBody()
                    )
                }
            }
        } catch (e: IOException) {
            // Any IOException, from the call or from reading the body, is reported as 503 with its
            // message.
            Response.error(503, e.message?.toResponseBody() ?: "Error making request".toResponseBody())
        }
    }
}
