/*
 * Shows a modal progress dialog with optional message text and replaces any instance shown before
 * it. showDialog dismisses the old instance, creates a new one, stores the cancel callback on it,
 * passes non-empty text through arguments and shows it on the given transaction. showFromParent
 * wraps a plain lambda in a Callback and takes the old instance and the transaction from an
 * ILoadingDialog. The text survives recreation through arguments, but the callback is a plain
 * field and does not.
 */
package code.ui.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentTransaction
import code.utils.interfaces.ILoadingDialog
import code.utils.tools.Tools
import com.belreren.R

class LoadingDialog : DialogFragment() {

    private val layoutRes = R.layout.dialog_fragment_loading
    private var text: String? = null
    private var textView : TextView? = null
    private var progressBar: ProgressBar? = null
    /**
     * showDialog sets this right after construction and before show, so it is present when
     * onCreateView reads it.
     */
    private var cancelCallback: Companion.Callback? = null

    companion object {
        private const val TAG = "LoadingDialogFragment"
        private const val EXTRA_TEXT = "EXTRA_TEXT"

        fun getTag() : String {
            return Companion.TAG
        }

        fun dismissInstance(instance: LoadingDialog?) {
            if (instance != null) {
                // Dismiss failures are swallowed, so a stale or detached instance does not stop a
                // new dialog from being shown.
                try {
                    instance.dismiss()
                } catch (t: Throwable) {
                }
            }
        }

        fun showDialog(
                instance: LoadingDialog?,
                transaction: FragmentTransaction?,
                text: String?,
                callback: Callback?
        ): LoadingDialog? {
            // Without a transaction nothing is dismissed or shown, and the caller's reference
            // becomes null.
            if (transaction == null) {
                return null
            }
            // Falls back to the previous instance only if the new dialog could not be created
            var dialog = instance
            try {
                instance?.also { dismissInstance(it) }
                val newDialog = LoadingDialog()
                // This is assigned before show, so if show throws, the caller still gets the new,
                // possibly unshown, dialog rather than the old one.
                dialog = newDialog
                newDialog.cancelCallback = callback
                text?.also { t ->
                    if (t.isNotEmpty()) {
                        newDialog.arguments = Bundle().apply {
                            putString(EXTRA_TEXT, t)
                        }
                    }
                }
                newDialog.show(transaction, getTag())
            } catch (e: Exception) {
            }
            return dialog
        }

        fun showFromParent(
                parent: ILoadingDialog,
                text: String?,
                callback: (() -> Unit)?
        ) : LoadingDialog? {
            return showDialog(
                parent.loadingDialog,
                parent.getFragmentTransaction(),
                text,
                if (callback == null) null else object : Callback {
                    override fun onCancel() {
                        callback()
                    }
                }
            )
        }

        interface Callback {
            fun onCancel()
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        Tools.Static.log(TAG, "onCancel()")
        super.onCancel(dialog)
        cancelCallback?.onCancel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if(arguments != null){
            text = arguments!!.getString(EXTRA_TEXT, null)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(activity!!, theme)
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(layoutRes, null)

        // The user can cancel the dialog only when a callback exists to receive onCancel.
        isCancelable = cancelCallback != null

        textView = view.findViewById(R.id.tv_text_loading_dialog)
        progressBar = view.findViewById(R.id.progressBar)
        return view
    }


    override fun onResume() {
        super.onResume()
        try {
            if(dialog?.window != null){
                dialog?.window!!.setBackgroundDrawable((ColorDrawable(Color.TRANSPARENT)))
            }
            dialog?.apply {
                setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppTheme)
                // The width comes from a dimension resource in pixels and is truncated to Int, and
                // the height wraps the content.
                val width = resources.getDimension(R.dimen.width_loading_dialog)
                val height = ViewGroup.LayoutParams.WRAP_CONTENT

                window!!.setLayout(width.toInt(), height)

                // The platform title divider is looked up by name. When the dialog has none,
                // findViewById returns null and the color call is skipped. Any failure in this
                // block is swallowed, which leaves the default window look.
                val dividerId = context.resources.getIdentifier("android:id/titleDivider", null, null)
                val divider = findViewById<View>(dividerId)
                divider?.setBackgroundColor(Color.parseColor("#00000000"))
            }
        } catch (t : Throwable) {
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        text?.also { t ->
            if(t.isEmpty()) return
            textView?.apply {
                text = this@LoadingDialog.text
            }
        }
    }
}
