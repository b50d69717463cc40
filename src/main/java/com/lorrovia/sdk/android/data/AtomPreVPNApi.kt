/*
 * Suspend Retrofit calls that fetch json by full url, returning Response so error statuses are
 * checked rather than caught.
 */
package com.lorrovia.sdk.android.data

import com.lorrovia.sdk.android.PolicyJsonResponse
import com.lorrovia.sdk.android.data.model.Envelope
import com.lorrovia.sdk.android.data.model.dynamicUrls.ApiUrls
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Url

/** The SDK's static json files, read before a tunnel is up. */
interface AtomPreVPNApi {
    /**
     * Local data and remote config come back untyped, unlike the policy and url files, which are
     * wrapped in Envelope.
     */
    @GET
    suspend fun getLocaldataJson(@Url url: String): Response<Any>

    @GET
    suspend fun getPolicyJson(@Url url: String): Response<Envelope<PolicyJsonResponse>>

    @GET
    suspend fun getApiUrl(@Url url: String): Response<Envelope<ApiUrls>>

    @GET
    suspend fun getRemoteConfigJson(@Url url: String): Response<Any>
}
