package code.network.api

import com.google.gson.annotations.SerializedName

/**
 * Content of an ads banner dialog.
 */
data class AdsData(
    @SerializedName("url") val url: String? = null,
    @SerializedName("banner") val banner: String? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("description") val description: String? = null,
    @SerializedName("cancel") val cancel: String? = null,
    @SerializedName("click") val click: String? = null
)
