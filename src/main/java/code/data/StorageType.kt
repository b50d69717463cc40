/*
 * Storage locations, each with an int code. Gson maps the strings "0" to "2" onto them.
 */
package code.data

import com.google.gson.annotations.SerializedName

enum class StorageType(val code: Int) {
    @SerializedName("0") UNKNOWN(0),
    @SerializedName("1") INTERNAL(1),
    @SerializedName("2") SD_CARD(2)
}
