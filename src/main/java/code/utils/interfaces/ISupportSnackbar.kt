/*
 * Shows snackbars for the activity or fragment returned by getContextObject and keeps the last one
 * in snackbar. An activity uses its content view and always shows the snackbar at once. A fragment
 * uses its own view and shows the snackbar only when its user visible hint is set; otherwise
 * setSnackVisible(true) is called. Any other context object, or a missing view, makes showSnackBar
 * return without doing anything.
 */
package code.utils.interfaces

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import code.utils.Res
import code.utils.tools.Tools
import com.google.android.material.snackbar.Snackbar
import com.belreren.R

/**
 * Interface to provide support for showing Snackbar to Activity and Fragments
 */
interface ISupportSnackbar : ITag, ISupportObjContext {
    /**
     * Holds the last created snackbar; dismissSnackBar acts on it, and each new showSnackBar
     * replaces it.
     */
    var snackbar: Snackbar?
    fun setSnackVisible(bool: Boolean)

    /**  showSnackBar method for Activity and Fragment objects */
    fun showSnackBar(
        message: CharSequence,
        actionTitle: CharSequence?, // if null - no action button
        actionCallback: (() -> Unit)? = null, // if null - no action button
        dismissWithoutClickCallback: (() -> Unit)? = null, // callback if snackbar dismissed without pressing on an action button
        duration: Int = Snackbar.LENGTH_LONG
    ) {
        // The view and fragment are picked from the context object, and fragment2 stays null for
        // an activity so the visibility check below treats it as always visible.
        val view2: View?
        val fragment2: Fragment?
        val obj = getContextObject()
        if (obj is Activity) {
            view2 = obj.findViewById<View>(android.R.id.content)
            fragment2 = null
        } else if (obj is Fragment) {
            view2 = obj.view
            fragment2 = obj
        } else {
            return
        }
        view2?.let { view ->
            dismissSnackBar()
            snackbar = Snackbar.make(view, message, duration)
            snackbar?.apply {
                this.view.findViewById<TextView>(R.id.snackbar_text)?.apply {
                    maxLines = 3
                    setTextColor(Res.statics.getColor(R.color.white))
                }
                val callback = object : Snackbar.Callback() {
                    override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                        try {
                            dismissWithoutClickCallback?.invoke()
                        } catch (e: Throwable) {
                            Tools.logE(TAG, "ERROR!!! showSnack()", e)
                        }
                    }
                }
                if (actionTitle != null && actionCallback != null) {
                    snackbar?.setAction(actionTitle) {
                        try {
                            if (dismissWithoutClickCallback != null) {
                                // Removed before the action runs, so the dismissal caused by
                                // pressing the action does not also run
                                // dismissWithoutClickCallback.
                                snackbar?.removeCallback(callback)
                            }
                            actionCallback()
                        } catch (e: Throwable) {
                            Tools.logE(TAG, "ERROR!!! showSnack() 2", e)
                        }
                    }
                }

                if (fragment2 == null) {
                    show()
                } else if (fragment2.userVisibleHint) {
                    show()
                } else {
                    setSnackVisible(true)
                }

                // Registered after showing, so the callback runs on any later dismissal other than
                // an action press, such as a timeout or being replaced by the next showSnackBar.
                if (dismissWithoutClickCallback != null) {
                    this.addCallback(callback)
                }
            }
        }
    }

    fun dismissSnackBar() {
        snackbar?.apply {
            if (this.isShown) {
                this.dismiss()
            }
        }
    }
}
