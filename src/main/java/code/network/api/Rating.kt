/*
 * Gson-mapped rating-dialog settings. Two fields hold comma-separated numbers that the helper
 * methods parse into integer lists, and trueAction is read as a flag. The two dialog-type defaults
 * come from functions in the consts package.
 */
package code.network.api

import code.utils.consts.defaultButtonTypeDialog
import code.utils.consts.defaultTypeDialog

import com.google.gson.annotations.SerializedName

data class Rating(
        @SerializedName("min_fast_clean") var minFast: Long = 0L,
        @SerializedName("min_deep_clean") var minDeep: Long = 0L,
        @SerializedName("numbers_success_action") var numberActions: String = "", // comma-separated numbers
        @SerializedName("type_dialog_new") var typeDialog: Int = defaultTypeDialog(),
        @SerializedName("start_day_logic") var startDay: Int = 1,
        @SerializedName("repeat_logic") var repeat: String = "5,20",   // comma-separated numbers
        @SerializedName("with_true_actions") var trueAction: Int = 1,
        @SerializedName("button_type_dialog") var buttonTypeDialog: Int = defaultButtonTypeDialog(),
        @SerializedName("button_start_day_show") var buttonStartDay: Int = 1,
        @SerializedName("type_logic") var typeLogic: Int = 1
) {

    /**
     * Pieces that fail toIntOrNull are dropped, including blanks and spaced values such as " 20".
     * The default "" gives an empty list, and "3,x,7" gives [3, 7].
     */
    fun getNumberActionsAsList(): List<Int> {
        val list =
                numberActions.split(",").mapNotNull { number ->
                   number.toIntOrNull()
                }
        return list
    }

    /**
     * Parses the same way as the action numbers, so the default "5,20" gives [5, 20].
     */
    fun getRepeatsAsList(): List<Int> {
        val list =
                repeat.split(",").mapNotNull { repeat ->
                    repeat.toIntOrNull()
                }
        return list
    }

    /**
     * Any non-zero value means on, so the default 1 is true.
     */
    fun withTrueAction() =
            trueAction != 0
}
