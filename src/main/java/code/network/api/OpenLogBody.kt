/*
 * Body of openAppLog, sent as {"type_open_app": appOpenType}.
 */
package code.network.api

import com.google.gson.annotations.SerializedName

data class OpenLogBody(
    @SerializedName("type_open_app") var appOpenType: String
)
