/*
 * Shows a message dialog with an optional header, a body text and one or two buttons, built on
 * DialogFragment. The companion's show() packs the texts into the arguments bundle, sets both
 * callbacks straight on the instance and adds the fragment through the given transaction. From
 * there onCreate reads the arguments back and logs an analytics screen, onCreateView inflates
 * getLayoutRes(), onViewCreated fills the views and wires the buttons, and onResume sizes the
 * window. A companion flag, `attached`, is shared by every instance: show() skips the new dialog
 * while it is set, and it is cleared on detach, on dismiss and on each button click.
 */
package code.ui.dialogs

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout

import androidx.activity.OnBackPressedDispatcher
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentTransaction

import code.utils.animateView
import code.utils.bindView
import code.utils.consts.Action
import code.utils.consts.Category
import code.utils.consts.Label
import code.utils.tools.Tools

import com.belreren.R

/**
 * Dialog fragment with custom layout
 * Contains TextView and two buttons (second button is optional)
 */
open class SimpleDialog : DialogFragment() {

    /**
     * Default layout. Subclasses swap it by overriding getLayoutRes() rather than this field.
     */
    private val layoutRes = R.layout.dialog_fragment_simple
    /**
     * Used both as the fragment tag in the transaction and as the log tag, through the open
     * getTAG().
     */
    private val tag = SimpleDialog::class.java.simpleName


    /**
     * Argument keys. show() writes with them and onCreate reads them back, and the public getters
     * let the companion and subclasses use the same strings.
     */
    private val extraTitleKey = "EXTRA_TITLE"
    private val extraMessageKey = "EXTRA_MESSAGE"
    private val extraBtnOkKey = "EXTRA_BUTTON_OK"
    private val extraBtnSecondKey = "EXTRA_BUTTON_SECOND"
    private val extraTextGaKey = "EXTRA_TEXT_GA"
    private val extraBlockBackPressedKey = "EXTRA_BLOCK_BACK_PRESSED"

    /**
     * Both methods default to empty, so a caller implements only the button it cares about.
     */
    interface Callback {
        fun onOkClick() {}
        fun onSecondClick() {}
    }

    /**
     * Both callbacks live only in fields, set by show() before the commit, and are not part of the
     * arguments bundle.
     */
    private var clickCallback: Callback? = null
    /**
     * Besides being run on cancel, this decides cancelability: onViewCreated makes the dialog
     * cancelable only when it is non-null.
     */
    private var cancelCallback: (() -> Unit)? = null

    /**
     * Empty means "not given". The header and the second button are shown only for non-empty text,
     * and an empty OK text keeps the layout's own label.
     */
    private var title = ""
    private var message = ""
    private var btnOkText = ""
    private var btnSecondText = ""
    private var textGa = ""
    private var blockBackPressed = false

    /**
     * Views resolved through bindView. The private getters below return them as nullable.
     */
    private val headerView by bindView<AppCompatTextView>(R.id.tvHeader)
    private val contentView by bindView<AppCompatTextView>(R.id.tvContent)
    private val okButton by bindView<AppCompatButton>(R.id.btnOk)
    private val secondButton by bindView<AppCompatButton>(R.id.btnSecond)


    /**
     * The screen name is the dialog prefix followed by the label, and the label alone is sent as
     * "label". With no label passed, the label is an empty string.
     */
    private fun trackScreen(textGA: String) {
        val action = Action.openDialog()
        val bundle = Bundle().apply {
            putString("screen_name", Label.dialogScreenPrefix() + textGA)
            putString("category", Category.dialog())
            putString("label", textGA)
        }
        Tools.trackAction(action, bundle)
    }

    fun getExtraTextGaKey(): String {
        return extraTextGaKey
    }

    fun getExtraTitleKey(): String {
        return extraTitleKey
    }

    open fun getLayoutRes(): Int {
        return layoutRes
    }

    fun setCancelCallback(callback: (() -> Unit)?) {
        cancelCallback = callback
    }

    fun setClickCallback(callback: Callback?) {
        clickCallback = callback
    }

    /**
     * Animates the OK button and passes the result to finishCallback. If the button is null, the
     * callback gets false at once, so the caller still hears back.
     */
    fun setOkButtonCallback(finishCallback: ((Boolean) -> Unit)?) {
        getOkButton()?.animateView(finishCallback = finishCallback) ?: finishCallback?.invoke(false)
    }

    open fun getTAG(): String {
        return tag
    }

    /**
     * Raises the shared flag that show() checks before adding another dialog.
     */
    override fun onAttach(context: Context) {
        Tools.logDebug(getTAG(), "onAttach()")
        super.onAttach(context)
        attached = true
    }

    /**
     * Runs only on cancel (back key or outside touch). The buttons call dismiss(), which does not
     * come through here, so cancelCallback is not run for button clicks.
     */
    override fun onCancel(dialog: DialogInterface) {
        Tools.logDebug(getTAG(), "onCancel()")
        super.onCancel(dialog)
        cancelCallback?.invoke()
    }

    @Override
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments the fields keep their empty defaults. Bundle.getString with a default
        // also returns "" for keys stored with a null value, so a null second button text from
        // show() arrives here as "".
        arguments?.let {
            title = it.getString(extraTitleKey, "")
            message = it.getString(extraMessageKey, "")
            btnOkText = it.getString(extraBtnOkKey, "")
            btnSecondText = it.getString(extraBtnSecondKey, "")
            textGa = it.getString(extraTextGaKey, "")
            blockBackPressed = it.getBoolean(extraBlockBackPressedKey, false)
        }
        // Logged on every onCreate, including when the fragment is recreated.
        trackScreen(textGa)
    }

    @Override
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val dialog = Dialog(requireActivity(), theme)

        // the back key goes to this dispatcher, whose fallback cancels the dialog unless back is
        // blocked or the dialog is not cancelable
        val onBackPressedDispatcher = OnBackPressedDispatcher {
            if (!blockBackPressed && isCancelable) {
                dialog.cancel()
            }
        }

        // A window feature has to be requested before content is added, so the title bar is
        // removed here while the dialog is being built.
        val window = dialog.window!!
        window.requestFeature(Window.FEATURE_NO_TITLE)
        // The listener does not check the key action, so both the press and the release of back
        // reach the dispatcher.
        dialog.setOnKeyListener { di, keyCode, event ->
            onBackKey(onBackPressedDispatcher, di, keyCode, event)
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without a parent. The window size is set in onResume rather than by a
        // container.
        return inflater.inflate(getLayoutRes(), null)
    }

    override fun onDestroyView() {
        Tools.logDebug(getTAG(), "onDestroyView")
        super.onDestroyView()
    }

    override fun onDetach() {
        Tools.logDebug(getTAG(), "onDetach()")
        super.onDetach()
        // Clears the shared flag so a later show() can add a new dialog.
        attached = false
    }

    override fun onDismiss(dialog: DialogInterface) {
        Tools.logDebug(getTAG(), "onDetach()")
        super.onDismiss(dialog)
        // Dismissal also clears the flag. The button handlers clear it earlier, before their
        // callbacks run.
        attached = false
    }

    override fun onResume() {
        super.onResume()
        val dialog = dialog
        if (dialog != null) {
            // The transparent window background lets the layout's own background show. The width
            // comes from a dimension and the height wraps the content.
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppTheme)
            // getDimension returns pixels as a float, and toInt truncates, so 300.7 becomes 300.
            val width = resources.getDimension(R.dimen.width_dialog).toInt()
            dialog.window?.setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT)
            // The platform title divider is looked up by name and, if the window has one, painted
            // transparent.
            val divider = dialog.findViewById<View>(
                    dialog.context.resources.getIdentifier(
                            "android:id/titleDivider", null, null))
            divider?.setBackgroundColor(resources.getColor(android.R.color.transparent))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The message is set even when empty, unlike the header and buttons below.
        getContentView()?.setText(message)
        if (title.length > 0) {
            getHeaderView()?.setText(title)
            getHeaderView()?.setVisibility(View.VISIBLE)
        }
        if (btnOkText.length > 0) {
            getOkButton()?.setText(btnOkText)
        }
        if (btnSecondText.length > 0) {
            getSecondButton()?.setText(btnSecondText)
            getSecondButton()?.setVisibility(View.VISIBLE)
        }
        // The handlers live in the companion and get this dialog passed in.
        getOkButton()?.setOnClickListener { view -> onOkClicked(this, view) }
        getSecondButton()?.setOnClickListener { view -> onSecondClicked(this, view) }
        // Without a cancel callback, back and outside touches do not close the dialog. The back
        // fallback in onCreateDialog also checks this flag, along with blockBackPressed.
        isCancelable = cancelCallback != null
    }

    @JvmName("contentViewOrNull")
    private fun getContentView(): AppCompatTextView? {
        return contentView
    }

    @JvmName("headerViewOrNull")
    private fun getHeaderView(): AppCompatTextView? {
        return headerView
    }

    @JvmName("okButtonOrNull")
    private fun getOkButton(): AppCompatButton? {
        return okButton
    }

    @JvmName("secondButtonOrNull")
    private fun getSecondButton(): AppCompatButton? {
        return secondButton
    }

    fun getExtraBlockBackPressedKey(): String {
        return extraBlockBackPressedKey
    }

    fun getExtraBtnOkKey(): String {
        return extraBtnOkKey
    }

    fun getExtraBtnSecondKey(): String {
        return extraBtnSecondKey
    }

    fun getExtraMessageKey(): String {
        return extraMessageKey
    }

    companion object {

        private fun isAttachedSafe(): Boolean {
            return isAttached()
        }

        /**
         * Held in the companion, so one flag serves every SimpleDialog and subclass instance in
         * the process.
         */
        private var attached = false

        fun isAttached(): Boolean {
            return attached
        }

        /**
         * Returns null only when the transaction is null. Otherwise it returns an instance even
         * when nothing was added. For example, while one dialog is attached, a second call returns
         * a fresh SimpleDialog that is never shown.
         */
        fun show(transaction: FragmentTransaction?, title: String, message: String,
                 btnOk: String, btnSecond: String?,
                 clickCallback: SimpleDialog.Callback?,
                 cancelCallback: (() -> Unit)? = null,
                 textGA: String? = null, // analytics label of the dialog screen
                 blockBackPressed: Boolean = false): SimpleDialog? {
            if (transaction == null) {
                return null
            }
            val dialog = SimpleDialog()
            try {
                // Another dialog is already attached, so this instance is returned without
                // arguments or a commit.
                if (isAttachedSafe()) {
                    return dialog
                }
                val args = Bundle()
                args.putString(dialog.getExtraTitleKey(), title)
                args.putString(dialog.getExtraMessageKey(), message)
                args.putString(dialog.getExtraBtnOkKey(), btnOk)
                args.putString(dialog.getExtraBtnSecondKey(), btnSecond)
                args.putString(dialog.getExtraTextGaKey(), textGA)
                args.putBoolean(dialog.getExtraBlockBackPressedKey(), blockBackPressed)
                dialog.setClickCallback(clickCallback)
                dialog.setCancelCallback(cancelCallback)
                dialog.setArguments(args)
                // commitAllowingStateLoss lets the add go through even after the host's state has
                // been saved.
                transaction.run {
                    add(dialog, dialog.getTAG())
                    commitAllowingStateLoss()
                }

                return dialog

            } catch (e: Throwable) {
                Tools.logThrowable(dialog.getTAG(), "ERROR!!! show()", e)
                return dialog
            }
        }

        /**
         * Returning true for back keeps the dialog's own back handling from also running. Other
         * keys return false and pass on.
         */
        private fun onBackKey(onBackPressedDispatcher: OnBackPressedDispatcher, di: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
            return when (keyCode) {
                KeyEvent.KEYCODE_BACK -> {
                    onBackPressedDispatcher.onBackPressed()
                    true
                }
                else -> {
                    false
                }
            }
        }

        private fun onOkClicked(dialog: SimpleDialog, view: View) {
            try {
                // The flag is cleared before the callback so that a show() called from inside the
                // callback can add a new dialog.
                attached = false
                // A failing callback is caught here, so dismiss() still runs. The outer catch
                // covers a failure in dismiss() itself.
                runCatching {
                    dialog.clickCallback?.onOkClick()
                }.onFailure {
                    Tools.logErrorWithThrowable(dialog.getTAG(), "ERROR!! btnOkClick() 2", it)
                }
                dialog.dismiss()
            } catch (e: Throwable) {
                Tools.logErrorWithThrowable(dialog.getTAG(), "ERROR!!! btnOkClick()", e)
            }
        }

        private fun onSecondClicked(dialog: SimpleDialog, view: View) {
            try {
                attached = false
                // The second callback runs only when a second button text was given, the same
                // condition that makes the button visible. dismiss() runs either way.
                if (dialog.btnSecondText.length > 0) {
                    runCatching {
                        dialog.clickCallback?.onSecondClick()
                    }.onFailure {
                        Tools.logErrorWithThrowable(dialog.getTAG(), "ERROR!! btnSecondClick() 2", it)
                    }
                }
                dialog.dismiss()
            } catch (e: Throwable) {
                Tools.logErrorWithThrowable(dialog.getTAG(), "ERROR!!! btnSecondClick()", e)
            }
        }
    }
}
