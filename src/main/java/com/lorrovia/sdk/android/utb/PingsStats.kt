package com.lorrovia.sdk.android.utb

/** The stats of one UTB ping round as the SDK reports them to the app. */
data class PingsStats(
    val packetsSent: Int,
    val packetsReceived: Int,
    val packetsLoss: Double,
    val roundTripTimeMin: Double,
    val roundTripTimeMax: Double,
    val roundTripTimeAvg: Double,
    val standardDeviation: Double,
    val pingHost: String?,
    val pingHostType: PingHostType,
)
