/*
 * Lists the dialog kinds with their integer codes and maps a code back to its kind.
 */
package code.utils.interfaces

enum class TypeDialog(private val code: Int) {
    NONE(0),
    RATING_WITH_CAT(1),
    RATING(2),
    APOLOGIES_FOR_AD(3),
    PERMISSION(4);

    companion object {
        /** @return if don't find anything, then [.NONE] be returned by default */
        fun getTypeByCode(code: Int): TypeDialog {
            // Compares the code against each constant's code: 2 gives RATING, while 0 or an
            // unknown code such as 7 falls through to NONE.
            return when (code) {
                RATING_WITH_CAT.getCode() -> RATING_WITH_CAT
                RATING.getCode() -> RATING
                APOLOGIES_FOR_AD.getCode() -> APOLOGIES_FOR_AD
                PERMISSION.getCode() -> PERMISSION
                else -> NONE
            }
        }
    }

    fun getCode(): Int {
        return code
    }

}
