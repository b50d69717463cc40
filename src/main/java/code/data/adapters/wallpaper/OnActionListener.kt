/*
 * Reports an error message together with a callback the receiver may invoke.
 */
package code.data.adapters.wallpaper

interface OnActionListener {
    fun onError(message: String, callback: () -> Unit)
}
