/*
 * Lists shield features; each constant overrides toString with a display label.
 */
package com.lorrovia.sdk.android.shield.states

enum class AtomShieldFeature {
    TRACKER_AND_AD_BLOCKER {
        override fun toString(): String {
            return "Tracker & Ad Blocker"
        }
    },
}
