/*
 * Retrofit definition of the single token-issuing call, whose URL is passed per call and resolved
 * against the Retrofit base URL; a null reviewerKey leaves that header out.
 */
package com.telriro.proxysdk.data.api

import com.telriro.proxysdk.data.model.ApiResponse
import com.telriro.proxysdk.data.model.TokenData
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Url

internal interface ProxyApiService {

    @GET
    fun issueApiToken(
        @Url issueTokenUrl: String,
        @Header("Authorization") integrityToken: String,
        @Header("X-Reviewer-Key") reviewerKey: String?
    ): Call<ApiResponse<TokenData>>
}
