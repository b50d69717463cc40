package com.telriro.premiumhelper.toto

/** How the remote config server answered: success, HTTP code and latency in ms. */
data class TotoApiResponseInfo(val isSuccess: Boolean, val responseCode: Int, val responseTime: Long)
