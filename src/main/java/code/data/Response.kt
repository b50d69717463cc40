/*
 * A Gson-mapped reply holding a success flag and optional error text.
 */
package code.data

import com.google.gson.annotations.SerializedName

data class Response(
        @SerializedName("success") val success: Boolean,
        @SerializedName("error") val error: String? = null
)
