/*
 * Wraps one uid string that Gson reads from the JSON key uid.
 */
package code.network.api

import com.google.gson.annotations.SerializedName

data class UniqueId(
    @SerializedName("uid") val uid: String = ""
)
