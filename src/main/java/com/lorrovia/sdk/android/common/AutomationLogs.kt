/*
 * Groups the SDK's automation log hooks under one object, with one method per event such as API
 * traffic, VPN state or pings. The private automationLog has an empty body, and nearly every
 * public method is empty too. The two that build text, printAtomShieldStatus and
 * printOptimizeServer, hand it to printKeyValue or automationLog, so no call here writes anything,
 * though callers still evaluate the arguments.
 */
package com.lorrovia.sdk.android.common

import com.lorrovia.core.models.City
import com.lorrovia.core.models.Country
import com.lorrovia.core.models.Protocol
import com.lorrovia.sdk.android.data.model.ping.DedicatedIPServerPing
import com.lorrovia.sdk.android.data.model.speedtest.Server
import com.lorrovia.sdk.android.shield.states.AtomShieldStatus
import java.util.Queue
import org.json.JSONObject
import retrofit2.Response

object AutomationLogs {

    private const val DASH = "-------------------------------------"

    /**
     * Core logger – automation output is disabled, so this does nothing.
     */
    private fun automationLog(msg: String) {
    }

    fun printLog(logMsg: String?) {
    }

    fun printKeyValue(key: String, value: String?) {
    }

    fun printAPIRequest(request: String?) {
    }

    fun printAPIResponse(response: Response<*>?) {
    }

    fun printAPIResponseGetLocation(result: String?) {
    }

    /**
     * Prefixes the text with SDK_Response: before passing it to automationLog.
     */
    private fun printAPIResponseLog(s: String) = automationLog("SDK_Response: $s")

    fun printSecretKey(secKey: String?) {
    }

    fun printResellerID(resellerId: Int) {
    }

    fun printGeneratedUser(user: String?, pd: String?) {
    }

    fun printSDKEventWithProperties(name: String?, properties: JSONObject?) {
    }

    fun printCheckInternet(isBrowsing: Boolean) {
    }

    fun printVPNStatus(state: String?) {
    }

    fun printVPNPauseError(message: String?, code: Int) {
    }

    fun printPing(obj: DedicatedIPServerPing?) {
    }

    fun printTrackerAndAdBlockerStatus(isChecked: Boolean) {
    }

    fun printRecommendedLocation(isRecommended: Boolean) {
    }

    /**
     * Turns the status into a string: the Error case adds details read from its exception object,
     * and every other case uses only the class's simple name.
     */
    fun printAtomShieldStatus(status: AtomShieldStatus) {
        when (status) {
            is AtomShieldStatus.Error -> {
                // The text is "errorMessage : code", e.g. "X : Y"; the inner message is appended only when
                // exception is non-null, and may itself read "null".
                val errorMsg = with(status.exception) {
                    // Inside with, errorMessage, code and exception are members of
                    // status.exception, not of the status itself.
                    var msg = "${errorMessage} : ${code}"
                    exception?.let { msg += ", Inner exception message: ${it.message}" }
                    msg
                }
                // For an Error status the value reads like Error : X : Y, the simple class name
                // joined to the built message.
                printKeyValue("SDK_AtomShieldStatus", "${status.javaClass.simpleName} : $errorMsg")
            }
            else -> {
                printKeyValue("SDK_AtomShieldStatus", status.javaClass.simpleName)
            }
        }
    }

    fun printClearProfile() {
    }

    fun printPingError(msg: String?) {
    }

    fun printDialError(errorMsg: String?, code: Int) {
    }

    fun printCTA(key: String?) {
    }

    fun printSmartDialingStatus(size: Int) {
    }

    /**
     * index is shown one-based: index 0 with dataCenter 45 yields SDK_optimize_server1_ping: 45.
     */
    fun printOptimizeServer(index: Int, dataCenter: Int) =
        automationLog("SDK_optimize_server" + (index + 1).toString() + "_ping: $dataCenter")

    fun printLastDialedProtocolName(selectedProtocol: Protocol?) {
    }

    fun printIKEVDialingServer(dialingHost: String?) {
    }

    fun printAppStart() {
    }

    /**
     * Takes each dialing setting as a separate argument, and none of them is read here.
     */
    fun printBeforeVPNConnect(
        isProtocolSwitchEnable: Boolean,
        useSmartDialing: Boolean,
        enableIKS: Boolean,
        applicationPackages: String?,
        isRecommendedProtocolEnabled: Boolean,
        isAutomaticProtocol: Boolean,
        manualPortNumber: Int,
        useLastSuccessfulDialProtocol: Boolean,
        userType: String?,
    ) {
    }

    fun printConnectedLogs() {
    }

    fun printConnectedLocationInfo(country: String?, city: String?, clientIP: String?) {
    }

    fun printServerQueue(serverQueue: Queue<Server>?) {
    }

    fun printDCPingCity(city: City?, dcs: List<AutomationLogsPingData>) {
    }

    fun printDCPingCountry(country: Country?, dcs: List<AutomationLogsPingData>) {
    }
}
