/*
 * Base screen that shows a FlexibleAdapter list with pull-to-refresh, an empty or error view, and
 * a toolbar SearchView that filters the list in place. initScreen builds the adapter and wires up
 * the RecyclerView. initSearchView, called with the options menu, connects the SearchView so its
 * text flows through onQueryTextChange into the adapter's filter. Data arrives through showItems
 * or onMoreItemsLoaded and errors through showError2; each one sends message 0 to a main-thread
 * Handler, which stops the refresh spinner, and then sets the no-data view state.
 * onPrepareOptionsMenu reads the adapter's current filter and re-expands or collapses the
 * SearchView to match it.
 */
package code.ui.base

import android.app.SearchManager
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.InputType
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.appcompat.widget.SearchView
import androidx.core.view.MenuItemCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import code.ui.widget.NoListDataView
import code.utils.bindView
import code.utils.interfaces.ItemListState
import code.utils.tools.Tools
import com.belreren.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager
import eu.davidea.flexibleadapter.items.IFilterable
import eu.davidea.flexibleadapter.items.IFlexible
import java.util.ArrayList

/**
 * T must be both an adapter item and filterable, so the adapter can match each item against the
 * query string.
 */
abstract class BaseSearchableListActivity<T> : PresenterActivity(), FlexibleAdapter.OnItemClickListener, SearchView.OnQueryTextListener where T: IFlexible<*>, T: IFilterable<*> {

    /**
     * When set, [onPrepareOptionsMenu] leaves the SearchView state untouched.
     * By default `false`.
     */
    private var keepSearchExpanded = false

    /**
     * Null until initScreen runs. Every method here copies it to a local and checks it first, so
     * calls made before initScreen skip all adapter work.
     */
    private var adapter: FlexibleAdapter<T>? = null
    /**
     * When `false`, [onQueryTextChange] does not filter the list.
     */
    private var filterEnabled = true
    /**
     * Cleared by showItems, onMoreItemsLoaded and showError2; nothing in this class sets it to
     * true.
     */
    var isLoading = false

    /**
     * Assigned in the init block below. It is bound to the main looper, so its callback changes
     * the SwipeRefreshLayout on the UI thread, whichever thread sends the message.
     */
    private val handler: Handler

    /**
     * Every use of these views goes through a null-safe call, so if a view is null its step is
     * skipped.
     */
    private val swipeRefreshLayout: SwipeRefreshLayout? by bindView(R.id.swipe)
    private val recyclerView: RecyclerView? by bindView(R.id.list)
    private val noDataView: NoListDataView? by bindView(R.id.listNoData)
    private val fastScroller: View? by bindView(R.id.fastScroller)

    /** Returns the adapter. */
    fun getAdapter(): FlexibleAdapter<T>? {
        return adapter
    }

    /**
     * Subclasses override this to change the text shown when a load returns nothing and the
     * adapter is empty.
     */
    protected open fun getEmptyMessageResId() : Int {
        return R.string.text_empty_list
    }

    /**
     * Called once, from initScreen; override it to lay the list out differently.
     */
    open fun createLayoutManager() : RecyclerView.LayoutManager {
        return SmoothScrollLinearLayoutManager(this)
    }

    /**
     * Java callers see this as recyclerViewOrNull, and likewise for the other renamed getters
     * below.
     */
    @JvmName("recyclerViewOrNull")
    fun getRecyclerView(): RecyclerView? {
        return recyclerView
    }

    @JvmName("noDataViewOrNull")
    fun getNoDataView(): NoListDataView? {
        return noDataView
    }

    fun getHandler(): Handler {
        return handler
    }

    override val layoutId: Int
        get() = R.layout.fragment_list

    /**
     * Filters only when the text differs from the adapter's current filter, so repeated identical
     * events don't filter again. Pull-to-refresh is disabled while any filter is active and
     * re-enabled once the adapter reports no filter. Always returns true, which marks the event as
     * handled.
     */
    override fun onQueryTextChange(newText: String): Boolean {
        Tools.logError(TAG, "onQueryTextChange newFilter: $newText")
        if (filterEnabled) {
            val adapter = adapter
            if (adapter != null) {
                if (adapter.hasNewFilter(newText)) {
                    //Update adapter with the new filter
                    adapter.setFilter(newText)

                    //Filter items
                    adapter.filterItems()
                }
                getSwipeRefreshLayout()?.setEnabled(!adapter.hasFilter())
            }
        }
        return true
    }

    protected fun getSearchView(): SearchView? {
        return searchView
    }

    @JvmName("swipeRefreshLayoutOrNull")
    fun getSwipeRefreshLayout(): SwipeRefreshLayout? {
        return swipeRefreshLayout
    }

    private var searchView: SearchView? = null

    /**
     * Must run with a menu that contains action_search before onPrepareOptionsMenu can restore
     * search state, because that method does nothing while searchView is null. If the item is
     * missing, searchView stays null and search stays off.
     */
    fun initSearchView(menu: Menu?) {
        Tools.logError(TAG, "onCreateOptionsMenu setup SearchView!")
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        val searchItem = menu?.findItem(R.id.action_search)
        if (searchItem != null) {
            // Both handlers return true, so the item is allowed to expand and collapse.
            MenuItemCompat.setOnActionExpandListener(searchItem, object : MenuItemCompat.OnActionExpandListener {

                override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                    return true
                }

                override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                    return true
                }
            })

            searchView = MenuItemCompat.getActionView(searchItem) as SearchView
            //UI properties
            searchView?.setInputType(InputType.TYPE_TEXT_VARIATION_FILTER)
            // Keeps the keyboard from taking the full screen and shows a Done action in place of
            // Enter.
            searchView?.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN or EditorInfo.IME_ACTION_DONE)
            searchView?.setQueryHint(getString(R.string.action_search))
            //Apply the configuration to the SearchView
            searchView?.setSearchableInfo(searchManager.getSearchableInfo(componentName))
            // Routes both typing and submitting back into this class's filter methods.
            searchView?.setOnQueryTextListener(this)
        }
    }

    /**
     * Runs each time the menu is prepared, so the SearchView follows the adapter. With no filter
     * the SearchView is collapsed. With a filter the item is expanded, the stored filter text is
     * put back, and focus is cleared to hide the keyboard.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        Tools.logError(TAG, "onPrepareOptionsMenu called!")
        if (!keepSearchExpanded && searchView != null) {
            val adapter = adapter
            if (adapter != null) {
                if (!adapter.hasFilter()) {
                    //Collapse the SearchView if there is no filter
                    Tools.logError(TAG, "onPrepareOptionsMenu Clearing SearchView!")
                    searchView!!.setIconified(true)
                } else {
                    menu.findItem(R.id.action_search).expandActionView()
                    // The false flag skips submit. Any change callback this fires finds no new
                    // filter, so nothing is filtered again.
                    searchView!!.setQuery(adapter.getFilter(String::class.java), false)
                    // close virtual keyboard
                    searchView!!.clearFocus()
                }
            }
        }
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Appends another page through the adapter's load-more completion and stops the spinner, then
     * chooses the state. The empty message appears only when the page is empty and the adapter
     * holds zero items. Example: an empty page after 20 loaded items gives ALL_READY, while an
     * empty first page gives EMPTY.
     */
    open fun onMoreItemsLoaded(items: MutableList<T>, totalItems: Int) {
        val adapter = adapter
        adapter?.onLoadMoreComplete(items)
        isLoading = false
        handler.sendEmptyMessage(0)
        if (items.isEmpty()) {
            // With a null adapter this compares null == 0, which is false, so the state becomes
            // ALL_READY.
            if (adapter?.itemCount == 0) {
                getNoDataView()?.setEmptyMessageText(getString(getEmptyMessageResId()))
                getNoDataView()?.state = ItemListState.EMPTY
            } else {
                getNoDataView()?.state = ItemListState.ALL_READY
            }
        } else {
            getNoDataView()?.state = ItemListState.ALL_READY
        }
    }

    /**
     * Sets up the list, its adapter and the SwipeRefreshLayout.
     */
    override fun initScreen(savedInstanceState: Bundle?) {
        super.initScreen(savedInstanceState)

        // Starts with an empty list. This activity is passed as the listener, so it receives item
        // clicks.
        adapter = FlexibleAdapter<T>(ArrayList(), this)

        getRecyclerView()?.setLayoutManager(createLayoutManager())
        getRecyclerView()?.setAdapter(adapter)
        getRecyclerView()?.setHasFixedSize(true) //Size of RV does not change

        // Asks the adapter to send move notifications for filtered items and change notifications
        // for unfiltered ones, so filtering updates rows one by one.
        adapter?.setNotifyMoveOfFilteredItems(true)?.setNotifyChangeOfUnfilteredItems(true)

        getSwipeRefreshLayout()?.setDistanceToTriggerSync(390)
        getSwipeRefreshLayout()?.setColorSchemeResources(android.R.color.holo_purple,
                android.R.color.holo_blue_light,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light)
        getSwipeRefreshLayout()?.setEnabled(true)
    }

    /**
     * Submitting applies the same filter as typing, so Done does not start a separate search.
     */
    override fun onQueryTextSubmit(query: String): Boolean {
        Tools.logError(TAG, "onQueryTextSubmit called!")
        return onQueryTextChange(query)
    }

    /**
     * This method collapses the current SearchView if it is expanded.
     */
    fun collapseSearchView() {
        val sv = searchView
        // Does nothing when the SearchView was never created or is already collapsed.
        if (sv != null && !sv.isIconified())
            sv.setIconified(true)
    }

    /**
     * Turning this off leaves the current filter in place, and later typing is ignored until it is
     * turned back on.
     */
    fun setFilterEnabled(enabled: Boolean) {
        filterEnabled = enabled
    }

    /**
     * When true, onPrepareOptionsMenu stops syncing the SearchView with the adapter's filter.
     */
    fun setKeepSearchExpanded(value: Boolean) {
        keepSearchExpanded = value
    }

    /**
     * Replaces the adapter's items with the given list and updates the empty state.
     */
    open fun showItems(items: MutableList<T>, totalItems: Int) {
        // Replaces every item, so the check below sees only the new list: an empty list normally
        // leaves zero items and shows the empty message, and any other list gives ALL_READY.
        val adapter = adapter
        adapter?.updateDataSet(items)
        isLoading = false
        handler.sendEmptyMessage(0)
        if (items.isEmpty()) {
            if (adapter?.itemCount == 0) {
                getNoDataView()?.setEmptyMessageText(getString(getEmptyMessageResId()))
                getNoDataView()?.state = ItemListState.EMPTY
            } else {
                getNoDataView()?.state = ItemListState.ALL_READY
            }
        } else {
            getNoDataView()?.state = ItemListState.ALL_READY
        }
    }

    /**
     * Shows the error text only when the list has no items, so an error during a refresh leaves
     * the existing rows visible and only stops the spinner. A null adapter also skips the message.
     */
    open fun showError2(error: CharSequence) {
        handler.sendEmptyMessage(0)
        isLoading = false
        val adapter = adapter
        if (adapter?.itemCount == 0) {
            getNoDataView()?.setEmptyMessageText(error)
            getNoDataView()?.state = ItemListState.EMPTY
        }
    }

    /**
     * Handles the loading state messages sent to the handler.
     */
    private fun handleMessage(activity: BaseSearchableListActivity<*>, msg: Message): Boolean {
        // Code 0 stops the refresh spinner and code 1 starts it. Any other code returns false and
        // is left unhandled by this callback.
        return when (msg.what) {
            0 -> { /*Stop loading*/
                activity.getSwipeRefreshLayout()?.setRefreshing(false)
                true
            }
            1 -> { /*Start loading*/
                activity.getSwipeRefreshLayout()?.setRefreshing(true)
                true
            }
            else -> false
        }
    }

    /**
     * Runs during construction; handleMessage receives this activity explicitly.
     */
    init {
        handler = Handler(Looper.getMainLooper(), Handler.Callback { msg ->
            handleMessage(this@BaseSearchableListActivity, msg)
        })
    }
}
