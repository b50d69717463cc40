/*
 * Asks for a file or folder name and hands the result to a listener. Callers configure it through
 * setters for title, hint, folder path and listener, which are kept in fields rather than in the
 * arguments. A text watcher copies the field's contents into `text`. OK passes that text and the
 * folder path to FileTools.validateFileName, and only on success hides the keyboard, calls
 * onConfirm and dismisses. Cancel calls onCancel and closes without any check.
 */
package code.ui.dialogs

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment

import code.utils.bindView
import code.utils.Res
import code.utils.consts.Action
import code.utils.consts.Category
import code.utils.consts.Label
import code.utils.tools.FileTools
import code.utils.tools.Tools

import com.belreren.R

/**
 *  Text edit dialog fragment for entering a file or folder name
 *
 */
class TextEditDialog : DialogFragment() {

    /**
     * Kept in step with the edit field by the watcher, and read through getText(). Empty until the
     * user edits.
     */
    private var text =""
    private var titleText =""
    private var hintText =""
    /**
     * Put into the edit field in onViewCreated only when non-empty.
     */
    private var initialText = ""
    /**
     * Passed with the entered name to the validation on OK.
     */
    private var folderPath = ""
    private var listener: CreateFolderDialogListener? = null
    /**
     * Unlike SimpleDialog, these getters return non-null views.
     */
    private val editView by bindView<EditText>(R.id.editView)
    private val headerView by bindView<AppCompatTextView>(R.id.tvHeader)
    private val okButton by bindView<AppCompatButton>(R.id.btnOk)
    private val secondButton by bindView<AppCompatButton>(R.id.btnSecond)

    /**
     * Uses the fixed text-edit label for the screen name and the label alike.
     */
    private fun trackScreen() {
        val action = Action.openDialog()

        val bundle = Bundle().apply {
            putString("screen_name", Label.textEditDialog())
            putString("category", Category.dialog())
            putString("label", Label.textEditDialog())
        }
        Tools.trackAction(action, bundle)
    }

    @JvmName("okButtonOrNull")
    private fun getOkButton(): AppCompatButton {
        return okButton
    }

    @JvmName("secondButtonOrNull")
    private fun getSecondButton(): AppCompatButton {
        return secondButton
    }

    @JvmName("editViewOrNull")
    private fun getEditView(): EditText {
        return editView
    }

    @JvmName("headerViewOrNull")
    private fun getHeaderView(): AppCompatTextView {
        return headerView
    }

    private fun hideKeyboard() {
        // Gets the input service from the edit field's context and hides the keyboard for
        // whichever view currently has focus in the dialog window.
        val imm = getEditView()?.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(dialog?.window?.currentFocus?.windowToken, 0)
    }

    fun setFolderPath(currentFolderPath: String) {
        folderPath = currentFolderPath
    }

    fun setHint(resId: Int) {
        // The string is resolved at call time and applied in onViewCreated, so set it before the
        // view is created.
        hintText = Res.getString(resId)
    }

    fun setListener(listener: CreateFolderDialogListener) {
        this.listener = listener
    }

    fun setTitle(resId: Int) {
        titleText = Res.getString(resId)
    }

    @Override
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        trackScreen()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_fragment_text_edit, container)
    }

    /**
     * Same window setup as SimpleDialog: transparent background, a fixed width from a dimension,
     * wrapped height and a transparent title divider.
     */
    override fun onResume() {
        super.onResume()
        val dialog = dialog
        if (dialog != null) {
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppTheme)
            val width = resources.getDimension(R.dimen.width_dialog).toInt()
            dialog.window?.setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT)
            val divider = dialog.findViewById<View>(
                    dialog.context.resources.getIdentifier(
                            "android:id/titleDivider", null, null))
            divider?.setBackgroundColor(resources.getColor(android.R.color.transparent))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // An empty title keeps whatever the layout's header shows.
        if (titleText.length > 0) {
            getHeaderView().setText(titleText)
        }

        if (hintText.length > 0) {
            getEditView().setHint(hintText)
        }

        if (initialText.length > 0) {
            getEditView().setText(initialText)
        }

        getOkButton().setOnClickListener { view -> onOkClicked(this, view) }
        getSecondButton().setOnClickListener { view -> onCancelClicked(this, view) }
        // Added after any initial text is set above, so that text is not copied into `text`. Only
        // later edits update it, with null stored as "".
        getEditView()?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                text = s?.toString() ?: ""
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    fun getText(): String {
        return text
    }

    /**
     * The listener is called with this dialog so it can read getText() from it.
     */
    interface CreateFolderDialogListener {
        fun onCancel(dialog: TextEditDialog)
        fun onConfirm(dialog: TextEditDialog)
    }

    companion object {

        private fun onOkClicked(dialog: TextEditDialog, view: View) {
            // If the name fails validation, nothing else happens and the dialog stays open.
            if (FileTools.validateFileName(dialog.getText(), dialog.folderPath)) {
                dialog.hideKeyboard()
                // onConfirm runs before dismiss(), and the keyboard is hidden first while the
                // window still has focus.
                dialog.listener?.onConfirm(dialog)
                dialog.dismiss()
            }
        }

        private fun onCancelClicked(dialog: TextEditDialog, view: View) {
            // No validation here. The listener is told first, then the keyboard is hidden and the
            // dialog closed.
            dialog.listener?.onCancel(dialog)
            dialog.hideKeyboard()
            dialog.dismiss()
        }
    }
}
