/*
 * Kinds of file operation, each with an integer code; Gson serializes each constant as that code
 * in string form, "0" through "7".
 */
package code.data

import com.google.gson.annotations.SerializedName

enum class FileWorkType(val code: Int) {
    @SerializedName("0")
    DELETE(0),
    @SerializedName("1")
    MOVE(1),
    @SerializedName("2")
    RENAME(2),
    @SerializedName("3")
    COPY(3),
    @SerializedName("4")
    COPY_FROM(4),
    @SerializedName("5")
    DETAILS(5),
    @SerializedName("6")
    ARCHIVE(6),
    @SerializedName("7")
    EXTRACT(7)
}
