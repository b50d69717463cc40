/*
 * Media categories with integer codes; Gson serializes each constant as its code string, "0"
 * through "4".
 */
package code.data

import com.google.gson.annotations.SerializedName

enum class FileType(val code: Int) {
    @SerializedName("0")
    OTHER(0),
    @SerializedName("1")
    MUSIC(1),
    @SerializedName("2")
    VIDEO(2),
    @SerializedName("3")
    APPS(3),
    @SerializedName("4")
    PICTURES(4)
}
