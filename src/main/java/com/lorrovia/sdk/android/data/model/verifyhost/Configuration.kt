/*
 * Holds one configuration string and its version, as parsed by Gson or Moshi; either stays null
 * when its key is absent.
 */
package com.lorrovia.sdk.android.data.model.verifyhost

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json

@Keep
class Configuration() {
    @SerializedName("configuration_version")
    @Json(name = "configuration_version")
    var configurationVersion: String? = null

    @SerializedName("configuration")
    @Json(name = "configuration")
    var configuration: String? = null
}
