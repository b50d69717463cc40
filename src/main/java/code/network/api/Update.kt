/*
 * Holds update-prompt settings that Gson maps from snake_case JSON keys, and each field defaults
 * to zero, false or empty.
 */
package code.network.api

import com.google.gson.annotations.SerializedName

/**
 * Update prompt from the app params: builds from versionMin to versionMax get it (blocking when
 * isBlocking), older builds than version a non-blocking one. url is a package name or a web link.
 */
data class Update(
    @SerializedName("version") val version: Int = 0,
    @SerializedName("version_min") val versionMin: Int = 0,
    @SerializedName("version_max") val versionMax: Int = 0,
    @SerializedName("is_blocking") val isBlocking: Boolean = false,
    @SerializedName("url") val url: String = ""
) {

    fun urlIsPackageName() = url.isNotEmpty() && !url.contains("://")
}
