/*
 * Shows a rating prompt built on BaseDialog, in which OK counts as the top level and closing
 * counts as zero. Its companion show method records the show time and, unless another rating
 * dialog is attached, passes the auto-show flag as an argument and commits the dialog through the
 * parent's transaction. The Api is injected through PresenterComponent and used by reportSubmit to
 * send a server log that carries that flag. Views are read through the same kind of id cache as
 * RatingDialog, cleared when the view is destroyed.
 */
package code.ui.dialogs

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentTransaction
import code.R
import code.di.PresenterComponent
import code.network.api.Api
import code.network.api.LogBody
import code.utils.Preferences
import code.utils.consts.Action
import code.utils.consts.Category
import code.utils.consts.Label
import code.utils.consts.Type
import code.utils.interfaces.IRatingDialog
import code.utils.interfaces.SupportDialog
import code.utils.interfaces.TypeDialog
import code.utils.managers.RatingManager
import code.utils.tools.Tools
import javax.inject.Inject

class RatingWithCatDialog: BaseDialog<SupportDialog>(
    typeDialog = TypeDialog.RATING_WITH_CAT,
    isCancelable = false,
    ratingDialog = true,
    label = Label.RATING_WITH_CAT_DIALOG
), IRatingDialog {

    companion object {
        private val TAG: String = RatingWithCatDialog::class.java.simpleName
        fun getTag(): String {
            return TAG
        }

        /**
         * Returns null only when the parent gives no transaction. Otherwise the new instance is
         * returned even if it was not shown, whether because a rating dialog is already attached
         * or because show threw, which runCatching swallows.
         */
        fun show(parent: SupportDialog, isAuto: Boolean): RatingWithCatDialog? {
            Tools.log(getTag(), "show()")
            var dialog: RatingWithCatDialog? = null
            val transaction: FragmentTransaction? = parent.getTransaction()

            if (null != transaction) {
                dialog = RatingWithCatDialog()
                runCatching {
                    // The show time is updated before the showing check, so it is recorded even
                    // when the dialog is skipped.
                    Preferences.updateRatingShowTime()
                    if (!RatingManager.isRatingDialogShowing) {
                        val bundle = Bundle()
                        // Same key that RatingDialog reads as autoShowExtra.
                        bundle.putBoolean("EXTRA_AUTO_SHOW", isAuto)
                        dialog.arguments = bundle
                        dialog.show(transaction)
                    }
                }
            }
            return dialog
        }
    }

    override val TAG: String = RatingWithCatDialog::class.java.simpleName

    override val layoutId = 2131558481

    override val containerId = R.id.flFollow

    /**
     * Filled when inject runs with a PresenterComponent; reading it before then throws because it
     * is lateinit.
     */
    @Inject
    override lateinit var api: Api

    // Views looked up by id, kept until the view is destroyed
    private var viewCache: HashMap<Int, View?>? = null

    override fun reportSubmit(question: String?) {
        super.reportSubmit(question)
        // Null when no arguments were set, which appears as "auto = null" in the extra.
        val isAuto = arguments?.getBoolean("EXTRA_AUTO_SHOW", false)
        Tools.reportLog(
            api, LogBody(
                group = Type.RATING,
                subtype = Label.RATING_WITH_CAT_DIALOG,
                action = Action.OPEN,
                category = Category.DIALOG,
                label = Label.RATING_WITH_CAT_DIALOG,
                extra = "auto = $isAuto;trueActions = ${Preferences.getTrueActions()}"
            ), true
        )
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Shares the flag with RatingDialog, so neither show path opens a second rating dialog
        // while this one is attached.
        RatingManager.isRatingDialogShowing = true
    }

    override fun onDetach() {
        super.onDetach()
        RatingManager.isRatingDialogShowing = false
    }

    override fun inject(presenterComponent: PresenterComponent) {
        presenterComponent.inject(this)
    }

    override fun setupViews(view: View, savedInstanceState: Bundle?) {
        super.setupViews(view, savedInstanceState)
        (findCachedViewById(R.id.tvDescription1) as AppCompatTextView)
            .text = TextUtils.concat(
            getString(2131820730),
            Tools.htmlToString(2131820731)
        )
        (findCachedViewById(R.id.btnOk) as AppCompatButton?)?.setOnClickListener {
            // OK is reported as level 5 before the dialog is dismissed.
            onRatingSelected(5)
            dismiss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    override fun clearViews() {
        viewCache?.clear()
    }

    /**
     * Works the same as in RatingDialog: misses, including ones that stored null, look the id up
     * again, and the result is null when there is no view.
     */
    fun findCachedViewById(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            val rootView = getView() ?: return null
            view = rootView.findViewById<View>(id)
            viewCache!![id] = view
        }
        return view
    }

    override fun onRatingSelected(level: Int, question: String?) {
        super.onRatingSelected(level, question)
    }

    override fun onDialogClosing() {
        // Level 0 is reported before the base class handles the closing.
        onRatingSelected(0)
        super.onDialogClosing()
    }
}
