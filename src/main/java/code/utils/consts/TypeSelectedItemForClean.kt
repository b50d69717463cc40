/*
 * Item selection filters for cleaning, each with an integer code from 0 to 4.
 */
package code.utils.consts

enum class TypeSelectedItemForClean(val code: Int) {
    ALL(0),
    WITHOUT_HIDDEN_CACHE(1),
    ONLY_HIDDEN_CACHE(2),
    WITHOUT_UNUSED_APPS(3),
    ONLY_UNUSED_APPS(4),
}
