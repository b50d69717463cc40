/*
 * Extends SupportDialog with a nullable LoadingDialog that implementers may expose.
 */
package code.utils.interfaces

import code.ui.dialogs.LoadingDialog

interface SupportLoadingDialog : SupportDialog {

    val loadingDialog: LoadingDialog?

}
