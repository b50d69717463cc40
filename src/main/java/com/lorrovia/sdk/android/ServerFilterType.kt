/*
 * Gson serializes each constant as its lowercase name, and toString returns that same text, so
 * string use matches the JSON.
 */
package com.lorrovia.sdk.android

import com.google.gson.annotations.SerializedName

enum class ServerFilterType {
    @SerializedName("include")
    INCLUDE {
        override fun toString(): String {
            return "include"
        }
    },
    @SerializedName("exclude")
    EXCLUDE {
        override fun toString(): String {
            return "exclude"
        }
    }
}
