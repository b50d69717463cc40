/*
 * Lists the ways a connection can be requested. Each constant overrides toString with a label, and
 * SerializedName sets the text Gson reads and writes. For MANUAL_WITH_DEDICATED_VPS these differ:
 * Gson uses DedicatedVPS, while toString returns ManualWithDedicatedVPS.
 */
package com.lorrovia.sdk.android

import com.google.gson.annotations.SerializedName

enum class ConnectionType {
    /**
     * PSK is the only constant whose label equals its enum name, so valueOf(x.toString()) throws
     * for every other constant, for example valueOf("Country").
     */
    @SerializedName("PSK")
    PSK {
        override fun toString(): String {
            return "PSK"
        }
    },
    @SerializedName("Country")
    COUNTRY {
        override fun toString(): String {
            return "Country"
        }
    },
    @SerializedName("City")
    CITY {
        override fun toString(): String {
            return "City"
        }
    },
    @SerializedName("Channel")
    CHANNEL {
        override fun toString(): String {
            return "Channel"
        }
    },
    @SerializedName("SmartConnect")
    SMART_CONNECT {
        override fun toString(): String {
            return "SmartConnect"
        }
    },
    @SerializedName("Manual")
    MANUAL {
        override fun toString(): String {
            return "Manual"
        }
    },
    @SerializedName("ManualWithConfig")
    MANUAL_WITH_CONFIG {
        override fun toString(): String {
            return "ManualWithConfig"
        }
    },

    @SerializedName("ManualWithDedicatedDNS")
    MANUAL_WITH_DEDICATED_DNS {
        override fun toString(): String {
            return "ManualWithDedicatedDNS"
        }
    },

    @SerializedName("DedicatedVPS")
    MANUAL_WITH_DEDICATED_VPS {
        override fun toString(): String {
            return "ManualWithDedicatedVPS"
        }
    }
}
