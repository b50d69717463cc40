/*
 * Mutable counters that start at zero; toString prints both, for example
 * AtomShieldData(trackers=3, ads=5).
 */
package com.lorrovia.sdk.android.shield.model

/** AtomShield's counters for the session: trackers and ads blocked so far. */
class AtomShieldData {
    var trackers: Long = 0
    var ads: Long = 0

    override fun toString(): String = "AtomShieldData(trackers=$trackers, ads=$ads)"
}
