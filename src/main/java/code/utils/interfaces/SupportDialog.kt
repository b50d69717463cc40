/*
 * Dialog hosts supply a fragment transaction, and cancelling a dialog by default only logs its
 * type.
 */
package code.utils.interfaces

import androidx.fragment.app.FragmentTransaction
import code.utils.tools.Tools

interface SupportDialog {
    fun getFragmentTransaction(): FragmentTransaction
    fun onCancelDialog(type: TypeDialog) {
        Tools.logD("SupportDialog", "onCancelDialog(${type.name})")
    }

}
