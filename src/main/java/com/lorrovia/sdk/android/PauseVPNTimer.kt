/*
 * Lists the pause durations offered for the VPN, each with its minute count and a readable
 * toString label. The SerializedName values match the constant names for Gson. MANUAL carries -1,
 * and PauseVPNTimerService treats that as pausing with no automatic resume.
 */
package com.lorrovia.sdk.android

import com.google.gson.annotations.SerializedName

enum class PauseVPNTimer(val timeInMinutes: Int) {
    @SerializedName("MINUTES_5")
    MINUTES_5(5) {
        override fun toString(): String {
            return "5 minutes"
        }
    },
    @SerializedName("MINUTES_10")
    MINUTES_10(10) {
        override fun toString(): String {
            return "10 minutes"
        }
    },
    @SerializedName("MINUTES_15")
    MINUTES_15(15) {
        override fun toString(): String {
            return "15 minutes"
        }
    },
    @SerializedName("MINUTES_30")
    MINUTES_30(30) {
        override fun toString(): String {
            return "30 minutes"
        }
    },
    @SerializedName("MINUTES_60")
    MINUTES_60(60) {
        override fun toString(): String {
            return "60 minutes"
        }
    },
    @SerializedName("MANUAL")
    MANUAL(-1) {
        override fun toString(): String {
            return "manual"
        }
    };
}
