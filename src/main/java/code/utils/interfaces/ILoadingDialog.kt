/*
 * Exposes the loading dialog currently held, if any, together with dialog support.
 */
package code.utils.interfaces

import code.ui.dialogs.LoadingDialog

interface ILoadingDialog : SupportDialog {
    val loadingDialog: LoadingDialog?
}
