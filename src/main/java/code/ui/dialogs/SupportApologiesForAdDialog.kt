/*
 * Dialog contract that adds a way to dismiss the apologies.
 */
package code.ui.dialogs

import code.utils.interfaces.SupportDialog

interface SupportApologiesForAdDialog: SupportDialog {

    fun dismissApologies()

}
