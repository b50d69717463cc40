/*
 * Action kinds with integer codes; Gson reads and writes each constant as its code's string, such
 * as "2" for MOVE.
 */
package code.data

import com.google.gson.annotations.SerializedName

enum class ActionType(val code: Int) {
    @SerializedName("0")
    OPEN(0),

    @SerializedName("1")
    RENAME(1),

    @SerializedName("2")
    MOVE(2),

    @SerializedName("3")
    NON(3)
}
