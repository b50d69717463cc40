/*
 * Provides default loading-dialog handling. The implementer stores the instance, showLoading
 * replaces it with a dialog shown from this host, and hideLoading dismisses whichever dialog is
 * stored.
 */
package code.utils.interfaces

import code.ui.dialogs.LoadingDialog

interface ILoadingDialogImpl : ILoadingDialog {

    override val loadingDialog: LoadingDialog?
        get() = loadingDialogInstance

    val loadingDialogInstance: LoadingDialog?

    fun setLoadingDialog(dialog: LoadingDialog?)

    fun showLoading(text: String? = null, cancelCallback: (() -> Unit)? = null) {
        setLoadingDialog(LoadingDialog.showFromParent(this, text, cancelCallback))
    }

    fun hideLoading() {
        LoadingDialog.dismissInstance(loadingDialogInstance)
    }
}
