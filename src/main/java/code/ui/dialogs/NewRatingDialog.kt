/*
 * Asks the user for a smile-scale rating and an optional comment. show records the time, skips
 * display while RatingManager reports a rating dialog as showing, and passes the auto-show choice
 * as an argument. The showing flag is set in onAttach and cleared in onDetach. Picking the top
 * level swaps the comment field for the rate text. Submit needs a non-zero rating, saves it, sends
 * it with the comment through the listener and then calls j4.
 */
package code.ui.dialogs

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView

import code.R
import code.di.PresenterComponent
import code.utils.Preferences
import code.utils.consts.Label
import code.utils.interfaces.ITagImpl
import code.utils.interfaces.SupportRatingDialog
import code.utils.interfaces.TypeDialog
import code.utils.managers.RatingManager
import code.utils.tools.Tools

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.hsalf.smilerating.SmileRating

class NewRatingDialog : BaseDialog<SupportRatingDialog>(TypeDialog.RATING,
        false, true, Label.getRating()) {

    companion object Static : ITagImpl {

        fun show(parent: SupportRatingDialog, isAutoShow: Boolean): NewRatingDialog? {
            Tools.log(TAG, "show()")
            val fragmentTransaction = parent.getTransaction() ?: return null
            val ourDialog = NewRatingDialog()
            try {
                Preferences.saveTimeShowRating()
                // The flag is set only in onAttach, not here.
                if (!RatingManager.isDialogShowing()) {
                    with(Bundle()) {
                        putBoolean("EXTRA_AUTO_SHOW", isAutoShow)
                        ourDialog.arguments = this
                    }
                    ourDialog.showDialog(fragmentTransaction)
                }
            } catch (e: Throwable) {
                //nothing
            }

            // The new dialog is returned even when it was not shown because the flag was set.
            return ourDialog
        }
    }

    //region dialog
    override val layoutId: Int
        get() = R.layout.dialog_new_rating

    override val themeId: Int
        get() = 2131361962
    //endregion

    //region viewCache
    val viewCache: MutableMap<Int, View> = mutableMapOf()

    override fun clearViews() = viewCache.clear()

    /**
     * Only hits are cached, so an id that is not found is searched again on each call.
     */
    fun findCachedView(id: Int): View? {
        var cached = viewCache[id]
        if (cached == null) {
            cached = view?.findViewById(id)
            if (cached != null) {
                viewCache[id] = cached
            }
        }
        return cached
    }
    //endregion

    //region base
    override fun inject(presenterComponent: PresenterComponent) {
        presenterComponent.inject(this)
    }
    //endregion

    override fun resetInputFields() {
        // The keyboard is hidden from the comment field before the base class resets the inputs.
        hideKeyboard(findCachedView(R.id.etComment) as? TextInputEditText)
        super.resetInputFields()
    }

    override fun setupViews(view: View, savedInstanceState: Bundle?) {
        super.setupViews(view, savedInstanceState)

        (findCachedView(R.id.smileRating) as SmileRating).apply {
            E(0, getString(R.string.alt_terrible))
            E(1, getString(R.string.alt_bad))
            E(2, getString(R.string.alt_okay))
            E(3, getString(R.string.alt_good))
            E(4, getString(R.string.alt_great))
        }
        (findCachedView(R.id.smileRating) as? SmileRating)?.setOnRatingSelectedListener(this::onRatingChanged)

        (findCachedView(R.id.btnSend) as? AppCompatButton)?.setOnClickListener(this::onSubmitClick)
    }

    //region listeners
    private fun onRatingChanged(level: Int, reselected: Boolean) {
        // Only level 5 shows the rate text and the rate label; any other level, for example 3,
        // shows the comment field with the Send label.
        if (level != 5) {
            (findCachedView(R.id.tilComment) as? TextInputLayout)?.visibility = View.VISIBLE
            (findCachedView(R.id.tvRateText) as? AppCompatTextView)?.visibility = View.GONE
            (findCachedView(R.id.btnSend) as? AppCompatButton)?.text = getString(R.string.send)
        } else {
            (findCachedView(R.id.tilComment) as? TextInputLayout)?.visibility = View.GONE
            (findCachedView(R.id.tvRateText) as? AppCompatTextView)?.visibility = View.VISIBLE
            (findCachedView(R.id.btnSend) as? AppCompatButton)?.text = getString(R.string.button_rate)
        }
    }

    private fun onSubmitClick(view: View?) {
        hideKeyboard(findCachedView(R.id.etComment) as? TextInputEditText)

        // A missing view or no selection gives 0. In that case a toast is shown and the dialog
        // stays open.
        val rating = (findCachedView(R.id.smileRating) as? SmileRating)?.rating ?: 0
        if (rating == 0) {
            Tools.showToast(getString(R.string.text_empty_rating), true)
            return
        }
        Preferences.saveRating(rating)
        // The comment is read even when the field is hidden, so any text typed before level 5 was
        // picked is still sent.
        val comment: String? = (findCachedView(R.id.etComment) as? TextInputEditText)?.text?.toString()
        getListener()?.sendRating(rating, comment)
        j4()
    }
    //endregion

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The flag is set here and cleared in onDetach, which makes show skip display while this
        // instance is attached.
        RatingManager.setDialogShowing(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    override fun onDetach() {
        super.onDetach()
        RatingManager.setDialogShowing(false)
    }
}
