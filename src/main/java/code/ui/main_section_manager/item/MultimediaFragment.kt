/*
 * Shows one level of the file manager as a swipe-refreshable list and sends user input either to
 * its host or to its presenter. createForType puts the level's type, path, name, cloud data and
 * fast-exit flag into the arguments bundle, which the getters read back on every access; the host
 * is kept only in a field. initViews builds the adapter, hands the swipe and list to the host,
 * then attaches the view to the injected presenter, which answers through showFiles, updateFiles,
 * showMessage and the open and path calls. A search already applied when a new list arrives is
 * reapplied through pendingFilter and onUpdateFilterView.
 */
package code.ui.main_section_manager.item

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import code.data.adapters.base.FlexibleModelAdapter
import code.data.adapters.file.FileItemInfo
import code.data.adapters.manager.menu.top.MenuManagerTopInfo
import code.di.PresenterComponent
import code.ui.base.PresenterFragment
import code.ui.widget.NoListDataView
import code.utils.interfaces.IModelView
import code.utils.interfaces.IMultimedia
import code.utils.interfaces.ITagImpl
import code.utils.interfaces.ItemListState
import code.utils.tools.Tools
import com.belreren.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.SelectableAdapter
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager
import eu.davidea.flexibleadapter.items.IFlexible
import javax.inject.Inject

/**
 * One level of the file manager: the list of a category, folder, album or cloud folder. The host
 * (IMultimedia: the manager section or a copy/move/extract dialog) gets the list through setupList
 * and handles selection, search and navigation; opening an item goes through the presenter.
 */
@SuppressLint("ValidFragment")
class MultimediaFragment : PresenterFragment(), MultimediaContract.View,
        FlexibleAdapter.OnItemClickListener, FlexibleAdapter.OnItemLongClickListener,
        SwipeRefreshLayout.OnRefreshListener, IModelView.Listener, FlexibleAdapter.OnFilterListener {

    /**
     * Holds the argument keys; parameters are read back from the bundle on each use rather than
     * cached, so after the system recreates the fragment they are whatever the bundle restored.
     */
    companion object Static : ITagImpl {
        private const val EXTRA_TYPE = "EXTRA_TYPE"
        private const val EXTRA_PATH = "EXTRA_PATH"
        private const val EXTRA_NAME = "EXTRA_NAME"
        private const val EXTRA_CLOUD_DATA = "EXTRA_CLOUD_DATA"
        private const val EXTRA_FAST_EXIT = "EXTRA_FAST_EXIT"

        /**
         * Null path, name or cloud data are stored as empty strings, so the getters never return
         * null. Example: createForType(1, null, host) stores type 1, path "", name "", cloud data
         * "" and fast exit false, while the host goes only into the listener field.
         */
        fun createForType(
                type: Int,
                path: String?,
                listener: IMultimedia,
                name: String? = "",
                cloudData: String? = "",
                withFastExit: Boolean = false
        ): MultimediaFragment {
            Tools.logDebug(TAG, "createForType($type, $path)")
            return MultimediaFragment().apply {
                this.listener = listener
                arguments = Bundle().apply {
                    putInt(EXTRA_TYPE, type)
                    putString(EXTRA_PATH, path ?: "")
                    putString(EXTRA_NAME, name ?: "")
                    putString(EXTRA_CLOUD_DATA, cloudData ?: "")
                    putBoolean(EXTRA_FAST_EXIT, withFastExit)
                }
            }
        }
    }

    @Inject
    lateinit var presenter: MultimediaContract.Presenter

    /**
     * Set by createForType; a fragment the system recreates without its host has none and shows
     * its list without a host.
     */
    private var listener: IMultimedia? = null
    private var adapter: FlexibleAdapter<IFlexible<*>>? = null
    /** The search to apply again once a list that came in under it is shown (see showFiles). */
    private var pendingFilter: String? = null

    /**
     * Looked up on each use, so they are null before the view exists or after it is gone; every
     * use below is a safe call, and calls made then are dropped.
     */
    private val swipe: SwipeRefreshLayout? get() = view?.findViewById(R.id.swipe)
    private val list: RecyclerView? get() = view?.findViewById(R.id.list)
    private val noDataView: NoListDataView? get() = view?.findViewById(R.id.listNoData)

    /**
     * Without arguments the type falls back to 0, which showFiles treats as the root list and
     * gives a header.
     */
    private val type: Int get() = arguments?.getInt(EXTRA_TYPE, 0) ?: 0
    private val path: String get() = arguments?.getString(EXTRA_PATH) ?: ""
    private val name: String get() = arguments?.getString(EXTRA_NAME) ?: ""
    private val cloudData: String get() = arguments?.getString(EXTRA_CLOUD_DATA) ?: ""

    override fun getLayoutResId(): Int = R.layout.fragment_list

    override fun getTitle(): String = name

    override fun injectDependencies(presenterComponent: PresenterComponent) {
        presenterComponent.injectMultimediaFragment(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // Reads the lateinit presenter, so injectDependencies must have run before onCreateView or
        // this throws.
        setPresenter(presenter)
        return view
    }

    override fun initViews() {
        // Created with this fragment as both listeners and installed before setupList, so the host
        // receives a list that already has its adapter.
        adapter = FlexibleModelAdapter<IFlexible<*>>(ArrayList(), this, this)
        list?.layoutManager = SmoothScrollLinearLayoutManager(activity)
        list?.adapter = adapter
        swipe?.setOnRefreshListener(this)
        noDataView?.canShowLoadingView = true
        noDataView?.state = ItemListState.LOADING
        listener?.setupList(swipe, list, null, type, name, path, name, cloudData,
                arguments?.getBoolean(EXTRA_FAST_EXIT, false))
        // Attached last, once the adapter and loading state exist, so the presenter's first
        // answers reach a ready adapter instead of a null one.
        presenter.attachView(this)
    }

    override fun getContext(): FragmentActivity? = activity

    override fun onRefresh() {
        // The spinner is turned off again by showFiles, showMessage or dismissDialog.
        presenter.loadFilesList(false)
    }

    /**
     * In selection mode a click toggles the item; otherwise it opens it.
     */
    override fun onItemClick(view: View?, position: Int): Boolean {
        if (adapter?.mode == SelectableAdapter.Mode.MULTI) {
            listener?.onPositionChanged(position)
        } else {
            presenter.onItemClick(adapter?.getItem(position))
        }
        return true
    }

    /**
     * FileItemView reports a tap on its check mark as action 5; it toggles that item like a click
     * in selection mode. The header menu reports action 3 with the list type to open.
     */
    override fun onModelAction(action: Int, model: Any?) {
        if (action == 3 && model is Int) listener?.openFragment(model)
        // Runs for every action. Items are matched by equality of their model among currentItems,
        // which under a search are only the visible rows; the header and unmatched models give -1,
        // so action 5 then does nothing.
        val position = adapter?.currentItems?.indexOfFirst { (it as? FileItemInfo)?.model == model } ?: -1
        if (action == 5 && position >= 0) listener?.onPositionChanged(position)
    }

    /**
     * A long click starts selection mode with the pressed item selected.
     */
    override fun onItemLongClick(position: Int) {
        // When the host refuses back navigation, a long click starts no selection.
        if (listener?.isBackAllowed() == false) return
        // Only the first long click turns selection mode on; inside selection mode a long click
        // just reports the position, as a plain click does there.
        if (adapter?.mode != SelectableAdapter.Mode.MULTI) {
            listener?.onSelectionChanged(true)
        }
        listener?.onPositionChanged(position)
    }

    override fun showFileInfo(item: FileItemInfo?) {
        listener?.onItemSelected(item)
    }

    override fun refreshList(withReload: Boolean) {
        if (withReload) {
            presenter.loadFilesList(false)
        } else {
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * The root (0), music (1), video (2) and albums (3) lists start with the header menu of their
     * type; the manager keeps that first item out of sorting.
     */
    override fun showFiles(fileItems: List<IFlexible<*>>) {
        swipe?.isRefreshing = false
        // Example: type 2 gives MenuManagerTopInfo(2) followed by the files; type 5 gives the
        // files alone.
        val header = if (type in 0..3) listOf(MenuManagerTopInfo(type)) else emptyList()
        val items = (header + fileItems).toMutableList()
        if (adapter?.hasFilter() != true) {
            adapter?.updateDataSet(items)
        } else {
            // Under a filter it has applied FlexibleAdapter keeps its old rows and forgets the
            // unfiltered list: the new list goes in through an empty filter (or unfiltered, if none
            // was applied yet), then onUpdateFilterView applies the search to it again.
            pendingFilter = adapter?.getFilter(String::class.java)
            adapter?.setFilter("")
            // Example: search "abc" is applied and a new list arrives. The empty filter now
            // differs from "abc", so filterItems shows the whole new list and the adapter's
            // onUpdateFilterView callback applies "abc" again. If "abc" was set but never applied,
            // no filtering runs, so the callback is made here by hand.
            if (adapter?.hasNewFilter("") == true) {
                adapter?.filterItems(items)
            } else {
                adapter?.updateDataSet(items)
                onUpdateFilterView(items.size)
            }
        }
        // Judged on the files alone, so a list holding only the header still shows the empty
        // state.
        noDataView?.state = if (fileItems.isEmpty()) ItemListState.EMPTY else ItemListState.ALL_READY
    }

    override fun onUpdateFilterView(size: Int) {
        // The pending search is cleared before filterItems, because that filtering calls this
        // method again; the second call finds nothing pending and returns, ending the cycle.
        val filter = pendingFilter ?: return
        pendingFilter = null
        adapter?.setFilter(filter)
        adapter?.filterItems()
    }

    override fun updateFiles(fileItems: List<IFlexible<*>>) {
        // Unlike showFiles, adds no header and leaves the spinner, the search and the empty state
        // as they are.
        adapter?.updateDataSet(fileItems.toMutableList())
    }

    override fun showEmptyMessage() {
        noDataView?.setEmptyMessageTextRes(R.string.text_empty_list)
        noDataView?.state = ItemListState.EMPTY
    }

    override fun showMessage(text: Int) {
        swipe?.isRefreshing = false
        showSnack(getString(text))
    }

    override fun showLoading(show: Boolean) {
        if (show) showLoading() else hideLoading()
    }

    override fun openNextFragment(type: Int, path: String, name: String, cloudData: String) {
        listener?.openFragment(type, path, name, cloudData)
    }

    override fun openPath(type: Int, path: String, name: String) {
        listener?.openFragment(type, path, name)
    }

    override fun getSelectionCount(): Int = type

    override fun dismissDialog() {
        swipe?.isRefreshing = false
        hideLoading()
    }

    override fun showPath(path: String) {
        listener?.onPathChanged(path)
    }

    override fun filterList(query: String) {
        adapter?.setFilter(query)
        adapter?.filterItems()
    }

    override fun getCurrentFolder(): String = path

    override fun getFolderName(): String = name

    override fun cloudParam(): String = cloudData

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Whatever the request, result or data, the list is reloaded from the presenter on return.
        super.onActivityResult(requestCode, resultCode, data)
        refreshList(true)
    }
}
