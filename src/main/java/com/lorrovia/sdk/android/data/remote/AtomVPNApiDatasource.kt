/*
 * Suspending counterpart for configuration and location calls. Each call returns an
 * AtomNetworkResult instead of taking a callback, so callers await it from a coroutine. Four calls
 * take a reseller id or nothing; getConnectedLocationInfo takes a token and wraps its reply in an
 * Envelope.
 */
package com.lorrovia.sdk.android.data.remote

import com.lorrovia.sdk.android.LocationResponse
import com.lorrovia.sdk.android.PolicyJsonResponse
import com.lorrovia.sdk.android.data.AtomNetworkResult
import com.lorrovia.sdk.android.data.model.Envelope
import com.lorrovia.sdk.android.data.model.dynamicUrls.ApiUrls

interface AtomVPNApiDatasource {
    suspend fun getLocaldataJson(resellerId: String): AtomNetworkResult<Any>

    suspend fun getPolicyJson(resellerId: String): AtomNetworkResult<PolicyJsonResponse>

    suspend fun getApiUrls(): AtomNetworkResult<ApiUrls>

    suspend fun getRemoteConfigJson(resellerId: String): AtomNetworkResult<Any>

    suspend fun getConnectedLocationInfo(token: String): AtomNetworkResult<Envelope<LocationResponse>>
}
