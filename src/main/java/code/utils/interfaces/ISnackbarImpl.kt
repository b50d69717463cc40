/*
 * Default snackbar handling for a host that supplies its view, a visibility hint and storage for
 * the current snackbar. showSnack dismisses any snackbar on screen, styles the new one's text, and
 * wires an optional action and dismiss callback. It then shows the snackbar, or, when the host is
 * not visible to the user, calls setSnackVisible(true) instead. onUserVisibleChanged later shows
 * the stored snackbar when the host becomes visible and snackbars are allowed, and dismisses it
 * when the host is hidden.
 */
package code.utils.interfaces

import android.view.View
import android.widget.TextView
import code.utils.Res
import code.utils.tools.Tools
import com.google.android.material.snackbar.Snackbar
import com.belreren.R

interface ISnackbarImpl : ITag, ISnackbar, ISupportObjContext {

    fun getUserVisibleHint(): Boolean
    /**
     * Still holds the last snackbar after it is dismissed, which is what lets onUserVisibleChanged
     * show it again.
     */
    var snackbar: Snackbar?

    fun getView(): View?

    fun setSnackVisible(visible: Boolean)

    fun isSnackbarAllowed(): Boolean

    override fun showSnack(
        message: CharSequence,
        actionTitle: CharSequence?,
        actionCallback: (() -> Unit)?,
        dismissWithoutClickCallback: (() -> Unit)?,
        duration: Int
    ) {
        try {
            getView()?.let { view ->
                dismissSnack()
                snackbar = Snackbar.make(view, message, duration)
                snackbar?.apply {
                    this.view?.findViewById<TextView>(R.id.snackbar_text)?.apply {
                        maxLines = 3
                        setTextColor(Res.statics.getColor(R.color.white))
                    }
                    val callback = object : Snackbar.Callback() {
                        override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                            try {
                                dismissWithoutClickCallback?.invoke()
                            } catch (e: Throwable) {
                                Tools.logE(TAG, "ERROR!!! showSnack() 2", e)
                            }
                        }
                    }
                    if (actionTitle != null && actionCallback != null) {
                        snackbar?.setAction(actionTitle) {
                            try {
                                if (dismissWithoutClickCallback != null) {
                                    // Removing the callback before running the action stops the
                                    // dismissal caused by pressing the action from also running
                                    // dismissWithoutClickCallback.
                                    snackbar?.removeCallback(callback)
                                }
                                actionCallback()
                            } catch (e: Throwable) {
                                Tools.logE(TAG, "ERROR!!! showSnack() 3", e)
                            }
                        }
                    }

                    if (getUserVisibleHint()) {
                        this.show()
                    } else {
                        // The snackbar is left unshown here; onUserVisibleChanged later shows it
                        // if allowed and resets this flag with false.
                        setSnackVisible(true)
                    }

                    if (dismissWithoutClickCallback != null) {
                        this.addCallback(callback)
                    }
                }
            }
        } catch (e: Throwable) {
            Tools.logE(TAG, "ERROR!!! showSnack()", e)
        }
    }

    fun onUserVisibleChanged(isVisibleToUser: Boolean) {
        if (isVisibleToUser) {
            if (isSnackbarAllowed()) {
                if (snackbar != null) {
                    dismissSnack()
                    snackbar?.show()
                }
            }
            setSnackVisible(false)
        } else {
            dismissSnack()
        }
    }

    fun dismissSnack() {
        snackbar?.apply {
            // Dismiss is requested only for a snackbar currently on screen, so a null or hidden
            // one is left untouched.
            if (this.isShown) {
                this.dismiss()
            }
        }
    }
}
