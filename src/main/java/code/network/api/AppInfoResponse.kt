/*
 * One entry of the packages_for_delete list: package and name.
 */
package code.network.api

import com.google.gson.annotations.SerializedName

data class AppInfoResponse(
    @SerializedName("packageApp") val packageApp: String = "",
    @SerializedName("name") val name: String = ""
)
