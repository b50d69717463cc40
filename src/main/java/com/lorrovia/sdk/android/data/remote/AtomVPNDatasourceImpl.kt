/*
 * Downloads the reseller-specific JSON files, the API URL list and the connected-location info.
 * Each request runs inside safeApiCall, so its outcome comes back as an AtomNetworkResult. The
 * local-data and remote-config files go through processRawResponse and stay untyped (Any), while
 * the policy and API-URL files go through processResponse into typed models. The four static files
 * use atomPreVpnApi, and the location lookup uses atomPostVpnApi with a caller-supplied token.
 */
package com.lorrovia.sdk.android.data.remote

import android.content.Context
import com.lorrovia.sdk.android.LocationResponse
import com.lorrovia.sdk.android.PolicyJsonResponse
import com.lorrovia.sdk.android.common.AtomNetworkConfig
import com.lorrovia.sdk.android.data.AtomNetworkResult
import com.lorrovia.sdk.android.data.AtomPostVpnApi
import com.lorrovia.sdk.android.data.AtomPreVPNApi
import com.lorrovia.sdk.android.data.model.Envelope
import com.lorrovia.sdk.android.data.model.dynamicUrls.ApiUrls
import com.lorrovia.sdk.android.data.processRawResponse
import com.lorrovia.sdk.android.data.processResponse
import com.lorrovia.sdk.android.data.safeApiCall

/**
 * Context is only needed to build the location URL in getConnectedLocationInfo.
 */
class AtomVPNDatasourceImpl(
    private val context: Context,
    private val atomPreVpnApi: AtomPreVPNApi,
    private val atomPostVpnApi: AtomPostVpnApi
) : AtomVPNApiDatasource {

    override suspend fun getLocaldataJson(resellerId: String): AtomNetworkResult<Any> = safeApiCall {
        // Every {resellerId} in the template is swapped for the raw id with no encoding, so "42"
        // yields a path ending localdata_42.json.
        val localDataJsonUrl = "https://static.example/android/7.2.0/localdata_{resellerId}.json".replace("{resellerId}",resellerId)
        atomPreVpnApi.getLocaldataJson(localDataJsonUrl).processRawResponse()
    }

    override suspend fun getPolicyJson(resellerId: String): AtomNetworkResult<PolicyJsonResponse> = safeApiCall {
        // Same substitution as the local-data URL, but the body is parsed into a
        // PolicyJsonResponse.
        val policyJsonUrl = "https://static.example/policy/android/7.2.0/policyjson_{resellerId}.json".replace("{resellerId}",resellerId)
        atomPreVpnApi.getPolicyJson(policyJsonUrl).processResponse()
    }

    override suspend fun getApiUrls(): AtomNetworkResult<ApiUrls> = safeApiCall {
        // This file is shared, not per reseller, so no placeholder is substituted.
        val apiUrlsJsonUrl = "https://static.example/android/7.2.0/api_urls.json"
        atomPreVpnApi.getApiUrl(apiUrlsJsonUrl).processResponse()
    }

    override suspend fun getRemoteConfigJson(resellerId: String): AtomNetworkResult<Any> = safeApiCall {
        // As with local data, the result stays untyped because processRawResponse is used.
        val configJsonUrl = "https://static.example/android/7.2.0/remoteconfig_{resellerId}.json".replace("{resellerId}",resellerId)
        atomPreVpnApi.getRemoteConfigJson(configJsonUrl).processRawResponse()
    }

    /**
     * The URL is the domain joined directly to the location path, so any separating slash must
     * come from one of those two values.
     */
    override suspend fun getConnectedLocationInfo(token: String): AtomNetworkResult<Envelope<LocationResponse>> {
        // The URL is built before the safe call, so failures here are not wrapped into a result
        val url = AtomNetworkConfig.getDomainUrl(context) + ApiUrls.getInstance(context).ipmanagement_getIPlocation
        return safeApiCall {
            // The token goes to the API call unchanged.
            atomPostVpnApi.getConnectedLocationInfo(url, token).processRawResponse()
        }
    }
}
