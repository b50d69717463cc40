/*
 * Shows a notice dialog about ads, at most once, and only when the ads manager reports that an
 * interstitial follows tapping play. tryShow checks the ads setting and a stored shown flag, then
 * show records the show time and displays the dialog through the parent's transaction. Views
 * looked up by id are cached for as long as the view lives. Confirming tells the hosting activity
 * to dismiss the notice and then calls j4.
 */
package code.ui.dialogs

import android.os.Bundle
import android.view.View

import code.R
import code.di.PresenterComponent
import code.utils.Preferences
import code.utils.Res
import code.utils.consts.Label
import code.utils.interfaces.ITagImpl
import code.utils.interfaces.SupportDialog
import code.utils.interfaces.TypeDialog
import code.utils.tools.Tools

class ApologiesForAdDialog : BaseDialog<SupportDialog>(TypeDialog.APOLOGIES_FOR_AD,
        false, true, Label.getApologiesForAd()) {

    companion object Static : ITagImpl {

        /**
         * Returns null only when the parent has no transaction; otherwise it returns the new
         * dialog, even if showing it threw and the error was swallowed.
         */
        private fun show(parent: SupportApologiesForAdDialog): ApologiesForAdDialog? {
            Tools.log(TAG, "show()")
            val fragmentTransaction = parent.getTransaction() ?: return null
            val ourDialog = ApologiesForAdDialog()
            try {
                // The time is saved before showDialog runs, so it is recorded even when the
                // display fails.
                Preferences.saveTimeShowApologiesForAd()
                ourDialog.showDialog(fragmentTransaction)
            } catch (e: Throwable) {
                //nothing
            }

            return ourDialog
        }

        fun tryShow(parent: SupportApologiesForAdDialog): ApologiesForAdDialog? {
            Tools.log(TAG, "tryShow()")
            // A missing ads manager makes the elvis return null, so no dialog is shown.
            val isShowInterstitialAdDuringMusic = Res.getAdsManager()?.isShowInterstitialAfterTappingPlay()
                    ?: return null
            // Both the ads setting and the stored flag must allow it; in any other case the result
            // is null.
            return if (isShowInterstitialAdDuringMusic && !Preferences.wasApologiesForAdShown()) show(parent) else null
        }
    }

    //region dialog
    override val layoutId: Int
        get() = R.layout.dialog_apologies_for_ad

    override val themeId: Int
        get() = 2131361972
    //endregion

    //region viewCache
    val viewCache: MutableMap<Int, View> = mutableMapOf()

    override fun clearViews() = viewCache.clear()

    /**
     * Only hits are cached, so a missing id is searched again on every call, and before the view
     * exists the result is null.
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

    override fun setupViews(view: View, savedInstanceState: Bundle?) {
        super.setupViews(view, savedInstanceState)

        findCachedView(R.id.btnOk)?.setOnClickListener(this::onConfirmClick)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Emptying the cache once the view is gone stops later lookups from returning views of the
        // old hierarchy.
        clearViews()
    }

    //region listeners
    private fun onConfirmClick(view: View?) {
        (activity as? SupportApologiesForAdDialog)?.dismissApologies()
        j4()
    }
    //endregion
}
