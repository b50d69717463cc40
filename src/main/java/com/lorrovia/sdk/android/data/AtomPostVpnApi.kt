/*
 * A suspend function returning Response, so an HTTP error status comes back inside the Response
 * rather than as an exception.
 */
package com.lorrovia.sdk.android.data

import com.lorrovia.sdk.android.LocationResponse
import com.lorrovia.sdk.android.data.model.Envelope
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Url

/** Calls made through the tunnel once it is up. */
interface AtomPostVpnApi {
    @GET
    suspend fun getConnectedLocationInfo(@Url url: String, @Header("X-AccessToken") token: String): Response<Envelope<LocationResponse>>
}
