/*
 * Shows a list of VPN locations to pick from and hands the pick back to the screen that opened it.
 * It is the view side of a presenter pair: initScreen builds the list and pull-to-refresh,
 * initViews attaches the injected presenter, and after that the screen only renders what the
 * presenter pushes through updateList, showEmpty, showError and setRefreshing. A tapped item
 * reaches the presenter through onModelAction and comes back through selectedServer, which sets
 * RESULT_OK and finishes. Every other exit leaves RESULT_CANCELED.
 */
package code.ui.main_section_vpn.chooseServer

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import code.data.adapters.base.FlexibleModelAdapter
import code.data.adapters.chooseVpnServer.ChooseVpnServerInfo
import code.di.PresenterComponent
import code.ui.base.PresenterActivity
import code.utils.bindView
import code.utils.setPaddings
import code.utils.Res
import code.utils.consts.Action
import code.utils.consts.ActivityRequestCode
import code.utils.consts.Category
import code.utils.consts.ScreenName
import code.utils.interfaces.IModelView
import code.utils.managers.vpn.VpnLocation
import code.utils.tools.Tools
import com.google.android.material.appbar.AppBarLayout
import com.belreren.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager
import eu.davidea.flexibleadapter.items.IFlexible
import javax.inject.Inject

class ChooseVPNServerActivity : PresenterActivity(), ChooseVPNServerContract.View, IModelView.Listener, SwipeRefreshLayout.OnRefreshListener {

    private val swipeRefreshLayout by bindView<SwipeRefreshLayout>(R.id.swipeRefreshLayout)

    private val toolbarTitle by bindView<TextView>(R.id.toolbarTitle)
    private val toolbar by bindView<Toolbar>(R.id.toolbar)
    private val appBar by bindView<AppBarLayout>(R.id.appBar)
    private val recyclerView by bindView<RecyclerView>(R.id.recyclerView)
    /**
     * Null until initScreen creates it. Calls made before then do nothing, and getCurrentServers
     * returns null.
     */
    private var adapter: FlexibleAdapter<IFlexible<*>>? = null

    @Inject
    lateinit var presenter: ChooseVPNServerPresenter

    companion object {
        /**
         * Starts this screen for a result under the CHOOSE_VPN_SERVER_ACTIVITY request code,
         * passing objContext unchanged to Tools.startActivityForResultSafe.
         */
        fun open(objContext: Any) {
            Tools.logDebug(ChooseVPNServerActivity::class.java.simpleName, "open()")
            Tools.startActivityForResultSafe(objContext, Intent(Res.getContext(), ChooseVPNServerActivity::class.java), ActivityRequestCode.CHOOSE_VPN_SERVER_ACTIVITY.code)
        }
    }

    /* ==========================================================================================
    *
    * Functions
    *
    * ==========================================================================================*/

    override fun injectDependencies(presenterComponent: PresenterComponent) {
        presenterComponent.injectChooseVPNServerActivity(this)
    }

    override val layoutId: Int get() = R.layout.activity_choose_vpn_server

    override fun initScreen(savedInstanceState: Bundle?) {
        // Set first so that leaving by the back or up button reports RESULT_CANCELED; only
        // selectedServer replaces it.
        this.setResult(Activity.RESULT_CANCELED)
        // Do init setup for all memories of activity. E.g: set adapter, setup toolbar...
        setSupportActionBar(toolbar)
        val actionBar: ActionBar? = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        toolbarTitle?.text = Res.getStringById(R.string.title_choose_server_vpn)
        swipeRefreshLayout?.setColorSchemeResources(R.color.colorPrimary)
        swipeRefreshLayout?.setOnRefreshListener(this)
        // Starts empty with this activity as the listener, so item taps arrive in onModelAction.
        adapter = FlexibleModelAdapter(ArrayList(), this, this)
        recyclerView?.layoutManager = SmoothScrollLinearLayoutManager(this)
        recyclerView?.adapter = adapter
        recyclerView?.setHasFixedSize(true)
        recyclerView?.itemAnimator = DefaultItemAnimator()
        // Adds 8 dp at the top and bottom and keeps the side padding; with clipToPadding off, rows
        // scroll through that gap instead of being cut at it.
        recyclerView?.setPaddings(paddingLeft = recyclerView.paddingLeft, paddingTop = Res.dpToPx(8), paddingRight = recyclerView.paddingRight, paddingBottom = Res.dpToPx(8))
        recyclerView?.clipToPadding = false
    }

    override fun setRefreshing(show: Boolean) {
        swipeRefreshLayout?.isRefreshing = show
    }

    override fun initViews() {
        setPresenter(presenter)
        presenter.attachView(this)
    }

    override fun updateList(listItems: List<IFlexible<*>>) {
        Tools.logDebug(TAG, "updateList(${listItems.size})")
        // Replaces the whole list, then setContentState(0) shows it again in case showEmpty hid it
        // earlier.
        adapter?.clear()
        adapter?.addItems(0, listItems)
        adapter?.notifyDataSetChanged()
        setContentState(0)
    }

    // 0 - content, 1 - empty list
    fun setContentState(contentState: Int) {
        when (contentState) {
            0 -> {
                appBar.visibility = View.VISIBLE
                recyclerView.visibility = View.VISIBLE
            }
            1 -> {
                recyclerView.visibility = View.GONE
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        Tools.logDebug(TAG, "onOptionsItemSelected()")
        when (item.itemId) {
            android.R.id.home -> {
                onBack()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRefresh() {
        Tools.logDebug(TAG, "onRefresh()")
        presenter.refreshListServers()
    }

    override fun onModelAction(action: Int, model: Any?) {
        // Only action 13 is handled. If the model is not a VpnLocation, a retry message is shown
        // and nothing is chosen.
        if (action == 13) {
            val vpnLocation = (model as? VpnLocation)
            if (vpnLocation != null) {
                presenter.onServerChosen(vpnLocation)
            } else {
                showUndefinedError()
            }
        }
    }

    fun showUndefinedError() {
        Tools.logDebug(TAG, "onShowUndefinedError()")
        Tools.showMessage(Res.getStringById(R.string.message_error_and_retry), false)
    }

    override fun selectedServer(it: VpnLocation) {
        Tools.logDebug(TAG, "selectedServer()")
        val intent = Intent()
        // The caller has to read the location back under this same key.
        intent.putExtra("SERVER_VPN", it)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun getCurrentServers(): List<ChooseVpnServerInfo>? {
        // The as? cast checks only that the items form a List, since element types are erased at
        // runtime. The presenter treats a null result and an empty one alike as a reason to load.
        return adapter?.currentItems as? List<ChooseVpnServerInfo>
    }

    /**
     * Hides the list without clearing the adapter, then stops the spinner.
     */
    override fun showEmpty() {
        setContentState(1)
        setRefreshing(false)
    }

    override fun showError() {
        setRefreshing(false)
        // Retry goes through refreshListServers, which reloads only while the adapter holds no
        // items.
        showSnackbar(getString(R.string.message_error_and_retry), getString(R.string.btn_retry), { retry() })
    }

    private fun retry() {
        presenter.refreshListServers()
    }

    override fun activity(): AppCompatActivity {
        return this
    }

    override fun sendAnalytics() {
        val action: String = Action.openScreen()
        val params = Bundle()
        params.putString("screen_name", ScreenName.screenName())
        params.putString("category", Category.category())
        params.putString("label", ScreenName.screenName())
        Tools.trackAction(action, params)
    }
}
