/*
 * Item selection filters for acceleration, each with an integer code from 0 to 2.
 */
package code.utils.consts

enum class TypeSelectedItemForAcceleration(val code: Int) {
    ALL(0),
    WITHOUT_FORCE_STOP(1),
    ONLY_FORCE_STOP(2),
}
