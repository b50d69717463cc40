/*
 * Copies each dedicated host returned by the API into an analytics JSON object, serializing it
 * with Common.getJSON and reparsing the result as a JSONObject.
 */
package com.lorrovia.sdk.android

import com.lorrovia.sdk.android.common.Common
import org.json.JSONObject

object AtomAnalytics {

    fun buildCommonParamsFromConnectionDetails(connectionDetails: ConnectionDetails?, properties: JSONObject) {
        if (connectionDetails != null) {
            try {
                // Keys are one-based, so the host at index 0 is stored as
                // Sdk_DedicatedServer1FromAPI.
                connectionDetails.multipleDedicatedHostListFromApi?.forEachIndexed { index, it ->
                    properties.put("Sdk_DedicatedServer{index}FromAPI".replace("{index}", (index + 1).toString()), JSONObject(Common.getJSON<Any>(it)))
                }
            } catch (e: Exception) {
                // An exception stops the loop, but entries already put remain in properties.
                e.printStackTrace()
            }
        }
    }
}
