/*
 * List sort modes, each with an int code. Gson maps the JSON strings "0" to "3" onto these
 * constants.
 */
package code.data

import com.google.gson.annotations.SerializedName

enum class SortedListType(val code: Int) {
    @SerializedName("0") NON(0),
    @SerializedName("1") LAST_CREATED(1),
    @SerializedName("2") LAST_PLAYING(2),
    @SerializedName("3") DOWNLOAD(3)
}
