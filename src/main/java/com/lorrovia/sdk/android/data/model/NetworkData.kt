/*
 * Mutable connectivity state: a connected flag and a network type list, which default to false and
 * empty.
 */
package com.lorrovia.sdk.android.data.model

data class NetworkData(
    var isConnected: Boolean = false,
    var networkTypes: List<NetworkType> = arrayListOf()
) {

}
