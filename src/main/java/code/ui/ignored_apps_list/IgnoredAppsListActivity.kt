/*
 * Shows the ignored-apps list in a swipe-to-refresh RecyclerView and forwards the user's choices
 * to the presenter. The presenter is injected and then attached in initViews. Results from
 * loadApps come back through updateItems, which fills the FlexibleAdapter, stops the refresh
 * spinner and sets the empty or ready state. Ticking an item calls setIgnored, and the menu offers
 * select-all or deselect-all depending on the count stored by setSelectedCount. An optional
 * information header is added or removed on demand, and its visibility is saved in Preferences so
 * it comes back on the next launch.
 */
package code.ui.ignored_apps_list

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import code.data.adapters.apps.HeaderItem
import code.data.adapters.base.FlexibleModelAdapter
import code.data.adapters.ignoredAppsList.IgnoredAppsListInfo
import code.data.adapters.ignoredAppsList.IgnoredAppsListItem
import code.di.PresenterComponent
import code.ui.base.PresenterActivity
import code.ui.widget.NoListDataView
import code.utils.Preferences
import code.utils.Res
import code.utils.applyPadding
import code.utils.consts.Action
import code.utils.consts.ActivityRequestCode
import code.utils.consts.Category
import code.utils.consts.ScreenName
import code.utils.interfaces.IModelView
import code.utils.interfaces.ItemListState
import code.utils.lazyFindView
import code.utils.tools.Tools
import com.belreren.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager
import eu.davidea.flexibleadapter.items.IFlexible
import java.util.ArrayList

class IgnoredAppsListActivity : PresenterActivity(),
    IgnoredAppsListContract.View,
    SwipeRefreshLayout.OnRefreshListener,
    IModelView.Listener{

    override val layoutId: Int get() = R.layout.activity_ignored_apps_list
    /**
     * Set by injectIgnoredAppsListActivity; as a lateinit it must be injected before initViews or
     * onRefresh use it, or access throws.
     */
    lateinit var presenter: IgnoredAppsListContract.Presenter

    private val toolbar by lazyFindView<Toolbar>(R.id.toolbar)
    private val recyclerView by lazyFindView<RecyclerView>(R.id.list)
    private val swipeRefreshLayout by lazyFindView<SwipeRefreshLayout>(R.id.swipeRefreshLayoutOptimization)
    private val noListDataView by lazyFindView<NoListDataView>(R.id.listNoData)

    private var adapter: FlexibleAdapter<IFlexible<*>>? = null

    private var selectedCount = 0
    private var selectAllItem: MenuItem? = null
    private var deselectAllItem: MenuItem? = null
    private var showInfoItem: MenuItem? = null
    private var hideInfoItem: MenuItem? = null

    private var isInfoShown = true

    companion object {
        /**
         * Launched for a result with the ignored-apps request code, so the caller can match the
         * RESULT_OK intent that setNeedUpdate sets.
         */
        fun start(objContext: Any) {
            Tools.startActivityForResultSafe(
                objContext,
                Intent(Res.context(), IgnoredAppsListActivity::class.java),
                ActivityRequestCode.IGNORED_APPS_LIST_ACTIVITY.code
            )
        }
    }

    override fun injectDependencies(presenterComponent: PresenterComponent) {
        presenterComponent.injectIgnoredAppsListActivity(this)
    }

    /**
     * A pull gesture only asks for a reload; the spinner it starts is stopped in updateItems when
     * the presenter delivers the list.
     */
    override fun onRefresh() {
        presenter.loadApps()
    }

    override fun updateItems(list: List<IFlexible<*>>) {
        if (isInfoShown) {
            setInfoHeaderVisible(true)
        }

        adapter?.updateDataSet(list)
        swipeRefreshLayout?.isRefreshing = false

        // With an empty list, the empty message appears only if the adapter is null or reports
        // zero items; if it still reports items, those stay visible under ALL_READY.
        if (list.isEmpty()) {
            if (adapter?.itemCount == null || adapter?.itemCount == 0) {
                noListDataView?.state = ItemListState.EMPTY
            } else {
                noListDataView?.state = ItemListState.ALL_READY
            }
        } else {
            noListDataView?.state = ItemListState.ALL_READY
        }
    }


    fun showLoading() {
        noListDataView?.state = ItemListState.LOADING
    }

    override fun sendAnalytics() {
        Tools.trackAction(Action.defaultAction(), Bundle().apply {
            putString("screen_name", ScreenName.name())
            putString("category", Category.categoryName())
            putString("label", ScreenName.name())
        })
    }

    /**
     * Storing the count does not rebuild the menu; it takes effect the next time
     * onPrepareOptionsMenu runs, where any count above zero shows deselect-all instead of
     * select-all.
     */
    override fun setSelectedCount(size: Int) {
        this.selectedCount = size
    }

    override fun setNeedUpdate(isNeedUpdate: Boolean) {
        // Each call replaces the previous result, so only the last flag reaches the caller under
        // the key EXTRA_NEED_UPDATE.
        this.setResult(Activity.RESULT_OK, Intent().putExtra("EXTRA_NEED_UPDATE", isNeedUpdate))
    }

    override fun initScreen(savedInstanceState: Bundle?) {
        super.initScreen(savedInstanceState)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        swipeRefreshLayout?.setColorSchemeResources(R.color.colorPrimary)
        swipeRefreshLayout?.setOnRefreshListener(this)

        adapter = FlexibleModelAdapter(ArrayList(),this, this)
        recyclerView?.let {
            it.layoutManager = SmoothScrollLinearLayoutManager(this)
            it.adapter = adapter
            it.itemAnimator = DefaultItemAnimator()
            it.isNestedScrollingEnabled =true
            // Only the bottom padding changes, to half_default_margin, and clipToPadding false
            // lets rows scroll through that padding instead of being cut at it.
            it.applyPadding(it.paddingLeft, it.paddingTop,
                it.paddingRight, it.resources.getDimensionPixelSize(R.dimen.half_default_margin))
            it.clipToPadding = false
        }

        noListDataView?.canShowLoadingView = true
        noListDataView?.setEmptyMessageText(getString(R.string.text_empty_list))
        showLoading()

        isInfoShown =  Preferences.loadInfoHeaderShown()
        setInfoHeaderVisible(isInfoShown)

    }
    /**
     * Adds a new header at the top and scrolls to it, or removes every scrollable header; in both
     * cases the flag and the saved preference follow the requested value, so closing the header
     * from its row or from the menu persists.
     */
    private fun setInfoHeaderVisible(isNeedShow: Boolean) {
        if (isNeedShow) {
            adapter?.addScrollableHeader(
                IgnoredAppsListInfo(
                    HeaderItem(
                        title = getString(R.string.text_information_title),
                        text = getString(R.string.text_information_message)
                    ), 1))
            recyclerView?.scrollToPosition(0)
        } else {
            adapter?.removeAllScrollableHeaders()
        }
        isInfoShown = isNeedShow
        Preferences.saveInfoHeaderShown(isNeedShow)
    }

    /**
     * Only IgnoredAppsListInfo rows whose model is an IgnoredAppsListItem change, so the header
     * row, whose model is a HeaderItem, is skipped; the presenter is not told, because this only
     * updates the displayed flags.
     */
    override fun setAllSelected(isSelected: Boolean) {
        Tools.logDebug(TAG, "setSelectedToAllList")
        adapter?.currentItems?.forEach {
            if (it is IgnoredAppsListInfo) {
                val model = it.model
                if (model is IgnoredAppsListItem) {
                    model.selected = isSelected
                }
            }
        }
        if (adapter != null) {
            // Rebinds every row, header included, so the changed selected flags are drawn.
            adapter?.notifyItemRangeChanged(0, adapter!!.itemCount )
        }

    }
    /**
     * Hands the injected presenter to the base activity, then attaches this view so the presenter
     * can call back into it.
     */
    override fun initViews() {
        setPresenter(presenter)
        presenter.attachView(this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        Tools.logDebug(TAG, "onCreateOptionsMenu()")
        menuInflater.inflate(R.menu.menu_ignored_options, menu)
        selectAllItem = menu.findItem(R.id.action_select_all)
        deselectAllItem = menu.findItem(R.id.action_deselect_all)
        showInfoItem = menu.findItem(R.id.action_show_info)
        hideInfoItem = menu.findItem(R.id.action_hide_info)
        return true
    }

    override fun onModelAction(action: Int, model: Any?) {
        Tools.logDebug(TAG, "onModelAction($action, $model)")
        // 9 and 16 pass an item whose selection changed, 15 closes the info header
        when (action) {
            9,
            16 -> {
                // model.selected already holds the new state, which is passed on as the ignored
                // flag; items without a package name are skipped.
                if (model is IgnoredAppsListItem) {
                    model.packageName?.let { presenter.setIgnored(it, model.selected) }
                }
            }
            15 -> setInfoHeaderVisible(false)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        Tools.logDebug(TAG, "onOptionsItemSelected($item)")
        when (item.itemId) {
            android.R.id.home -> onBack()
            R.id.action_select_all -> presenter.selectAll(true)
            R.id.action_deselect_all -> presenter.selectAll(false)
            R.id.action_hide_info -> setInfoHeaderVisible(false)
            R.id.action_show_info -> setInfoHeaderVisible(true)
        }
        // Handled items still fall through to the superclass, and its return value is reported for
        // every item.
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        Tools.logDebug(TAG, "onPrepareOptionsMenu")
        showInfoItem?.isVisible = !isInfoShown
        hideInfoItem?.isVisible = isInfoShown
        // For example, a count of 3 shows deselect-all and hides select-all, while 0 does the
        // opposite; the show and hide info items are likewise exclusive.
        if (this.selectedCount > 0) {
            deselectAllItem?.isVisible = true
            selectAllItem?.isVisible = false
        } else {
            deselectAllItem?.isVisible = false
            selectAllItem?.isVisible = true
        }
        Tools.logDebug(TAG, "onPrepareOptionsMenu")
        return super.onPrepareOptionsMenu(menu)
    }

}
