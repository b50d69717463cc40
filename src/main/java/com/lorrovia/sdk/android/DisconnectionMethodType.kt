/*
 * Enumerates disconnection methods. For every constant, toString and the Gson serialized name both
 * equal the constant's own name, so valueOf(x.toString()) returns x and JSON carries the same
 * text.
 */
package com.lorrovia.sdk.android

import com.google.gson.annotations.SerializedName

enum class DisconnectionMethodType {
    @SerializedName("AutoDisconnected")
    AutoDisconnected {
        override fun toString(): String {
            return "AutoDisconnected"
        }
    },
    @SerializedName("ManualDisconnected")
    ManualDisconnected {
        override fun toString(): String {
            return "ManualDisconnected"
        }
    },
    @SerializedName("COCDisconnected")
    COCDisconnected {
        override fun toString(): String {
            return "COCDisconnected"
        }
    },
    @SerializedName("Cancelled")
    Cancelled {
        override fun toString(): String {
            return "Cancelled"
        }
    },
    @SerializedName("DisconnectedFromNotification")
    DisconnectedFromNotification {
        override fun toString(): String {
            return "DisconnectedFromNotification"
        }
    }
}
