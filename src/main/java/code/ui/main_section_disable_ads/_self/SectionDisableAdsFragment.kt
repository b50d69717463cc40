/*
 * Shows the price of ad removal, lets the user start the purchase with a button or refresh billing
 * by pulling down, and reports a finished purchase back to the hosting activity. Taps and pulls go
 * to the presenter, and the presenter answers through showLoading, showDialog and
 * showPurchaseSuccess. The presenter field is lateinit, so injectDependencies must fill it before
 * initViews or onViewReady reads it, or that read throws.
 */
package code.ui.main_section_disable_ads._self

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import code.R
import code.di.PresenterComponent
import code.ui.base.PresenterFragment
import code.utils.Res
import code.utils.consts.Action
import code.utils.consts.Category
import code.utils.consts.ScreenName
import code.utils.interfaces.INavigationSection
import code.utils.runDelayed
import code.utils.tools.CustomToast
import code.utils.tools.Tools.Static
import com.belreren.billing_google_play_wrapper.IOwnerViewModel
import javax.inject.Inject

@SuppressLint("ValidFragment")
class SectionDisableAdsFragment : PresenterFragment(), SectionDisableAdsContract.View,
    SwipeRefreshLayout.OnRefreshListener, IOwnerViewModel {

    companion object {

        /**
         *  Creates new instance [SectionDisableAdsFragment]
         *  @param afterDialog [Boolean] parameter
         */
        fun newInstance(afterDialog: Boolean): SectionDisableAdsFragment {
            // The key written here must match the one the afterDialog getter reads back.
            return SectionDisableAdsFragment().apply {
                val bundle = Bundle()
                bundle.putBoolean("AFTER_DIALOG", afterDialog)
                arguments = bundle
            }
        }

    }

    /**
     *  Whether the fragment was opened with the AFTER_DIALOG argument set
     */
    private var afterDialog: Boolean? = null
        get() {
            // The value is cached after the first read. Bundle.getBoolean gives false when the key
            // is absent. If arguments is null the field stays null, so a later read tries again.
            if (field == null) {
                field = arguments?.getBoolean("AFTER_DIALOG")
            }
            return field
        }

    /**
     * Reference to the [SectionDisableAdsPresenter]
     */
    @Inject
    lateinit var presenter: SectionDisableAdsContract.Presenter

    override fun getLayoutResId(): Int = R.layout.sbp_s_disable_ads__fragment

    override fun getTitle(): String = Res.getString(R.string.disable_ads__title)

    override fun showLoading(isLoading: Boolean) {
        // The view may already be gone when a billing callback arrives, so every view lookup is
        // null-safe and does nothing then.
        view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = isLoading
    }

    override fun showDialog(price: String, currency: String) {
        view?.findViewById<AppCompatTextView>(R.id.tvPrice)?.text = price
        view?.findViewById<AppCompatTextView>(R.id.tvCurrency)?.text = currency
    }

    override fun showPurchaseSuccess() {
        Static.logDebug(TAG, "successfulPurchase()")
        showLoading(false)

        CustomToast.show7(
            CustomToast.Companion.Type.SUCCESS,
            Res.getString(R.string.disable_ads__everything_is_paid))

        // The 2000 ms delay on the main looper keeps this screen, with its success toast, in view
        // before finishWithPurchase hands control to the activity.
        runDelayed({ finishWithPurchase() }, Handler(Looper.getMainLooper()), 2000L)
    }

    /**
     * Pulling to refresh re-initialises billing through the presenter; it does not buy anything.
     */
    override fun onRefresh() {
        presenter.onPurchaseClicked()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The fragment itself is the owner that the presenter passes to the billing view model for its
     * subscriptions.
     */
    override fun getOwnerViewModel(): IOwnerViewModel = this

    override fun onViewReady(view: View, state: Bundle?) {
        super.onViewReady(view, state)

        view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.setColorSchemeResources(R.color.over_red)
        view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.setOnRefreshListener(this)

        // The hint is hidden only when afterDialog is true; a false or null value shows it.
        view.findViewById<AppCompatTextView>(R.id.tvHint)?.visibility =
            if (afterDialog == true)
                View.GONE
            else
                View.VISIBLE

        showDialog("0.99", "$")

        // clickBuy either reports an already recorded purchase at once or starts the billing
        // purchase flow.
        view.findViewById<AppCompatButton>(R.id.btnBuy)?.setOnClickListener { presenter.clickBuy() }

        logScreenView()
    }

    override fun initViews() {
        // The presenter is handed to the base class and then given this view, so its view calls
        // reach this fragment.
        setPresenter(presenter)
        presenter.attachView(this)
    }

    override fun injectDependencies(presenterComponent: PresenterComponent) {
        presenterComponent.injectSectionDisableAdsFragment(this)
    }

    private fun logScreenView() {
        Static.trackEvent(
            Action.openScreen(),
            bundleOf(
                "screen_name" to ScreenName.disableAds(),
                "category" to Category.screen(),
                "label" to ScreenName.disableAds()
            )
        )
    }

    /**
     *  Sets the purchase result on the activity and hands navigation to it
     */
    private fun finishWithPurchase() {
        // If there is no base activity, nothing happens. Otherwise the result is RESULT_OK with
        // PURCHASED_NO_AD set to true. Navigation happens only when the activity implements
        // INavigationSection; other activities get the result without navigating.
        getBaseActivity()?.apply {
            setResult(
                Activity.RESULT_OK,
                Intent().apply {
                    putExtra("PURCHASED_NO_AD", true)
                }
            )
            (this as? INavigationSection)?.navigateToSection()
        }
    }

}
