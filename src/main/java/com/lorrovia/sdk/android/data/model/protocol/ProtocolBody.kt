/*
 * JSON body holding the protocol list under "protocols"; @Expose keeps the field included when
 * Gson is set to serialize only exposed fields.
 */
package com.lorrovia.sdk.android.data.model.protocol

import androidx.annotation.Keep
import com.lorrovia.sdk.android.InventoryProtocol
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json

@Keep
class ProtocolBody {

    @Expose
    @SerializedName("protocols")
    @Json(name = "protocols")
    var protocols: List<InventoryProtocol>? = null
        internal set
}
