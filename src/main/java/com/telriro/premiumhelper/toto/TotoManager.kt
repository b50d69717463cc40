/*
 * Extension functions on Analytics that report how Toto calls ended: fetching config
 * (TotoGetConfig), posting config (TotoPostConfig) and registering (TotoRegister). Success
 * variants send the response code as a string plus the latency from TotoApiResponseInfo. Failure
 * variants put the exception message where the response code would go and send no latency. Only
 * the fetch-config pair also updates the Toto success flag.
 */
package com.telriro.premiumhelper.toto

import com.telriro.premiumhelper.Analytics

/**
 * splash_timeout is always false here, and the success flag comes straight from the response info,
 * so a non-success response still logs a normal TotoGetConfig event.
 */
internal fun Analytics.onGetTotoConfig(totoApiResponseInfo: TotoApiResponseInfo, xCacheState: String) {
    setTotoSuccess(totoApiResponseInfo.isSuccess)
    trackEvent(
        "TotoGetConfig",
        mapOf(
            "splash_timeout" to false,
            "toto_response_code" to totoApiResponseInfo.responseCode.toString(),
            "toto_latency" to totoApiResponseInfo.responseTime,
            "x_cache" to xCacheState
        ))
}

/**
 * The message may be null, and x_cache is sent as an empty value.
 */
internal fun Analytics.onGetTotoConfigFailed(throwable: Throwable) {
    setTotoSuccess(false)
    trackEvent(
        "TotoGetConfig",
        mapOf(
            "splash_timeout" to false,
            "toto_response_code" to throwable.message,
            "x_cache" to ""
        ))
}

internal fun Analytics.onPostTotoConfigSuccess(totoApiResponseInfo: TotoApiResponseInfo) {
    trackEvent(
        "TotoPostConfig",
        mapOf(
            "toto_response_code" to totoApiResponseInfo.responseCode.toString(),
            "toto_latency" to totoApiResponseInfo.responseTime
        ))
}

internal fun Analytics.onPostTotoConfigFailed(throwable: Exception) {
    trackEvent(
        "TotoPostConfig",
        mapOf(
            "toto_response_code" to throwable.message
        ))
}

internal fun Analytics.onTotoRegisterFailed(throwable: Exception) {
    trackEvent(
        "TotoRegister",
        mapOf(
            "toto_response_code" to throwable.message
        ))
}

internal fun Analytics.onTotoRegisterSuccess(totoApiResponseInfo: TotoApiResponseInfo) {
    trackEvent(
        "TotoRegister",
        mapOf(
            "toto_response_code" to totoApiResponseInfo.responseCode.toString(),
            "toto_latency" to totoApiResponseInfo.responseTime
        ))
}
