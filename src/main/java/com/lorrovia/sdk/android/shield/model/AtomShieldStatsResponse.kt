/*
 * body stays null when the reply lacks it, so check it before reading the counters.
 */
package com.lorrovia.sdk.android.shield.model

/** The AtomShield server's answer to "get:stats": status "success" and the counters. */
class AtomShieldStatsResponse {
    var status: String? = null
    var body: AtomShieldData? = null
}
