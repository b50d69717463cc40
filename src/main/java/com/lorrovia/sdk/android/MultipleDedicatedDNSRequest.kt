/*
 * Gson maps each field to the prefixed key the API expects, for example username to sUsername and
 * portNumber to iPortNumber. One request carries many hosts, each with its own protocol, port and
 * optional dedicated IP and public key.
 */
package com.lorrovia.sdk.android

import com.google.gson.annotations.SerializedName

/** The dedicated hosts an app names, sent to the API for validation before dialing them. */
class MultipleDedicatedDNSRequest {
    @SerializedName("sUsername")
    var username: String? = null

    @SerializedName("sDeviceType")
    var deviceType: String? = null

    @SerializedName("aHosts")
    var hosts: List<DedicatedDNSRequest>? = null

    class DedicatedDNSRequest {
        @SerializedName("sHost")
        var host: String? = null

        @SerializedName("sProtocol")
        var protocol: String? = null

        @SerializedName("sDedicatedIp")
        var sDedicatedIp: String? = null

        /**
         * Not nullable, so an unset port is sent as 0.
         */
        @SerializedName("iPortNumber")
        var portNumber: Int = 0

        @SerializedName("sClientPublicKey")
        var sClientPublicKey: String? = null
    }
}
