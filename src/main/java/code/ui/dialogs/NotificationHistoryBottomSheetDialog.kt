/*
 * Shows a bottom sheet with two actions, ignore and remove, and reports the tapped one to a
 * Callback set through setCallback before the sheet is shown. Each handler dismisses the sheet and
 * then calls the callback if one is set.
 */
package code.ui.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import code.utils.bindView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.belreren.R

class NotificationHistoryBottomSheetDialog : BottomSheetDialogFragment() {

    companion object {
        private val TAG = NotificationHistoryBottomSheetDialog::class.java.simpleName
        fun getTagName() = TAG
    }

    private val tvIgnoreApp by bindView<AppCompatTextView>(R.id.tvIgnoreApp)
    private val tvRemove by bindView<AppCompatTextView>(R.id.tvRemove)

    /**
     * These getters are non-null, so onViewCreated relies on both ids being present in the
     * inflated layout.
     */
    private val ignoreAppView: AppCompatTextView get() = tvIgnoreApp
    private val removeView: AppCompatTextView get() = tvRemove

    /**
     * This is a plain field, not saved in arguments, so a sheet the framework recreates has no
     * callback and its taps only dismiss it.
     */
    private var callback: Callback? = null

    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bottom_sheet_notifications_history_action, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ignoreAppView.setOnClickListener { onIgnoreClick(it) }
        removeView.setOnClickListener { onRemoveClick(it) }
    }

    private fun onIgnoreClick(view: View?) {
        dismiss()
        callback?.onIgnore()
    }

    private fun onRemoveClick(view: View?) {
        dismiss()
        callback?.onRemove()
    }

    interface Callback {
        fun onIgnore()
        fun onRemove()
    }
}
