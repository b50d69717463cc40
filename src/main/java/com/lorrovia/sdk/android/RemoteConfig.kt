/*
 * Holds tunable settings for the SDK, read from a JSON payload by Gson or Moshi, whose annotations
 * map each property to a key of the same name. Every field has a default in its initializer, so an
 * instance is usable before any remote data arrives. Other Kotlin code can only read the fields,
 * except for the DNS list.
 */
package com.lorrovia.sdk.android

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json


/**
 * With no constructor parameters the class has a no-argument constructor, which Gson calls, so a
 * key absent from the JSON keeps the initializer value shown here while a present key overwrites
 * it, even on a val.
 */
class RemoteConfig {


    /**
     * This is an Int rather than a Boolean, so the payload carries a number; the private setter
     * blocks Kotlin callers, but Gson still writes the field by reflection.
     */
    @SerializedName("isOptimizationOnNetworkChangeEnable")
    @Json(name = "isOptimizationOnNetworkChangeEnable")
    var isOptimizationOnNetworkChangeEnable: Int = 0
        private set


     @SerializedName("optimizationTimeIntervalInSeconds")
    @Json(name = "optimizationTimeIntervalInSeconds")
     val optimizationTimeIntervalInSeconds : Int = 900

    @SerializedName("timeOutIntervalForUTB")
    @Json(name = "timeOutIntervalForUTB")
    val timeOutIntervalForUTB : Int = 20

    @SerializedName("timeOutIntervalForAPI")
    @Json(name = "timeOutIntervalForAPI")
    val timeOutIntervalForAPI : Int = 10

    @SerializedName("timeoutForOpenVPNInSeconds")
    @Json(name = "timeoutForOpenVPNInSeconds")
    val timeoutForOpenVPNInSeconds : Int = 15

    @SerializedName("timeoutForWireGuardInSeconds")
    @Json(name = "timeoutForWireGuardInSeconds")
    val timeoutForWireGuardInSeconds : Int = 30

    @SerializedName("timeoutForIKEVInSeconds")
    @Json(name = "timeoutForIKEVInSeconds")
    val timeoutForIKEVInSeconds : Int = 15

    @SerializedName("defaultPortForObfuscatedTCP")
    @Json(name = "defaultPortForObfuscatedTCP")
    val defaultPortForObfuscatedTCP : Int =1200

    @SerializedName("defaultPortForObfuscatedUDP")
    @Json(name = "defaultPortForObfuscatedUDP")
    val defaultPortForObfuscatedUDP : Int =1210


    @SerializedName("packetCount")
    @Json(name = "packetCount")
    val packetCount : Int = 3


    @SerializedName("pingIntervalInSeconds")
    @Json(name = "pingIntervalInSeconds")
    val pingIntervalInSeconds : Int = 10

    @SerializedName("sessionIntervalInSeconds")
    @Json(name = "sessionIntervalInSeconds")
    val sessionIntervalInSeconds : Int = 10

    @SerializedName("sessionReinitiateFactor")
    @Json(name = "sessionReinitiateFactor")
     val sessionReinitiateFactor : Int =2

    @SerializedName("thresholdLevelForDataLossPercentage")
    @Json(name = "thresholdLevelForDataLossPercentage")
    val thresholdLevelForDataLossPercentage: Int = 40

    @SerializedName("publicServerPingAddress")
    @Json(name = "publicServerPingAddress")
    val publicServerPingAddress : String = "8.8.8.8"

    @SerializedName("retryCountForTBSocketConnection")
    @Json(name = "retryCountForTBSocketConnection")
    val retryCountForTBSocketConnection : Int = 3

    @SerializedName("timeIntervalForTBUpdateInSeconds")
    @Json(name = "timeIntervalForTBUpdateInSeconds")
    val timeIntervalForTBUpdateInSeconds : Int = 30

    @SerializedName("timeoutForTBSocketConnectionInSeconds")
    @Json(name = "timeoutForTBSocketConnectionInSeconds")
    val timeoutForTBSocketConnectionInSeconds : Int =30

    @SerializedName("socketIPForTB")
    @Json(name = "socketIPForTB")
    val socketIPForTB : String = "172.30.0.5"

    /**
     * Unlike the Int port defaults above, this port is a String, so a caller that needs a number
     * must parse it.
     */
    @SerializedName("socketPortForTB")
    @Json(name = "socketPortForTB")
    val socketPortForTB : String ="431"

    /**
     * This is the only property with a public setter, so code may replace the list after parsing;
     * by default it holds three host names.
     */
    @SerializedName("ipv4SupportedDNS")
    @Json(name = "ipv4SupportedDNS")
    var ipv4SupportedDNS : List<String> = listOf("dns-alpha.example","dns-beta.example","dns-gamma.example")


}
