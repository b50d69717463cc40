/*
 * File operation kinds; Gson serializes each as its code's string, e.g. "1" for MOVE.
 */
package code.data

import com.google.gson.annotations.SerializedName

enum class FileActionType(val code: Int) {
    @SerializedName("0")
    COPY(0),

    @SerializedName("1")
    MOVE(1),

    @SerializedName("2")
    RENAME(2)
}
