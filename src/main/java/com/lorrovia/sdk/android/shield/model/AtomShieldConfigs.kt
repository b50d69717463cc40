package com.lorrovia.sdk.android.shield.model

import com.lorrovia.sdk.android.shield.states.AtomShieldFeature

/** Where the AtomShield socket server is and how the SDK talks to it. */
data class AtomShieldConfigs(
    val socketIP: String?,
    val socketPort: String,
    val atomShieldFeatures: List<AtomShieldFeature>?,
    val retryCountForTBSocketConnection: Int,
    val timeIntervalForTBUpdateInSeconds: Int,
    val timeoutForTBSocketConnectionInSeconds: Int,
)
