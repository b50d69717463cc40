/*
 * Retrofit interface used by WebRequestHelper to send GET and form POST requests. Each call takes
 * a full URL through @Url, which overrides the builder's placeholder base URL. Each call returns a
 * Deferred that the caller must await.
 */
package com.lorrovia.core.iNetwork

import kotlinx.coroutines.Deferred
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.QueryMap
import retrofit2.http.Url

internal interface INetworkApi {
    /**
     * Field and header maps come from the caller's HashMaps; an empty field map yields an empty
     * form body.
     */
    @POST
    @FormUrlEncoded
    fun postForm( // API call with form-encoded body parameters and headers
        @Url      url: String,
        @FieldMap params: Map<String, String>,
        @HeaderMap headers: HashMap<String, String>
    ): Deferred<Response<ResponseBody>>

    @GET
    fun getWithHeaders( // API call with query parameters and headers
        @Url url: String,
        @QueryMap params: Map<String, String>,
        @HeaderMap headers: HashMap<String, String>
    ): Deferred<Response<ResponseBody>>
}
