package code.ui.dialogs

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.DialogFragment
import code.utils.Res
import code.utils.bindView
import code.utils.consts.Action
import code.utils.consts.Category
import code.utils.consts.Label
import code.utils.interfaces.ITagImpl
import code.utils.tools.Tools
import com.belreren.R

/**
 * Asks how to resolve a file or folder name clash and reports the choice through callback. The
 * callback, name and directory flag are set only in newInstance, not in arguments, so they live
 * only in this instance; an instance the system recreates closes itself.
 */
class ConflictFileDialog : DialogFragment() {
    private var isDirectory: Boolean = false
    private var callback: ((Int, Boolean) -> Unit)? = null
    private var fileOrDirName: String = ""

    companion object Static : ITagImpl {

        fun newInstance(fileOrDirName: String, isDirectory: Boolean, callback: ((Int, Boolean) -> Unit)): ConflictFileDialog {
            val dialog = ConflictFileDialog()
            dialog.callback = callback
            dialog.isDirectory = isDirectory
            dialog.fileOrDirName = fileOrDirName
            return dialog
        }

        /**
         * The choice is applied before dismissing. If applyChoice throws, the error is logged and
         * the dialog stays open.
         */
        private fun onOkButtonClick(dialog: ConflictFileDialog, v: View) {
            try {
                dialog.applyChoice()
                dialog.dismiss()
            } catch (t: Throwable) {
                Tools.logCrash(TAG, "ERROR!!! btnOkClick()", t)
            }
        }

        /**
         * Dismisses without invoking the callback.
         */
        private fun onSecondButtonClick(dialog: ConflictFileDialog, v: View) {
            try {
                dialog.dismiss()
            } catch (t: Throwable) {
                Tools.logCrash(TAG, "ERROR!!! btnSecondClick()", t)
            }
        }
    }

    private fun sendScreenAnalytics() {
        val event = Action.getActionName()
        val bundle = Bundle()
        // The screen name joins the label and the name with a space, e.g. label "Conflict" and
        // "a.txt" give "Conflict a.txt".
        bundle.putString("screen_name", Label.getScreenLabel() + " " + fileOrDirName)
        bundle.putString("category", Category.getCategory())
        bundle.putString("label", Label.getScreenLabel())
        Tools.trackAction(event, bundle)
    }

    // Choice codes as CopyMoveTask reads them: 1 = skip, 2 = overwrite (also when nothing is checked)
    private fun applyChoice() {
        // With no radio button checked, the id is -1 and the code is 2. The second argument is
        // always true.
        callback?.invoke(when (radioGroup.checkedRadioButtonId) {
            R.id.rb_overwrite_conflict_dialog -> {
                2
            }
            R.id.rb_skip_conflict_dialog -> {
                1
            }
            else -> {
                2
            }
        }, true)
    }

    private val btnOk: AppCompatButton by bindView(R.id.btnOk)

    private val btnSecond: AppCompatButton by bindView(R.id.btnSecond)

    private val radioGroup: RadioGroup by bindView(R.id.rg_conflict_dialog)

    private val headerView: TextView by bindView(R.id.tvHeader)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recreated by the system, the dialog has no callback: the copy or move that asked went
        // with the old activity, whose screen starts over, so the question closes unanswered.
        if (callback == null) {
            dismiss()
            return
        }
        sendScreenAnalytics()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_file_conflict, container)
    }

    override fun onResume() {
        super.onResume()
        dialog?.let {
            it.window?.setBackgroundDrawable(ColorDrawable(0))
            setStyle(STYLE_NO_FRAME, R.style.AppTheme)
            val width = resources.getDimension(R.dimen.width_dialog).toInt()
            it.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
            val divId = it.context.resources.getIdentifier("android:id/titleDivider", null, null)
            val divider = it.findViewById<View>(divId)
            divider?.setBackgroundColor(resources.getColor(android.R.color.transparent))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Picks the folder or file text and fills in the name with String.format.
        headerView?.text = String.format(if (isDirectory) Res.getString(R.string.text_folder_already_exists) else Res.getString(R.string.text_file_already_exists), fileOrDirName)
        btnOk.setOnClickListener { onOkButtonClick(this, it) }
        btnSecond.setOnClickListener { onSecondButtonClick(this, it) }
    }

}
