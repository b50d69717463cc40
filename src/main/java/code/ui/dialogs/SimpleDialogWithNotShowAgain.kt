/*
 * Extends SimpleDialog with a "don't show again" checkbox tied to a preference name. Each onCreate
 * adds one to a stored show count for that name, and onViewCreated shows the checkbox only once
 * that count is above one. Ticking the box stores the negated state as the "need show" preference
 * under the same name. Its show() matches the base one, except that it takes the preference name
 * and does not check the shared attached flag.
 */
package code.ui.dialogs

import android.os.Bundle
import android.view.View
import android.widget.CompoundButton

import androidx.fragment.app.FragmentTransaction

import code.utils.setVisible
import code.utils.bindView
import code.utils.Preferences
import code.utils.Res
import code.utils.tools.Tools

import com.google.android.material.checkbox.MaterialCheckBox
import com.belreren.R

class SimpleDialogWithNotShowAgain : SimpleDialog() {

    /**
     * Loaded from preferences in onCreate. Zero until then.
     */
    private var showCount = 0

    /**
     * Returned by getLayoutRes(), so the base onCreateView inflates this layout instead of the
     * base one.
     */
    private val layoutRes2 = R.layout.dialog_fragment_simple_with_not_show_again

    /**
     * Private key, so only this class's show() writes the preference name argument.
     */
    private val extraPrefNameKey = "EXTRA_PREF_NAME"

    /**
     * Empty when no arguments were passed, in which case the count is not touched.
     */
    private var prefName = ""

    private val checkBox by bindView<MaterialCheckBox>(R.id.cbNotShowAgain)


    @JvmName("checkBoxOrNull")
    private fun getCheckBox(): MaterialCheckBox? {
        return checkBox
    }

    override fun getLayoutRes(): Int {
        return layoutRes2
    }

    @Override
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // counts how many times the dialog with this preference name was shown
        prefName = arguments?.let { it.getString(extraPrefNameKey, "")?.also { prefNameLet ->
            showCount = Preferences.getDialogShowCount(prefNameLet)
            // Example: a stored count of 1 becomes 2 and is saved back, so the checkbox appears.
            // This runs on every onCreate, recreation included.
            showCount++
            Preferences.setDialogShowCount(prefNameLet, showCount)
        } } ?: ""
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Hidden on the very first showing for a name, since the count is then 1.
        getCheckBox()?.setVisible(showCount > 1)
        getCheckBox()?.setOnCheckedChangeListener { view, isChecked -> onCheckChanged(this, view, isChecked) }
    }

    companion object {

        /**
         * Checked stores false for "need show", and unchecked stores true, so unticking undoes the
         * choice.
         */
        private fun onCheckChanged(dialog: SimpleDialogWithNotShowAgain, v: CompoundButton, checked: Boolean) {
            Preferences.setNeedShowDialog(dialog.prefName, !checked)
        }

        /**
         * Unlike the base show(), it adds the dialog even while another one is attached. The OK
         * text defaults to the app's OK string, and the preference name is required.
         */
        fun show(transaction: FragmentTransaction?, title: String, message: String,
                 btnOk: String = Res.getString(R.string.btn_ok), btnSecond: String? = null, prefNotShowAgain: String,
                 clickCallback: SimpleDialog.Callback? = null,
                 cancelCallback: (() -> Unit)? = null,
                 textGA: String? = null, // analytics label of the dialog screen
                 blockBackPressed: Boolean = false): SimpleDialogWithNotShowAgain? {
            if (transaction == null) {
                return null
            }
            val dialog = SimpleDialogWithNotShowAgain()
            try {
                dialog.setClickCallback(clickCallback)
                dialog.setCancelCallback(cancelCallback)
                val args = Bundle()
                args.putString(dialog.getExtraTitleKey(), title)
                args.putString(dialog.getExtraMessageKey(), message)
                args.putString(dialog.getExtraBtnOkKey(), btnOk)
                args.putString(dialog.getExtraBtnSecondKey(), btnSecond)
                args.putString(dialog.getExtraTextGaKey(), textGA)
                args.putString(dialog.extraPrefNameKey, prefNotShowAgain)
                args.putBoolean(dialog.getExtraBlockBackPressedKey(), blockBackPressed)
                // The callbacks were set on the instance above, and only the texts, the preference
                // name and the back flag go into the arguments.
                dialog.setArguments(args)

                transaction.run {
                    add(dialog, dialog.getTAG())
                    commitAllowingStateLoss()
                }
                return dialog
            } catch (e: Throwable) {
                // Failures are logged, and the possibly un-added instance is still returned.
                Tools.logThrowable(dialog.getTAG(), "ERROR!!! show()", e)
                return dialog
            }
        }
    }
}
