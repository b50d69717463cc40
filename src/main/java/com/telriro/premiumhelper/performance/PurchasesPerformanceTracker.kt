/*
 * One shared instance keeps a start time and a flow name: setPaywallFlow and onLoadOffersStarted
 * come before onLoadOffersFinished, which logs the time since the last start under the current
 * flow name.
 */
package com.telriro.premiumhelper.performance

import timber.log.Timber

/** Measures how long the paywall's offers take to load, per paywall flow. */
class PurchasesPerformanceTracker private constructor() {
    private var startTime = 0L
    private var flow: String = ""

    fun setPaywallFlow(flow: String) {
        this.flow = flow
    }

    fun onLoadOffersStarted() {
        startTime = System.currentTimeMillis()
    }

    fun onLoadOffersFinished() {
        Timber.tag("PurchasesPerformance").d("Offers for $flow loaded in ${System.currentTimeMillis() - startTime}ms")
    }

    companion object {
        val instance = PurchasesPerformanceTracker()
    }
}
