package com.lorrovia.sdk.android.utb

/**
 * How a UTB session runs: a summary every sessionIntervalInSeconds, the stats restarted after
 * sessionReinitiateFactor summaries, and packetLossThreshold (percent) as the loss above which
 * the connection counts as unable to browse.
 */
class PingSession(
    val sessionIntervalInSeconds: Int,
    val sessionReinitiateFactor: Int,
    val packetLossThreshold: Int,
)
