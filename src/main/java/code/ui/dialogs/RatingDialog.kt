/*
 * Shows a smiley-face rating prompt as a non-cancelable dialog fragment, and swaps between a
 * review text box and a second description depending on whether the top level is picked. When the
 * fragment is created, it records an open event through analytics tracking and through a server
 * log sent with a lazily created Api. The OK and cancel buttons hand a level and the typed review
 * to ratingListener and then dismiss; cancel always hands back zero. While the fragment is
 * attached, RatingManager.isRatingDialogShowing is true. Views are read through an id cache that
 * is emptied when the view is destroyed.
 */
package code.ui.dialogs

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import code.R
import code.network.api.Api
import code.network.api.LogBody
import code.network.api.RestClient
import code.utils.Preferences
import code.utils.consts.Action
import code.utils.consts.Category
import code.utils.consts.Label
import code.utils.consts.Type
import code.utils.managers.RatingManager
import code.utils.tools.Tools
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.hsalf.smilerating.SmileRating

class RatingDialog : DialogFragment() {

    companion object {
        private val TAG: String = RatingDialog::class.java.simpleName
        fun getTag(): String {
            return TAG
        }

        /**
         * Argument key read by reportRating; RatingWithCatDialog.show writes the same literal
         * string.
         */
        private const val autoShowExtra = "EXTRA_AUTO_SHOW"
    }

    /**
     * Filled on the first getApi call and reused afterwards.
     */
    private var api: Api? = null

    /**
     * Receives the chosen level and the review text; when it is null, OK only dismisses and
     * nothing is reported.
     */
    private var ratingListener: ((Int, String) -> Unit)? = null

    private val layoutId: Int = 2131558480

    // Views looked up by id, kept until the view is destroyed
    private var viewCache: HashMap<Int, View?>? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Back press is overridden to hide the keyboard and dismiss directly, so back still closes
        // the dialog even though isCancelable is false, and ratingListener is not called on this
        // path.
        return object : Dialog(activity!!, theme) {
            override fun onBackPressed() {
                Tools.log(TAG, "onBackPressed()")
                hideKeyboard()
                dismiss()
            }
        }.apply {
            // requestFeature has to run before any content is set on the window, so it is done as
            // soon as the dialog is built.
            window!!.requestFeature(Window.FEATURE_NO_TITLE)
        }
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        Tools.log(TAG, "onViewStateRestored()")
        super.onViewStateRestored(savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        Tools.log(TAG, "onActivityCreated()")
        super.onActivityCreated(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without a parent; the DialogFragment places the returned view into the dialog
        // itself.
        return inflater.inflate(layoutId, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Stops touches outside the dialog and normal cancel from closing it, so the buttons or
        // the overridden back press are the ways out.
        isCancelable = false
        (findCachedViewById(R.id.smileRating) as SmileRating)
            .setNameForSmile(0, getString(2131820908))
        (findCachedViewById(R.id.smileRating) as SmileRating)
            .setNameForSmile(1, getString(2131820904))
        (findCachedViewById(R.id.smileRating) as SmileRating)
            .setNameForSmile(2, getString(2131820907))
        (findCachedViewById(R.id.smileRating) as SmileRating)
            .setNameForSmile(3, getString(2131820905))
        (findCachedViewById(R.id.smileRating) as SmileRating)
            .setNameForSmile(4, getString(2131820906))

        (findCachedViewById(R.id.smileRating) as SmileRating?)?.setOnRatingSelectedListener { level, _ ->
            when (level) {
                // Level 5 hides the review box, shows the second description and relabels OK;
                // every other level, 1 to 4, shows the review box instead.
                5 -> {
                    (findCachedViewById(R.id.tilReview) as TextInputLayout?)?.visibility = View.GONE
                    (findCachedViewById(R.id.tvDescription2) as AppCompatTextView?)?.visibility = View.VISIBLE
                    (findCachedViewById(R.id.btnOk) as AppCompatButton?)?.text = getString(2131820679)
                }
                else -> {
                    (findCachedViewById(R.id.tilReview) as TextInputLayout?)?.visibility = View.VISIBLE
                    (findCachedViewById(R.id.tvDescription2) as AppCompatTextView?)?.visibility = View.GONE
                    (findCachedViewById(R.id.btnOk) as AppCompatButton?)?.text = getString(2131820890)
                }
            }
        }
        (findCachedViewById(R.id.btnCancel) as AppCompatButton?)?.setOnClickListener {
            hideKeyboard()
            // Cancel reports level 0 together with whatever review text was typed.
            submitRating(0)
        }
        (findCachedViewById(R.id.btnOk) as AppCompatButton?)?.setOnClickListener {
            hideKeyboard()
            if (ratingListener != null) {
                // Falls back to 0 when the rating view cannot be found, which is treated the same
                // as no face being picked.
                val ratingSelected: Int =
                    (findCachedViewById(R.id.smileRating) as SmileRating?)?.rating ?: run { 0 }

                // With nothing selected, a toast is shown and the dialog stays open for another
                // try.
                if (ratingSelected == 0) {
                    Tools.showToast(getString(R.string.text_empty_rating), true)
                } else {
                    // The level is stored in Preferences before the listener runs.
                    Preferences.rateTemp = ratingSelected
                    submitRating(ratingSelected)
                }
            } else {
                dismiss()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Tools.log(TAG, "onCreate()")
        super.onCreate(savedInstanceState)
        // Runs on every creation of the fragment, including one restored from saved state, so each
        // recreation logs another open event.
        reportRating()
    }

    override fun onCancel(dialog: DialogInterface) {
        Tools.log(TAG, "onCancel()")
        hideKeyboard()
        super.onCancel(dialog)
    }

    override fun onDismiss(dialog: DialogInterface) {
        Tools.log(TAG, "onDismiss()")
        super.onDismiss(dialog)
    }

    override fun onAttach(context: Context) {
        Tools.log(TAG, "onAttach()")
        super.onAttach(context)
        // Set while attached and cleared in onDetach; RatingWithCatDialog.show reads it to skip
        // showing a second rating dialog.
        RatingManager.isRatingDialogShowing = true
    }

    override fun onDetach() {
        Tools.log(TAG, "onDetach()")
        super.onDetach()
        RatingManager.isRatingDialogShowing = false
    }

    override fun onStart() {
        Tools.log(TAG, "onStart()")
        super.onStart()
    }

    override fun onResume() {
        Tools.log(TAG, "onResume()")
        super.onResume()

        val alertDialog = dialog
        if (alertDialog != null) {
            // Window styling is reapplied on every resume: a transparent background, a width taken
            // from a dimension resource and a height that wraps the content.
            alertDialog.window!!.apply {
                this.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                setStyle(STYLE_NO_FRAME, R.style.AppTheme)
                val width = resources.getDimension(2131165616).toInt()
                this.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT)

                val dialogContext = alertDialog.context
                // getIdentifier returns 0 when the platform has no such id; findViewById then
                // yields null, which the safe call below tolerates.
                val dialogDivider = alertDialog.findViewById<View>(
                    dialogContext.resources.getIdentifier(
                        "android:id/titleDivider",
                        null, null
                    )
                )
                dialogDivider?.setBackgroundColor(
                    resources.getColor(android.R.color.transparent)
                )
            }
        }
    }

    override fun onPause() {
        Tools.log(TAG, "onPause()")
        super.onPause()
    }

    override fun onStop() {
        Tools.log(TAG, "onStop()")
        super.onStop()
    }

    override fun onDestroyView() {
        Tools.log(TAG, "onDestroyView()")
        super.onDestroyView()
        // Clearing after super drops references to the old view tree, so a recreated view is
        // looked up fresh and not served from the cache.
        clearViews()
    }

    override fun onDestroy() {
        Tools.log(TAG, "onDestroy()")
        super.onDestroy()
    }

    private fun hideKeyboard() {
        Tools.log(TAG, "hideKeyboard()")
        // The input method service is reached through the review field's context; if the field is
        // not found, imm is null and nothing happens.
        val imm: InputMethodManager? =
            (findCachedViewById(R.id.tietReview) as TextInputEditText?)?.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager

        // Uses the focused view's token; with nothing focused the token is null and no keyboard is
        // hidden.
        imm?.hideSoftInputFromWindow(
            dialog?.window?.currentFocus?.windowToken,
            0
        )
    }

    /**
     * Passes the level and the review text, an empty string when the field is missing, then
     * dismisses whether or not a listener is set.
     */
    private fun submitRating(rating: Int) {
        ratingListener?.invoke(
            rating,
            (findCachedViewById(R.id.tietReview) as TextInputEditText?)?.text?.toString() ?: ""
        )
        dismiss()
    }

    private fun getApi(): Api? {
        if (null == api)
            api = RestClient().getApi()
        return api
    }

    /**
     * For example, with no arguments isAuto is null and the extra reads "auto = null;trueActions =
     * …"; with the extra set to true it reads "auto = true;…".
     */
    private fun reportRating() {
        val bundle = Bundle()
        bundle.putString("screenName", Label.RATING_DIALOG)
        bundle.putString("category", Category.DIALOG)
        bundle.putString("label", Label.RATING_DIALOG)
        Tools.trackEvent(activity, Action.OPEN, bundle)

        // The server log is skipped when no Api could be obtained, but the analytics event above
        // is still sent.
        val currentApi = getApi()
        if (currentApi != null) {
            val isAuto = arguments?.getBoolean(autoShowExtra, false)
            Tools.reportLog(
                currentApi, LogBody(
                    group = Type.RATING,
                    subtype = Label.RATING_DIALOG,
                    action = Action.OPEN,
                    category = Category.DIALOG,
                    label = Label.RATING_DIALOG,
                    extra = "auto = $isAuto;trueActions = ${Preferences.getTrueActions()}"
                ), true
            )
        }
    }

    fun clearViews() {
        viewCache?.clear()
    }

    /**
     * Returns null before the view exists or after it is destroyed. A lookup that finds nothing
     * stores null, which reads back as a miss, so that id is searched again on the next call.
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

}
