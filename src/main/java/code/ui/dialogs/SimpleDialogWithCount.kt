/*
 * A dialog that counts, per preference name, how many times it has been created, and keeps that
 * count in Preferences. show5 builds the argument bundle (texts, buttons, extra value, preference
 * name, not-show-again flag), attaches the callback and extra action, then adds the dialog to the
 * given transaction and commits it. onCreate reads the preference name back from those arguments,
 * so they must be set before the fragment is created, which show5 does before add.
 */
package code.ui.dialogs

import android.os.Bundle
import androidx.fragment.app.FragmentTransaction
import code.R
import code.utils.Preferences
import code.utils.Res
import code.utils.interfaces.ITagImpl
import code.utils.tools.Tools

class SimpleDialogWithCount : SimpleDialog() {
    val extraPrefKey = "EXTRA_PREF_NOT_SHOW_AGAIN"
    private var prefName: String = ""
    /**
     * Holds the count after this creation's increment, or stays 0 when no preference name was
     * passed.
     */
    private var count = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // each creation of the dialog increments the stored show counter for its preference name
        prefName = arguments?.getString(extraPrefKey, "")?.also {
            // Example: a stored count of 2 becomes 3 and is written back at once; onCreate also
            // runs when the fragment is recreated, which counts again.
            count = Preferences.getShowCount(it) + 1
            Preferences.setShowCount(it, count)
        } ?: ""
    }

    companion object Static : ITagImpl {
        fun show5(
            fragmentManager: FragmentTransaction?,
            title: String,
            message: String,
            btnOk: String = Res.getString(R.string.btn_ok),
            cancelButton: String? = null,
            prefName: String,
            callback: SimpleDialog.Callback? = null,
            extraAction: (() -> Unit)? = null,
            extra: String? = null,
            isNotShowAgain: Boolean = false
        ): SimpleDialog? {
            // A null transaction returns null and no dialog is built.
            fragmentManager ?: return null

            return SimpleDialogWithCount().apply {
                try {
                    callback(callback)
                    isNotShowAgainExtra(extraAction)

                    val args = Bundle()
                    args.putString(extraTitleKey, title)
                    args.putString(extraMessageKey, message)
                    args.putString(extraOkButtonKey, btnOk)
                    args.putString(extraCancelButtonKey, cancelButton)
                    args.putString(extraValueKey, extra)
                    args.putString(extraPrefKey, prefName)
                    args.putBoolean(extraIsNotShowAgainKey, isNotShowAgain)
                    arguments = args

                    // The transaction is committed here, so callers get it back already committed.
                    fragmentManager.add(this, TAG)
                    fragmentManager.commitAllowingStateLoss()
                } catch (e: Throwable) {
                    // On failure the error is only logged and the dialog instance is still
                    // returned.
                    Tools.logE(this@Static.TAG, "ERROR!!! show()", e)
                }
            }
        }
    }

}
