/*
 * Retrofit definition of a single suspend POST to an app conversion endpoint, reporting an
 * app-open event with the advertising id and the app, OS and SDK versions; it returns the raw
 * Response so callers can check the status.
 */
package com.telriro.premiumhelper.attribution

import retrofit2.Response
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

internal interface AttributionApi {
    /**
     * The request has no body; all data travels in the query string, with User-Agent and
     * X-Forwarded-For supplied per call.
     */
    @Headers("Content-Type: application/json", "Content-Length: 0")
    @POST("/pagead/conversion/app/1.0")
    suspend fun attribute(
        @Header("User-Agent") userAgent: String,
        @Header("X-Forwarded-For") forwardedFor: String,
        @Query("dev_token") token: String = "DEV_TOKEN_PLACEHOLDER",
        @Query("link_id") linkId: String,
        @Query("app_event_type") appEventType: String = "custom",
        @Query("app_event_name") appEventName: String = "ph_open",
        @Query("rdid") advertisingId: String,
        @Query("id_type") advertisingIdType: String = "advertisingid",
        @Query("lat") ltd: String = "0",
        @Query("eea") eea: Int,
        @Query("app_version") appVersion: String,
        @Query("os_version") osVersion: String,
        @Query("sdk_version") sdkVersion: String,
        @Query("timestamp") timestamp: String,
    ): Response<AttributionResponse>
}
