/*
 * Shows a list of VPN plans and passes the user's choices to an injected BuyPlanPresenter.
 * attachPresenter hands this activity to the presenter as its view, and the presenter drives the
 * screen through showPlanLoading, showPlans, onShowDataFailed, showPlanError and handlePurchase.
 * initView builds the RecyclerView, swipe-to-refresh and placeholder once. A tapped BuyPlanVpn
 * becomes presenter.onPlanClicked with its storeId. updateViewState and the NoListDataView switch
 * the screen between the loading, list and empty displays.
 */
package code.ui.main_section_vpn.buyPlan

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import code.R
import code.data.adapters.base.FlexibleModelAdapter
import code.data.adapters.buyPlanVpn.BuyPlanVpn
import code.data.adapters.buyPlanVpn.BuyPlanVpnInfo
import code.di.PresenterComponent
import code.ui.base.PresenterActivity
import code.ui.dialogs.LoadingDialog
import code.ui.dialogs.SimpleDialog
import code.ui.widget.NoListDataView
import code.utils.Res
import code.utils.consts.Action
import code.utils.consts.ActivityRequestCode
import code.utils.consts.Category
import code.utils.consts.ScreenName
import code.utils.interfaces.IModelView
import code.utils.interfaces.ItemListState
import code.utils.setPaddings
import code.utils.tools.Tools

import com.google.android.material.appbar.AppBarLayout
import com.belreren.billing_google_play_wrapper.Purchase

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.common.FlexibleItemDecoration
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager

import javax.inject.Inject

class BuyPlanActivity : PresenterActivity(),
        BuyPlanContract.View,
        IModelView.Listener,
        SwipeRefreshLayout.OnRefreshListener {

    companion object {

        /**
         * Starts this screen for a result under the BUY_PLAN_VPN_ACTIVITY request code. objContext
         * is passed unchanged to Tools.startActivityForResult, so any launcher that helper accepts
         * works here.
         */
        fun open(objContext: Any) {
            Tools.showInfoLog(BuyPlanActivity::class.java.simpleName, "open()")
            Tools.startActivityForResult(
                    objContext,
                    Intent(Res.getContext(), BuyPlanActivity::class.java),
                    ActivityRequestCode.BUY_PLAN_VPN_ACTIVITY.code
            )
        }
    }

    @Inject
    override lateinit var presenter: BuyPlanPresenter
    /**
     * Stays null until initView creates it. Every use goes through ?., so calls made before
     * initView skip the adapter.
     */
    private var adapter: FlexibleAdapter<BuyPlanVpnInfo>? = null
    private val layoutResId: Int = 2131558430

    override fun injectDependencies(presenterComponent: PresenterComponent) {
        presenterComponent.inject(this)
    }

    /**
     * Switches to state 1 and shows a snackbar whose button reruns the action the presenter
     * supplied, so the retry logic stays with the caller.
     */
    override fun onShowDataFailed(action: () -> Unit) {
        updateViewState(1)
        showSnackbar(getString(R.string.message_error_and_retry), getString(2131886263), { action() })
    }

    override fun handlePurchase(purchase: Purchase, token: String?) {
        LoadingDialog.hide(G0())
        Tools.showMessage(getString(R.string.message_success_pay), true)
    }

    override fun getAppCompatActivity(): AppCompatActivity = this

    /**
     * Called by the swipe gesture that initView registers on the SwipeRefreshLayout.
     */
    override fun onRefresh() {
        Tools.showInfoLog(TAG, "onRefresh()")
        presenter.refreshListPlans(true)
    }

    override fun getActivity(): Activity = this

    /**
     * Stops the refresh spinner, then maps the code to a dialog. A null code shows nothing. Codes
     * above the offset give count = code minus offset: with an offset of 100, code 103 shows count
     * 3 with the default text. Codes at or below the offset must equal one of three getters to
     * choose a message; any other code shows no dialog.
     */
    override fun showPlanError(integer: Int?) {
        Tools.showErrorLog(TAG, "error($integer)")
        showPlanLoading(false)
        // codes above the offset carry a number that is shown in the dialog
        if(integer == null) return
        else if(integer > getErrorCodeOffset()) showGoogleSignInFailedDialog(count = integer - getErrorCodeOffset())
        else when(integer) {
            getDefaultErrorCode() -> showGoogleSignInFailedDialog()
            getFirstSpecificErrorCode() -> showGoogleSignInFailedDialog(errorResId = 2131887007)
            getSecondSpecificErrorCode() -> showGoogleSignInFailedDialog(errorResId = 2131887008)
        }
    }

    /**
     * Replaces the adapter data first, then picks the placeholder state. The empty message appears
     * only when the list is empty and the adapter also reports zero items; every other case sets
     * ALL_READY. updateViewState(0) then stops the spinners and makes the app bar and list
     * visible.
     */
    override fun showPlans(list: List<BuyPlanVpnInfo>) {
        adapter?.updateDataSet(list)
        if(list.isEmpty()) {
            if(adapter?.itemCount == 0) {
                findViewById<NoListDataView>(R.id.noListDataView)?.setEmptyMessageText(Res.getString(2131886868))
                findViewById<NoListDataView>(R.id.noListDataView)?.state = ItemListState.EMPTY
            } else findViewById<NoListDataView>(R.id.noListDataView)?.state = ItemListState.ALL_READY
        } else findViewById<NoListDataView>(R.id.noListDataView)?.state = ItemListState.ALL_READY
        updateViewState(0)
    }

    /**
     * Only action 12 is handled. A model that is not a BuyPlanVpn gets a retry message, and any
     * other action code is ignored.
     */
    override fun onModelAction(action: Int, model: Any) {
        when(action) {
            12 -> {
                if(model is BuyPlanVpn) presenter.onPlanClicked(model.storeId)
                else Tools.showMessage(Res.getString(R.string.message_error_and_retry))
            }

        } // end action
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        Tools.showInfoLog(TAG, "onOptionsItemSelected()")
        // Handle item selection
        return when (item.itemId) {
            // The toolbar's home arrow acts like the back button.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }


    /**
     * Called with 0 from showPlans and 1 from onShowDataFailed, and always stops the refresh
     * indicator first. State 1 hides the list only when the adapter is empty, so plans already
     * shown stay visible after a failed reload. Any other value only stops the indicator.
     */
    fun updateViewState(state: Int) {
        showPlanLoading(false)
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
        when(state) {
            0-> {
                findViewById<AppBarLayout>(R.id.appBarLayout).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
            } // end 0
            1-> if(adapter?.itemCount == 0) {
                findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                findViewById<NoListDataView>(R.id.noListDataView)?.setEmptyMessageText(Res.getString(2131886868))
                findViewById<NoListDataView>(R.id.noListDataView)?.state = ItemListState.EMPTY
            } // end 1
        } // end when
    }

    override fun showPlanLoading(loading: Boolean) {
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = loading
    }

    override fun sendScreenAnalytics() {
        Tools.sendAnalyticEvent(
                Action.openScreen(),
                Bundle().apply {
                    putString("screen_name", ScreenName.buyPlanVpnActivity)
                    putString("category", Category.views)
                    putString("label", ScreenName.buyPlanVpnActivity)
                } // end Bundle
        )
    }

    override val layoutId: Int get() = layoutResId

    override fun initView(savedInstanceState: Bundle?) {
        // Set first so that a caller that started this screen through open receives
        // RESULT_CANCELED unless a later call sets another result.
        setResult(Activity.RESULT_CANCELED)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayShowHomeEnabled(true)
        findViewById<TextView>(R.id.toolbarTitle)?.text = Res.getString(2131887168)

        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.setColorSchemeResources(2131099737)
        // Makes this activity the refresh listener, so a pull gesture calls onRefresh.
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.setOnRefreshListener(this)
        // Starts with an empty list; showPlans later replaces its data.
        adapter = FlexibleModelAdapter(ArrayList(), this, this)
        findViewById<RecyclerView>(R.id.recyclerView)?.run {
            layoutManager = SmoothScrollLinearLayoutManager(this@BuyPlanActivity)
            setAdapter(this@BuyPlanActivity.adapter)
            setHasFixedSize(true)
            itemAnimator = DefaultItemAnimator()
            addItemDecoration(FlexibleItemDecoration(this@BuyPlanActivity).f(2131558648, 4).t(true))
            // Only the bottom padding changes, to 8dp. With clipToPadding off, items scroll into
            // that padding instead of being cut off above it.
            setPaddings(paddingLeft, paddingTop, paddingRight, Res.dpToPx(8))
            clipToPadding = false
        }
        // The placeholder shows loading until showPlans or a failure through updateViewState
        // changes it.
        findViewById<NoListDataView>(R.id.noListDataView)?.state = ItemListState.LOADING
    }

    override fun attachPresenter() { presenter.attachView(this) }

    /**
     * The message is a format string filled with count, then a space, then the chosen error text.
     * Codes that are not counted use the default count of 0. OK asks the presenter to disconnect
     * Google auth, the second button does nothing, and the user can cancel the dialog.
     */
    private fun showGoogleSignInFailedDialog(@StringRes errorResId: Int = 2131886848, count: Int = 0) {
        Tools.showInfoLog(TAG, "showGoogleSignInFailedDialog()")
        SimpleDialog.show(u2(), getString(R.string.text_header_gsi_failed_dialog),
                getString(2131886877, count) + " " + getString(errorResId),
                getString(R.string.btn_ok),
                getString(R.string.btn_close),
                object: SimpleDialog.Callback {
                    override fun onOkClick() {
                        presenter.disconnectGoogleAuth()
                    } // end onPositiveClick

                    override fun onSecondClick() { }
                }, cancelable = true
        )
    }


}  // end class
