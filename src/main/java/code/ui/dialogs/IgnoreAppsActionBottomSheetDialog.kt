/*
 * Shows a bottom sheet of actions for one app and passes the tapped row to a Callback given
 * through the constructor. onViewCreated wires the ignore and app-info rows every time and picks
 * the select or deselect row from the selected flag. Each click handler dismisses the sheet first
 * and then calls the matching Callback method. The callback lives only in a constructor field, not
 * in arguments, so it is absent whenever the fragment is recreated through its default
 * constructor.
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

/**
 * selected decides which of the select and deselect rows is shown. The other row is hidden and
 * never gets a click listener. A sheet the framework restores has no callback and closes.
 */
class IgnoreAppsActionBottomSheetDialog(
        private val selected: Boolean = false,
        private val callback: Callback? = null
) : BottomSheetDialogFragment() {

    companion object {
        private val TAG = IgnoreAppsActionBottomSheetDialog::class.java.simpleName
        fun getTagName() = TAG
    }

    /**
     * Views are resolved lazily by id from the inflated layout, so they can be used only from
     * onViewCreated on.
     */
    private val tvIgnoreApp by bindView<AppCompatTextView>(R.id.tvIgnoreApp)
    private val tvSelectApp by bindView<AppCompatTextView>(R.id.tvSelectApp)
    private val tvDeselectApp by bindView<AppCompatTextView>(R.id.tvDeselectApp)
    private val tvShowAppInfoDialog by bindView<AppCompatTextView>(R.id.tvShowAppInfoDialog)

    private val ignoreAppView: AppCompatTextView? get() = tvIgnoreApp
    private val selectAppView: AppCompatTextView? get() = tvSelectApp
    private val deselectAppView: AppCompatTextView? get() = tvDeselectApp
    private val showAppInfoView: AppCompatTextView? get() = tvShowAppInfoDialog

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout is inflated without a parent, and the dialog host attaches the returned root
        // itself.
        return inflater.inflate(R.layout.bottom_sheet_ignore_apps_action, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Dismissing here does not return, so the listeners below are still attached, and their
        // callback?. calls then do nothing.
        if (callback == null) dismissAllowingStateLoss()
        ignoreAppView?.setOnClickListener { onIgnoreClick(it) }
        when {
            selected -> {
                selectAppView?.visibility = View.GONE
                deselectAppView?.visibility = View.VISIBLE
                deselectAppView?.setOnClickListener { onDeselectClick(it) }
            }
            !selected -> {
                selectAppView?.visibility = View.VISIBLE
                deselectAppView?.visibility = View.GONE
                selectAppView?.setOnClickListener { onSelectClick(it) }
            }
        }
        showAppInfoView?.setOnClickListener { onShowInfoClick(it) }
    }

    private fun onIgnoreClick(view: View?) {
        // The sheet is dismissed before the callback runs, and the other three handlers use the
        // same order.
        dismiss()
        callback?.onIgnore()
    }

    private fun onSelectClick(view: View?) {
        dismiss()
        callback?.onSelect()
    }

    private fun onDeselectClick(view: View?) {
        dismiss()
        callback?.onDeselect()
    }

    private fun onShowInfoClick(view: View?) {
        dismiss()
        callback?.onShowInfo()
    }

    interface Callback {
        fun onIgnore()
        fun onSelect()
        fun onDeselect()
        fun onShowInfo()
    }
}
