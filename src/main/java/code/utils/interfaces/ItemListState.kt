/*
 * The three states a list screen moves between while it loads items.
 */
package code.utils.interfaces

/** State of a list screen: still loading, nothing to show, or items shown. */
enum class ItemListState {
    LOADING,
    EMPTY,
    ALL_READY
}
