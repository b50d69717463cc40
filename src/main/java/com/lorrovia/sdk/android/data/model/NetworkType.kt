/*
 * Kinds of network connection a NetworkData list may contain.
 */
package com.lorrovia.sdk.android.data.model

enum class NetworkType {
    WIFI,
    CELLULAR,
    VPN
}
