package code.utils.interfaces

import com.google.android.material.snackbar.Snackbar

interface ISnackbar {
    /**
     * With the defaults the snackbar is long and has no action and no dismiss callback; an action
     * button needs both actionTitle and actionCallback.
     */
    fun showSnack(
        message: CharSequence,
        actionTitle: CharSequence? = null, // if null - no action button
        actionCallback: (() -> Unit)? = null, // if null - no action button
        dismissWithoutClickCallback: (() -> Unit)? = null, // callback if snackbar dismissed without pressing on an action button
        duration: Int = Snackbar.LENGTH_LONG
    )
}
