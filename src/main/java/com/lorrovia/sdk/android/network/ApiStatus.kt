package com.lorrovia.sdk.android.network

import okhttp3.Request
import okhttp3.Response

/**
 * Outcome of one HTTP call, passed to event tracking.
 */
sealed class ApiStatus {
        data class SUCCESS(val request: Request, val response: Response) : ApiStatus()
        data class FAIL(val request: Request, val response: Response) : ApiStatus()
        data class EXCEPTION(val request: Request, val exception: Exception) : ApiStatus()

    }
