package com.lorrovia.sdk.android.shield.model

import com.lorrovia.sdk.android.shield.states.AtomShieldFeature

/** What is reported to analytics about an AtomShield connection attempt. */
data class AtomShieldMPStats(
    val socketIP: String?,
    val socketPort: String?,
    val message: String?,
    val errorCode: Int,
    val errorMessage: String?,
    val exception: String?,
    val features: List<AtomShieldFeature>?,
)
