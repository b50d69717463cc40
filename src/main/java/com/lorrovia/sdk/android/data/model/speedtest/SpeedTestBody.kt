/*
 * Gson target for the speed-test reply. The JSON "servers" array lands in serverQueue as a
 * LinkedList, which stays null when the key is absent.
 */
package com.lorrovia.sdk.android.data.model.speedtest

import com.google.gson.annotations.SerializedName
import com.lorrovia.sdk.android.data.model.Header
import java.util.LinkedList

/** The speed-test reply: the servers to dial, fastest first, and the reply's header. */
class SpeedTestBody {
    @SerializedName("servers")
    var serverQueue: LinkedList<Server>? = null

    var header: Header? = null
}
