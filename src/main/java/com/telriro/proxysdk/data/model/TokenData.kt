package com.telriro.proxysdk.data.model

import com.google.gson.annotations.SerializedName

/** The API token the proxy server issues for a Play Integrity token. */
data class TokenData(@SerializedName("token") val token: String)
