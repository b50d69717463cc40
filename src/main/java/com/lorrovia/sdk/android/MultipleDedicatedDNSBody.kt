/*
 * Only Gson's annotation is present, and hosts stays null when the reply has no hosts key.
 */
package com.lorrovia.sdk.android

import com.google.gson.annotations.SerializedName
import com.lorrovia.sdk.android.data.model.multiplededicateddns.MultipleDedicatedDNS

/** The API's answer to a dedicated-host validation: each host as the API found it. */
class MultipleDedicatedDNSBody {
    @SerializedName("hosts")
    var hosts: List<MultipleDedicatedDNS>? = null
}
