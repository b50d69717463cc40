/*
 * Hosts a stack of child MultimediaFragment screens in R.id.flManagerContainer and runs the shared
 * toolbar, search, sorting and multi-selection for whichever list the current child shows. A child
 * hands over its views and adapter through setupList, which records them with a StateData for the
 * screen type. onSelectionChanged then derives the canShow* flags that onPrepareOptionsMenu
 * applies to the menu. Opening a non-root screen goes through openFragment, which queues the
 * request in pendingState and asks the presenter to check permissions; stateReady or
 * showFileOpened later turn a state into a fragment via restoreState. Back handling unwinds search
 * first, then selection, then the child back stack, where rootTag marks the root entry.
 */
package code.ui.main_section_manager._self

import android.annotation.SuppressLint
import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.PopupMenu

import androidx.appcompat.widget.SearchView
import androidx.core.view.MenuItemCompat
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import code.SuperCleanerApp
import code.data.ActionMenuItem
import code.data.FileItem
import code.data.InteractivePath
import code.data.adapters.file.FileItemInfo
import code.data.adapters.interactivePathItem.InteractivePathItem
import code.di.PresenterComponent
import code.ui.base.BaseFragment
import code.ui.base.PresenterFragment
import code.ui.dialogs.TextEditDialog
import code.ui.main_section_manager.filesTransferOnPC.FilesPCActivity
import code.ui.main_section_manager.item.MultimediaFragment
import code.ui.main_section_manager.workWithFile._self.FileWorkActivity
import code.ui.widget.SelectedItemActionMenuView
import code.utils.PhUtils
import code.utils.Res
import code.utils.bindView
import code.utils.setMargins
import code.utils.WorkWithInternalStorageAndSdCard.extensions.getFileName
import code.utils.WorkWithInternalStorageAndSdCard.extensions.getParentPath
import code.utils.WorkWithInternalStorageAndSdCard.extensions.isPathOnInternalStorage
import code.utils.consts.Action
import code.utils.consts.ActivityRequestCode
import code.utils.consts.Category
import code.utils.consts.ScreenName
import code.utils.interfaces.IModelView
import code.utils.interfaces.IMultimedia
import code.utils.interfaces.ISelectedMenu
import code.utils.tools.FileTools
import code.utils.tools.StorageTools
import code.utils.tools.Tools

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.belreren.R

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.SelectableAdapter
import eu.davidea.flexibleadapter.items.IFlexible

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.File

import javax.inject.Inject

/**
 * Implements the view side of SectionManagerContract, the callbacks from child screens
 * (IMultimedia, IModelView.Listener) and SearchView query events; every list operation acts on the
 * adapter last handed over by setupList.
 */
@SuppressLint("ValidFragment")
class SectionManagerFragment : PresenterFragment(),
    SectionManagerContract.View,
    IMultimedia,
    IModelView.Listener,
    SearchView.OnQueryTextListener {

    /**
     * Whether the sort action is offered; set from isNavigableType in updateModeFlags and applied
     * to the menu in onPrepareOptionsMenu.
     */
    private var canShowSorting: Boolean = false
    /**
     * Filter text last applied to the adapter by onQueryTextChange; onSelectionChanged uses it to
     * narrow the list when selection starts and to reload the child list when selection ends, then
     * resets it to empty.
     */
    private var filterText: String = ""
    /**
     * Query received by onSearchQuery before the search menu item existed; initSearchView replays
     * it once the menu is built.
     */
    private var pendingQuery: String? = null
    /**
     * Screen descriptor holding the type code, path, display name and cloud data, which is enough
     * for restoreState to rebuild a child fragment.
     */
    private data class StateData(val type: Int, val path: String?, val name: String?, val cloudData: String?)
    /**
     * Descriptor of the screen currently shown, written only by setupList; its type drives header
     * handling, the sort options and the menu flags.
     */
    private var state: StateData? = null
    /**
     * Screen requested by openFragment but not opened yet; stateReady opens it and clears it, and
     * showEmptyState drops it.
     */
    private var pendingState: StateData? = null
    /**
     * Code of the active sort: 0/1 name A-Z/Z-A, 2/3 size to low/big, 4/5 cache to low/big, 6/7
     * date to old/new, 8/9 count to low/lot; updateSortMenu hides the option matching it.
     */
    private var sortType: Int = 0
    @Inject
    lateinit var presenter: SectionManagerContract.Presenter
    private var searchView: SearchView? = null
    private var searchMenuItem: MenuItem? = null
    private var recyclerView: RecyclerView? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var fab: FloatingActionButton? = null
    /**
     * Adapter of the current child's RecyclerView, taken in setupList; it stays null until the
     * first child reports in, so every use is null-safe.
     */
    private var adapter: FlexibleAdapter<IFlexible<*>>? = null
    /**
     * Path of the current screen, used by getStoragePath as the folder-creation target for types
     * other than 13 and 14.
     */
    private var currentPath: String? = null
    /**
     * Start options set through newInstance and used once in onViewReady.
     */
    private var startType: Int? = null
    private var startPath: String? = null
    private var canShowSelection: Boolean = false
    private var canShowNavigation: Boolean = false
    private var canShowSearch: Boolean = false
    private val layoutId: Int = R.layout.fragment_section_manager
    private val rootTag = "root_fragment"
    /**
     * Cloud data of the current screen; a non-empty value hides the compress and extract actions
     * in selection mode.
     */
    var cloudData: String = ""
        private set
    /**
     * When true, handleBackNavigation returns straight to the first back-stack entry instead of
     * popping one level.
     */
    private var withFastExit: Boolean? = false
    /**
     * Last title saved by setTitle; restored when selection ends so that the selected/total
     * counter is replaced.
     */
    private var currentTitle: String = ""

    /**
     * Action bar shown during multi-selection; its model holds the selected paths and is refreshed
     * on every toggle.
     */
    private val selectedActionMenu: SelectedItemActionMenuView by bindView(R.id.llMenuAction)
    private val swipeLazy: SwipeRefreshLayout by bindView(R.id.swipe)

    companion object {
        // Creates the fragment and stores the start options on the instance through withArguments.
        fun newInstance(
            path: String? = null,
            typeFragment: Int? = null,
            withFastExit: Boolean? = false
        ) = SectionManagerFragment().withArguments(path, typeFragment, withFastExit)
    }

    /**
     * Returns the host activity, typed as FragmentActivity.
     */
    override fun getContext(): FragmentActivity? = activity

    /**
     * Shows every sort option except the active one, and limits the cache options to type 4, the
     * count options to type 3 and the date options to types other than 4. Example: type 4 with
     * sortType 2 leaves name A-Z, name Z-A, size to big and both cache options visible, while date
     * and count are hidden.
     */
    private fun updateSortMenu(menu: Menu?) {
        menu?.findItem(R.id.action_by_name_a_z)?.isVisible = sortType != 0
        menu?.findItem(R.id.action_by_name_z_a)?.isVisible = sortType != 1
        menu?.findItem(R.id.action_by_size_to_low)?.isVisible = sortType != 2
        menu?.findItem(R.id.action_by_size_to_big)?.isVisible = sortType != 3

        menu?.findItem(R.id.action_by_cache_to_low)?.isVisible = (getStateType() == 4) and (sortType != 4)
        menu?.findItem(R.id.action_by_cache_to_big)?.isVisible = (getStateType() == 4) and (sortType != 5)

        menu?.findItem(R.id.action_by_date_to_old)?.isVisible = ((getStateType() != 4) and (sortType != 6))
        menu?.findItem(R.id.action_by_date_to_new)?.isVisible = ((getStateType() != 4) and (sortType != 7))

        menu?.findItem(R.id.action_by_count_to_lot)?.isVisible = ((getStateType() == 3) and (sortType != 9))
        menu?.findItem(R.id.action_by_count_to_low)?.isVisible = ((getStateType() == 3) and (sortType != 8))
    }

    /**
     * Keeps the values in plain fields rather than in the arguments Bundle, so they live only on
     * this instance; returns the same instance so newInstance can chain it.
     */
    private fun withArguments(
        path: String?,
        typeFragment: Int?,
        withFastExit: Boolean?
    ): SectionManagerFragment {
        startPath = path
        startType = typeFragment
        this.withFastExit = withFastExit
        return this@SectionManagerFragment
    }

    /**
     * Recomputes the menu flags. Type 17 returns early and keeps the previous flags. Search is
     * hidden for type 0 and during selection; create folder follows isStorageType and sorting
     * follows isNavigableType, and both of those read state rather than the type argument.
     */
    private fun updateModeFlags(needShowSelection: Boolean, type: Int?) {
        if (type == 17) return
        canShowSearch = type != 0 && !needShowSelection
        canShowNavigation = isStorageType()
        canShowSelection = needShowSelection
        canShowSorting = isNavigableType()
    }

    /**
     * Applies the flags to the menu items; a null flag counts as false.
     */
    private fun updateMenuVisibility(
        menu: Menu?,
        canShowSearch: Boolean?,
        canShowSelection: Boolean?,
        canShowNavigation: Boolean?,
        canShowSorting: Boolean?
    ) {
        menu?.findItem(R.id.action_search)?.isVisible = canShowSearch == true
        menu?.findItem(R.id.action_select_all)?.isVisible = canShowSelection == true
        menu?.findItem(R.id.action_cancel)?.isVisible = canShowSelection == true
        menu?.findItem(R.id.action_create_folder)?.isVisible = canShowNavigation == true
        menu?.findItem(R.id.action_sorting)?.isVisible = canShowSorting == true
    }

    /**
     * Сортировка списка файлов по размеру
     *
     * @param isToSmall сортировка в обратном порядке
     */
    private fun sortedItemsBySize(isToSmall: Boolean) {
        // The comparator work runs on the io scheduler and the result is applied on the main
        // thread; the empty error handler leaves both the list and sortType unchanged when the
        // sort fails.
        val disposable = CompositeDisposable()
        val baseList = adapter?.currentItems
        disposable.add(
            Observable.just<List<IFlexible<*>>>(baseList)
                .subscribeOn(Schedulers.io())
                .map { currentList ->
                    withHeaderItems(
                        currentList,
                        if (isToSmall) skipHeaderItems(currentList).sortedWith(SortedItemsBySizeDescComparator(this))
                        else skipHeaderItems(currentList).sortedWith(SortedItemsBySizeComparator(this))
                    )
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { sortList ->
                        adapter?.updateDataSet(sortList)
                        // sortType changes only once the sorted list has been applied: 2 for
                        // descending, 3 for ascending.
                        sortType = if (isToSmall) 2 else 3
                    },
                    { }
                )
        )
    }

    /**
     * Sorts the whole list, including its first item. updateSortMenu offers the cache options only
     * for type 4, which skipHeaderItems treats as having no header. Like the size sort, it runs
     * off the main thread.
     */
    private fun sortedItemsByCacheSize(isToSmall: Boolean) {
        val disposable = CompositeDisposable()
        val baseList = adapter?.currentItems
        disposable.add(
            Observable.just<List<IFlexible<*>>>(baseList)
                .subscribeOn(Schedulers.io())
                .map { currentList ->
                    if (isToSmall) currentList.sortedWith(SortedItemsByCacheSizeDescComparator(this))
                    else currentList.sortedWith(SortedItemsByCacheSizeComparator(this))
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { sortList ->
                        adapter?.updateDataSet(sortList)
                        sortType = if (isToSmall) 4 else 5
                    },
                    { }
                )
        )
    }

    /**
     * Unlike the size and cache sorts, the date, count and name sorts run synchronously on the
     * calling thread through Tools helpers, and they keep any header item first.
     */
    private fun sortByDate(isToOld: Boolean) {
        adapter?.currentItems?.let { baseList ->
            val sortList =
                if (isToOld) Tools.sortByDateToOld(skipHeaderItems(baseList))
                else Tools.sortByDateToNew(skipHeaderItems(baseList))
            adapter?.updateDataSet(withHeaderItems(baseList, sortList))
            sortType = if (isToOld) 6 else 7
        }
    }

    private fun sortByCount(isToLow: Boolean) {
        adapter?.currentItems?.let { baseList ->
            adapter?.updateDataSet(
                withHeaderItems(
                    baseList,
                    if (isToLow) Tools.sortByCountToLow(skipHeaderItems(baseList)) else Tools.sortByCountToLot(
                        skipHeaderItems(
                            baseList
                        )
                    )
                )
            )
            // Sets 8 for to-low and 9 for to-lot; the count options appear only for type 3.
            sortType = if (isToLow) 8 else 9
        }
    }

    private fun sortByName(isToZ: Boolean) {
        adapter?.currentItems?.let { baseList ->
            val sortList =
                if (isToZ) Tools.sortByNameAToZ(skipHeaderItems(baseList))
                else Tools.sortByNameZToA(skipHeaderItems(baseList))
            adapter?.updateDataSet(withHeaderItems(baseList, sortList))
            // Sets 0 for A-Z and 1 for Z-A.
            sortType = if (isToZ) 0 else 1
        }
    }

    /**
     * Replaces the container's child and records the change on the child back stack, so each
     * opened screen becomes one entry; only the root is given a tag, which lets
     * handleBackNavigation recognise it.
     */
    private fun showFragment(fragment: BaseFragment, tag: String? = null) {
        childFragmentManager.beginTransaction().replace(R.id.flManagerContainer, fragment).addToBackStack(tag).commit()
    }

    /**
     * An empty target path shows an error toast instead of the dialog. That message is formatted
     * with an empty name, and a trailing pair of double quotes is removed if present. Otherwise
     * the dialog's CreateFolderDialogListener receives the path and this fragment.
     */
    private fun createFolderDialog(newFolderPath: String) {
        if (newFolderPath.isEmpty()) {
            Tools.showToast(Res.getString(R.string.text_could_not_create_folder, "").removeSuffix("\"\""))
        } else {
            val createFolderDialog = TextEditDialog()
            createFolderDialog.setTitle(R.string.create_folder_dialog_title)
            createFolderDialog.setHint(R.string.create_folder_dialog_hint)
            createFolderDialog.setFolderPath(newFolderPath)
            createFolderDialog.setListener(CreateFolderDialogListener(newFolderPath, this))
            createFolderDialog.show(parentFragmentManager, "createFolder")
        }
    }

    /**
     * Sort key for cache size. The item must be a FileItemInfo, or the cast throws
     * ClassCastException; a missing model or file gives null.
     */
    fun cacheSizeKey(item: IFlexible<*>): Long? {
        val fileItemInfo = item as FileItemInfo
        return fileItemInfo.model?.file?.cacheSize
    }

    /**
     * Sort key for file size. A null or zero stored size falls back to FileTools.calculateFileSize
     * on the file's path, which touches the file system; when there is no path, the null or zero
     * value is returned as it is.
     */
    fun fileSizeKey(item: IFlexible<*>): Long? {
        val fileItemInfo = item as FileItemInfo
        var fileSize = fileItemInfo.model?.file?.fileSize
        if ((fileSize ?: 0L) == 0L) {
            fileItemInfo.model?.file?.path?.let {
                fileSize =
                    FileTools.calculateFileSize(File(it))
            }
        }
        return fileSize
    }

    /**
     * Tells a host that implements ISelectedMenu which menu entry matches the screen type; when
     * mapTypeId returns -1, nothing is sent.
     */
    private fun notifyMenuType(typeFragment: Int) {
        (activity as? ISelectedMenu)?.let { menuActivity ->
            IMultimedia.Type.mapTypeId(typeFragment)
                .takeIf { it != -1 }
                ?.let { menuType ->
                    menuActivity.onMenuSelected(menuType)
                }
        }
    }

    @JvmName("selectedActionMenuOrNull")
    private fun getSelectedActionMenu(): SelectedItemActionMenuView {
        return selectedActionMenu
    }

    /**
     * Only a visible FAB is touched; its bottom margin is set to R.dimen.margin_fab.
     */
    private fun updateFabMargin(needUp: Boolean) {
        if ((fab?.visibility != View.VISIBLE)) return
        fab?.layoutParams
        fab?.setMargins(
            bottom = resources.getDimension(R.dimen.margin_fab).toInt()
        )
        fab?.invalidate()
    }

    /**
     * Folder used by create-folder: StorageTools.getInternalStoragePathM for type 13,
     * getSDCardPathM for type 14, and otherwise currentPath. An unset currentPath becomes empty,
     * which createFolderDialog rejects with a toast.
     */
    private fun getStoragePath(): String {
        return when (getStateType()) {
            13 -> {
                StorageTools.getInternalStoragePathM()
            }
            14 -> {
                StorageTools.getSDCardPathM()
            }
            else -> {
                this@SectionManagerFragment.currentPath.orEmpty()
            }
        }
    }

    /**
     * Opens the screen described by data, and a non-null path overrides the stored one. Type -1
     * does nothing, 14 opens the SD card screen, 28 documents, 5 cloud media and 6 launches
     * FilesPCActivity; any other type becomes a MultimediaFragment of that type.
     */
    private fun restoreState(path: String?, data: StateData) {
        val targetPath = path ?: data.path
        when (data.type) {
            -1 -> Unit
            14 -> openSdCard()
            28 -> openDocuments(targetPath, data.name)
            5 -> openCloudMedia(targetPath, data.name, data.cloudData)
            6 -> openFilesTransferPc()
            else -> showFragment(
                MultimediaFragment.createForType(
                    data.type,
                    targetPath,
                    this@SectionManagerFragment,
                    data.name,
                    data.cloudData
                )
            )
        }
    }

    /**
     * Collects the FileItem models at the adapter's selected positions, in that order; items
     * without a model or file are skipped, and a missing adapter gives an empty list.
     */
    private fun getSelectedFiles(): ArrayList<FileItem> {
        val selectedList: ArrayList<FileItem> = arrayListOf()
        adapter?.selectedPositions?.let {
            for (position in it) {
                val item = (adapter?.getItem(position) as FileItemInfo?)
                item?.model?.file?.let { file ->
                    selectedList.add(file)
                }
            }
        }

        return selectedList
    }

    // For these types the first list item is a header that is kept out of sorting
    private fun skipHeaderItems(list: List<IFlexible<*>>): List<IFlexible<*>> {
        // For types 1 to 3 the list must hold at least one item, because subList(1, size) needs a
        // size of 1 or more; for example, [H, a, b] becomes [a, b].
        return when (getStateType()) {
            1, 2, 3 -> {
                list.subList(1, list.size)
            }
            else -> list
        }
    }

    private fun getSwipeRefreshLayout() = swipeLazy

    /**
     * Null until setupList first runs, so every type comparison fails before then.
     */
    private fun getStateType(): Int? = state?.type

    /**
     * Reverses skipHeaderItems: for types 1 to 3 it puts baseList[0] back in front of the sorted
     * rest. Example: base [H, c, a, b] with sorted rest [a, b, c] gives [H, a, b, c]; other types
     * return the sorted list unchanged.
     */
    private fun withHeaderItems(
        baseList: List<IFlexible<*>>, sortedList: List<IFlexible<*>>): List<IFlexible<*>> {
        val list = arrayListOf<IFlexible<*>>()
        when (getStateType()) {
            1, 2, 3 -> {
                list.add(baseList[0])
                list.addAll(sortedList)
            }
            else -> list.addAll(sortedList)
        }

        return list
    }

    /**
     * Binds the SearchView from the action_search item, sets it up as a filter field with a Done
     * action and no fullscreen keyboard, and routes its queries to this fragment. Both
     * expand-listener callbacks return true, so expanding and collapsing are never blocked.
     */
    private fun initSearchView(menu: Menu?) {
        Tools.logDebug(TAG, "onCreateOptionsMenu setup SearchView!")
        val searchManager = (activity?.getSystemService(Context.SEARCH_SERVICE) as SearchManager)
        searchMenuItem = menu?.findItem(R.id.action_search)
        searchMenuItem?.let { item ->
            MenuItemCompat.setOnActionExpandListener(
                item,
                object : MenuItemCompat.OnActionExpandListener {
                    override fun onMenuItemActionExpand(item: MenuItem): Boolean = true

                    override fun onMenuItemActionCollapse(item: MenuItem): Boolean = true
                }
            )
            searchView = MenuItemCompat.getActionView(
                searchMenuItem
            ) as SearchView
            searchView?.inputType = InputType.TYPE_TEXT_VARIATION_FILTER
            searchView?.imeOptions = EditorInfo.IME_FLAG_NO_FULLSCREEN or EditorInfo.IME_ACTION_DONE
            searchView?.queryHint = getString(R.string.action_search)
            searchView?.setSearchableInfo(searchManager.getSearchableInfo(activity?.componentName))
            searchView?.setOnQueryTextListener(this@SectionManagerFragment)

            // A query that arrived before the menu existed is replayed now that searchMenuItem is
            // set.
            val pending = pendingQuery
            if (!pending.isNullOrEmpty()) {
                onSearchQuery(pending)
            }
        }
    }

    private fun isRootType(type: Int): Boolean {
        return type == 0
    }

    /**
     * Type codes for which openFragment first pops back to the first back-stack entry before
     * queuing the new screen.
     */
    private fun isListType(type: Int): Boolean {
        return type == 4 ||
            type == 3 ||
            type == 1 ||
            type == 2 ||
            type == 6 ||
            type == 5 ||
            type == 28
    }

    /**
     * Copies the list's layout params into FrameLayout params with a zero bottom margin and
     * requests a layout pass, then adjusts the FAB.
     */
    private fun updateListLayout(isSelection: Boolean) {
        recyclerView?.let { list ->
            val params = FrameLayout.LayoutParams(list.layoutParams)
            params.bottomMargin = 0
            list.layoutParams = params
            list.requestLayout()
        }
        updateFabMargin(isSelection)
    }

    /**
     * Types 13, 14, 16 and 25 allow the create-folder action.
     */
    private fun isStorageType(): Boolean {
        return getStateType() == 16 || getStateType() == 13 ||
            getStateType() == 14 || getStateType() == 25
    }

    /**
     * Types 1, 2, 3, 4, 13, 14, 16 and 22 allow the sort action.
     */
    private fun isNavigableType(): Boolean {
        return getStateType() == 16 || getStateType() == 13 ||
            getStateType() == 14 || getStateType() == 4 ||
            getStateType() == 1 || getStateType() == 2 ||
            getStateType() == 22 || getStateType() == 3
    }

    private fun openCloudMedia(path: String?, name: String?, cloudData: String?) {
        showFragment(MultimediaFragment.createForType(5, path, this, name, cloudData))
    }

    /**
     * The documents screen is always created with withFastExit set to true.
     */
    private fun openDocuments(path: String?, name: String?) {
        showFragment(
            MultimediaFragment.createForType(28, path, this, name, withFastExit = true)
        )
    }

    /**
     * The SD card screen is created with an empty path, name and cloud data.
     */
    private fun openSdCard() {
        showFragment(MultimediaFragment.createForType(14, "", this, "", ""))
    }

    private fun clearPendingState() {
        pendingState = null
    }

    /**
     * Returns early while a child is shown and the back stack is not empty. Otherwise it clears
     * the whole child back stack, adds a fresh root tagged with rootTag and tells the host to
     * select menu type 0.
     */
    private fun showRoot() {
        if (childFragmentManager.findFragmentById(R.id.flManagerContainer) != null && childFragmentManager.backStackEntryCount > 0) return
        childFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        showFragment(MultimediaFragment.createForType(0, null, this), rootTag)
        notifyMenuType(0)
    }

    /**
     * Reports the screen view through two analytics calls, using the same screen name as both name
     * and label.
     */
    private fun logScreenView() {
        PhUtils.trackScreen("file_manager")
        Tools.trackEvent(
            Action.openScreen(),
            Bundle().apply {
                putString("screen_name", ScreenName.fileManager())
                putString("category", Category.screen())
                putString("label", ScreenName.fileManager())
            }
        )
    }

    /**
     * Pass saveAsCurrent as false for passing titles such as selection counters, so currentTitle
     * keeps the real title for later restore; the host hears of the change only if it implements
     * ISelectedMenu.
     */
    private fun setTitle(title: String, saveAsCurrent: Boolean = true) {
        if (saveAsCurrent) { currentTitle = title }
        (activity as? ISelectedMenu)?.onTitleChanged(title)
    }

    override fun isBackAllowed(): Boolean {
        return super<IMultimedia>.isBackAllowed()
    }

    /**
     * Drops any queued screen, so a later stateReady opens nothing.
     */
    override fun showEmptyState() {
        clearPendingState()
    }

    /**
     * Logs, then navigates back away from the screen that could not be opened.
     */
    override fun showError() {
        Tools.log(TAG, "notGrantedHiddenFolderPermission()")

        handleBackNavigation()
    }

    /**
     * Shows the sort popup anchored at view, with its options filtered by updateSortMenu. Each
     * click starts the matching sort and re-runs updateSortMenu, and every click is reported as
     * handled. The size and cache sorts update sortType only after their background work finishes.
     */
    @SuppressLint("RestrictedApi")
    fun showSortMenu(view: View) {
        val popup = PopupMenu(view.context, view)
        val inflater = popup.menuInflater
        inflater.inflate(R.menu.menu_sort_application, popup.menu)

        updateSortMenu(popup.menu)

        popup.setOnMenuItemClickListener { item ->
            return@setOnMenuItemClickListener when (item?.itemId) {
                R.id.action_by_size_to_low -> {
                    sortedItemsBySize(true)
                    true
                }
                R.id.action_by_size_to_big -> {
                    sortedItemsBySize(false)
                    true
                }
                R.id.action_by_cache_to_low -> {
                    sortedItemsByCacheSize(true)
                    true
                }
                R.id.action_by_cache_to_big -> {
                    sortedItemsByCacheSize(false)
                    true
                }
                R.id.action_by_name_a_z -> {
                    sortByName(true)
                    true
                }
                R.id.action_by_name_z_a -> {
                    sortByName(false)
                    true
                }
                R.id.action_by_date_to_old -> {
                    sortByDate(true)
                    true
                }
                R.id.action_by_date_to_new -> {
                    sortByDate(false)
                    true
                }
                R.id.action_by_count_to_low -> {
                    sortByCount(true)
                    true
                }
                R.id.action_by_count_to_lot -> {
                    sortByCount(false)
                    true
                }
                else -> true
            }.also { updateSortMenu(popup.menu) }
        }

        popup.show()
    }

    /**
     * Type 0 pops the entire child back stack and shows the root directly with the given data. Any
     * other type first pops back to the first entry when it is a list type, then queues the
     * request in pendingState.
     */
    override fun openFragment(typeFragment: Int, path: String, name: String, cloudData: String) {
        notifyMenuType(typeFragment)
        if (isRootType(typeFragment)) {
            onScrollTo(0)
            showFragment(MultimediaFragment.createForType(typeFragment, path, this, name, cloudData))
        } else {
            if (isListType(typeFragment)) {
                onScrollTo(1)
            }
            pendingState = StateData(typeFragment, path, name, cloudData)
            // pendingState now holds a non-zero type, so isSelectionMode is true here and the
            // presenter is asked to check permissions; the screen opens later, in stateReady.
            if (isSelectionMode()) {
                presenter.checkAndRequestPermissions()
            }
        }
    }

    /**
     * Filters the adapter only when the text differs from the current filter and selection is off,
     * then records it in filterText. Pull-to-refresh stays disabled while any filter is active.
     * Always returns true.
     */
    override fun onQueryTextChange(newText: String): Boolean {
        adapter?.let {
            if (it.hasNewFilter(newText) && !canShowSelection) {
                it.setFilter(newText)
                it.filterItems()
                filterText = newText
            }
            getSwipeRefreshLayout().isEnabled = !it.hasFilter()
        }
        return true
    }

    /**
     * Toggles one item. When no items remain selected, selection mode ends; otherwise the title
     * becomes selected/total over the FileItemInfo items, so 3 of 12 gives 3/12, and currentTitle
     * is not overwritten.
     */
    override fun onPositionChanged(position: Int) {
        adapter?.toggleSelection(position)
        if (adapter?.selectedItemCount == 0) {
            onSelectionChanged(false)
        } else {
            setTitle("${adapter?.selectedItemCount}/${adapter?.currentItems?.filterIsInstance<FileItemInfo>()?.size}", false)
        }

        // The action menu always receives the currently selected paths, and an empty list when
        // none are selected.
        getSelectedActionMenu().model =
            ActionMenuItem(
                ArrayList(getSelectedFiles().map {
                    it.path
                })
            )
    }

    /**
     * Reopens the current screen (state, not pendingState) with the given path; nothing happens
     * before setupList has run.
     */
    override fun showFileOpened(path: String) {
        Tools.log(TAG, "grantedHiddenFolderPermission()")

        state?.let { data ->
            restoreState(path, data)
        }
    }

    /**
     * With at most one entry, only showRoot runs; otherwise one entry is first popped
     * asynchronously. Any exception is logged, not rethrown.
     */
    override fun onRefresh() {
        try {
            if (childFragmentManager.backStackEntryCount <= 1) {
                showRoot()
            } else {
                childFragmentManager.popBackStack()
                showRoot()
            }
        } catch (e: Throwable) {
            Tools.logError(TAG, "onPressBack", e)
        }
    }

    /**
     * Pops the entry at index toPosition and every entry above it. Example: stack [root, A, B]
     * with toPosition 1 leaves [root], toPosition 0 empties the stack, and an index at or past the
     * count does nothing.
     */
    override fun onScrollTo(toPosition: Int) {
        if (childFragmentManager.backStackEntryCount > toPosition) {
            val entry = childFragmentManager.getBackStackEntryAt(toPosition)
            childFragmentManager.popBackStack(entry.id, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
    }

    /**
     * A submitted query is handled the same way as a text change.
     */
    override fun onQueryTextSubmit(query: String): Boolean {
        return onQueryTextChange(query)
    }

    /**
     * Switches the adapter between MULTI and IDLE, marks each FileItemInfo model with selectedMode
     * 1 or 0 and redraws. It then recomputes the menu flags and the layout, and blocks
     * pull-to-refresh while selecting.
     */
    override fun onSelectionChanged(selection: Boolean) {
        adapter?.mode = if (selection) SelectableAdapter.Mode.MULTI else SelectableAdapter.Mode.IDLE
        adapter?.currentItems?.let { list ->
            list.forEachIndexed { _, iFlexible ->
                (iFlexible as? FileItemInfo)?.let { fileItemInfo ->
                    fileItemInfo.model?.selectedMode =
                        if (selection) 1 else 0
                }
            }
            adapter?.notifyDataSetChanged()
        }

        updateModeFlags(selection, state?.type)
        updateListLayout(selection)
        swipeRefreshLayout?.isEnabled = !selection
        if (selection) {
            getSelectedActionMenu().visibility = View.VISIBLE
            getSelectedActionMenu().setCompressVisible(cloudData.isEmpty())
            getSelectedActionMenu().setExtractMenuVisible(cloudData.isEmpty())
            // Entering selection with a filter active replaces the data set with the FileItemInfo
            // items whose name contains filterText, ignoring case, and then clears the adapter
            // filter, so selection works on a plain list. Items that are not FileItemInfo are
            // dropped.
            if (filterText.isNotEmpty()) {
                val filterList =
                    adapter?.currentItems?.filterIsInstance<FileItemInfo>()
                        ?.filter { item -> item.model?.file?.name?.contains(
                            filterText, ignoreCase = true) ?: false
                        }
                adapter?.updateDataSet(filterList)
                adapter?.setFilter("")
                adapter?.filterItems()
            }
        } else {
            getSelectedActionMenu().visibility = View.GONE
            adapter?.clearSelection()
            setTitle(currentTitle)
            // Leaving selection after that narrowing asks the visible child to reload its full
            // list, then forgets the filter.
            if (filterText.isNotEmpty()) {
                (childFragmentManager.findFragmentById(R.id.flManagerContainer) as? MultimediaFragment)?.let {
                    if (it.isAdded && (activity != null)) {
                        it.refreshList(true)
                    }
                }
                filterText = ""
            }
        }
        // Rebuilds the menu so that onPrepareOptionsMenu applies the new flags.
        activity?.invalidateOptionsMenu()
    }

    /**
     * Stores the query while the menu is not built yet; otherwise it expands search and sets the
     * query with submit on, which reaches onQueryTextSubmit.
     */
    override fun onSearchQuery(query: String) {
        val item = searchMenuItem
        if (item == null) {
            pendingQuery = query
            return
        }

        pendingQuery = null
        item.expandActionView()
        searchView?.setQuery(query, true)
    }

    /**
     * Opens the queued screen, if there is one, with the given path, then clears the queue so the
     * screen opens only once.
     */
    override fun stateReady(path: String?) {
        Tools.log(TAG, "stateReady($path)")

        val data = pendingState ?: return
        restoreState(path, data)
        clearPendingState()
    }

    override fun initViews() {
        presenter.attachView(this@SectionManagerFragment)
    }

    /**
     * Returns the type code of the queued screen, else of the current screen, or null when neither
     * exists.
     */
    override fun getSelectedCount(): Int? {
        return (pendingState ?: state)?.type
    }

    /**
     * True when that type is known and is not 0.
     */
    override fun isSelectionMode(): Boolean {
        val selectedCount = getSelectedCount() ?: return false
        return !isRootType(selectedCount)
    }

    /**
     * Handles back in priority order, and each step ends the call: collapse an open SearchView,
     * else leave multi-selection, else call showRoot when there is at most one entry. Otherwise,
     * if the entry below the top is the root, the host is told menu type 0. Then withFastExit true
     * pops back to the first entry, any other value pops one entry immediately, and showRoot runs.
     */
    fun handleBackNavigation() {
        when {
            searchView.takeUnless { it?.isIconified ?: true }?.also {
                it.setIconified(true)
            } != null -> return
            adapter.takeIf { it?.mode == SelectableAdapter.Mode.MULTI }?.also {
                onSelectionChanged(false)
            } != null -> return
            childFragmentManager.backStackEntryCount.takeIf { it <= 1 }?.also {
                showRoot()
            } != null -> return
            else -> {
                if (rootTag == childFragmentManager.getBackStackEntryAt(childFragmentManager.backStackEntryCount - 2).name) {
                    notifyMenuType(0)
                }
                // also returns the non-null Boolean, so the elvis branch runs only when
                // withFastExit is not true.
                withFastExit
                    .takeIf { it == true }
                    ?.also {
                        onScrollTo(1)
                    }
                    ?: childFragmentManager.popBackStackImmediate()
                showRoot()
            }
        }
    }

    /**
     * Reloads the child list and shows a success toast, naming the folder when nameDir is not
     * empty.
     */
    override fun showDirectoryName(nameDir: String) {
        (childFragmentManager.findFragmentById(R.id.flManagerContainer) as? MultimediaFragment)?.let {
            if (it.isAdded && (activity != null)) {
                it.refreshList(true)
            }
        }

        Tools.showToast(
            if (nameDir.isNullOrEmpty()) getString(R.string.message_success_action)
            else getString(R.string.create_folder_success_dialog_title, nameDir)
        )
    }

    /**
     * Rebuilds the back stack from scratch: a tagged root, then one fragment per path item, with
     * type 13 for paths on internal storage and 16 otherwise. withoutLastLevel skips the last
     * item, so 3 items give the root plus 2 levels. Each item must be an InteractivePathItem, or
     * the cast throws.
     */
    override fun openPath(listPaths: InteractivePath, withoutLastLevel: Boolean, withFastExit: Boolean) {
        childFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        showFragment(MultimediaFragment.createForType(0, null, this), rootTag)
        val listPathSize = if (withoutLastLevel) listPaths.pathItems.size - 1 else listPaths.pathItems.size

        for (i in 0 until listPathSize) {
            (listPaths.pathItems[i] as InteractivePathItem)
                .let { interactivePathItem ->
                    showFragment(
                        MultimediaFragment.createForType(
                            if (SuperCleanerApp.appContext.isPathOnInternalStorage(interactivePathItem.path))
                                13
                            else
                                16,
                            interactivePathItem.path,
                            this@SectionManagerFragment,
                            interactivePathItem.name,
                            withFastExit = withFastExit
                        )
                    )
                }
        }
    }

    /**
     * Copy results end selection and are forwarded to the visible child; other request codes go to
     * the default handling.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            ActivityRequestCode.COPY_ACTIVITY.code -> {
                this@SectionManagerFragment.onSelectionChanged(false)
                (childFragmentManager.findFragmentById(R.id.flManagerContainer) as? MultimediaFragment)
                    ?.onActivityResult(requestCode, resultCode, data)
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without this call, the options menu callbacks below are not invoked for this fragment.
        setHasOptionsMenu(true)
    }

    @SuppressLint("RestrictedApi")
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_manager, menu)

        super.onCreateOptionsMenu(menu, inflater)

        initSearchView(menu)
    }

    /**
     * Hands the presenter to the base class once the view has been built.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return super.onCreateView(inflater, container, savedInstanceState)
            .also {
                setPresenter(presenter)
            }
    }

    /**
     * Runs the action chosen in the selection menu on the selected files; with nothing selected,
     * each action shows the same no-files toast. Codes: -1 move, 0 delete, 1 rename, 2 send, 3
     * copy, 4 details, 6 compress, 7 extract; other codes are ignored.
     */
    override fun onModelAction(action: Int, model: Any?) {
        when (action) {
            -1 -> {
                this.getSelectedFiles().takeUnless {
                    it.isEmpty()
                }?.also {
                    FileWorkActivity.launchMove(this, it)
                } ?: Tools.showToast(Res.getString(R.string.text_error_no_files_selected))
            }
            0 -> {
                getSelectedFiles().takeUnless {
                    it.isEmpty()
                }?.also {
                    FileWorkActivity.launchDelete(this, it)
                } ?: Tools.showToast(Res.getString(R.string.text_error_no_files_selected))
            }
            1 -> {
                getSelectedFiles().takeUnless {
                    it.isEmpty()
                }?.also { list ->
                    if (list.size > 1) {
                        Tools.showToast(Res.getString(R.string.text_error_rename_few_files))
                    } else {
                        FileWorkActivity.launchRename(this, list[0])
                    }
                } ?: Tools.showToast(Res.getString(R.string.text_error_no_files_selected))
            }
            2 -> {
                getSelectedFiles().takeUnless { it.isEmpty() }?.also { list ->
                    list.forEach { item ->
                        File(item.path).takeIf { it.isDirectory }?.also {
                            // A folder on internal storage or the SD card aborts the whole send;
                            // return leaves onModelAction because forEach is inline.
                            if (StorageTools.isOnInternalStorage(item.path) || StorageTools.isOnSdCard(item.path)) {
                                Tools.showToast(Res.getString(R.string.text_error_cannot_send_folder))
                                return
                            }
                        }
                    }
                    presenter.sendFiles(list)
                } ?: Tools.showToast(Res.getString(R.string.text_error_no_files_selected))
            }
            3 -> {
                getSelectedFiles().takeUnless {
                    it.isEmpty()
                }?.also {
                    FileWorkActivity.launchCopy(this, it)
                } ?: Tools.showToast(Res.getString(R.string.text_error_no_files_selected))
            }
            4 -> {
                getSelectedFiles().takeUnless {
                    it.isEmpty()
                }?.also { list ->
                    if (list.size > 1) {
                        Tools.showToast(Res.getString(R.string.text_error_rename_few_files))
                    } else {
                        FileWorkActivity.launchDetails(this, list[0])
                    }
                } ?: Tools.showToast(Res.getString(R.string.text_error_no_files_selected))
            }
            6 -> {
                getSelectedFiles().takeUnless {
                    it.isEmpty()
                }?.also {
                    FileWorkActivity.launchCompress(this, it)
                } ?: Tools.showToast(Res.getString(R.string.text_error_no_files_selected))
            }
            7 -> {
                getSelectedFiles().takeUnless {
                    it.isEmpty()
                }?.also {
                    // Extract uses only the first selected file.
                    FileWorkActivity.launchExtract(this, it[0])
                } ?: Tools.showToast(Res.getString(R.string.text_error_no_files_selected))
            }
        }
    }

    /**
     * Handles the toolbar actions, then always takes its result from the base class.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_cancel -> onSelectionChanged(false)
            R.id.action_create_folder -> createFolderDialog(getStoragePath())
            R.id.action_select_all -> {
                // Counts only FileItemInfo items to get the total shown in the title.
                val itemsSize = adapter
                    ?.let { adapter ->
                        adapter.currentItems?.mapNotNull {
                            if (it is FileItemInfo) {
                                it
                            } else {
                                null
                            }
                        }?.size
                    }.toString()
                // The action view's selected flag toggles select-all: when it is selected, the
                // selection is cleared, giving 0/N; otherwise every item is selected, giving N/N,
                // for example 12/12.
                val title =
                    if (item.actionView?.isSelected == true) {
                        adapter?.clearSelection()
                        "0/$itemsSize"
                    } else {
                        adapter?.selectAll()
                        "$itemsSize/$itemsSize"
                    }

                item.actionView?.isSelected = item.actionView?.isSelected != true
                setTitle(title, false)
            }
            R.id.action_sorting -> {
                // The popup is anchored at the toolbar's sort view; if that view cannot be found,
                // nothing opens.
                activity?.findViewById<View>(R.id.action_sorting)?.let {
                    showSortMenu(it)
                }
            }
            else -> Unit
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Keeps the SearchView in step with the adapter filter: collapsed when there is no filter,
     * otherwise expanded with the filter text shown, not resubmitted and not focused. If no
     * SearchView exists yet, it is created here.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        when {
            searchView != null -> adapter?.let {
                if (!it.hasFilter()) {
                    Tools.logDebug(TAG, "onPrepareOptionsMenu Clearing SearchView!")
                    searchView?.setIconified(true)
                } else {
                    menu.findItem(R.id.action_search)?.expandActionView()
                    searchView?.setQuery(
                        it.getFilter(String::class.java),
                        false
                    )
                    searchView?.clearFocus()
                }
            }
            else -> {
                initSearchView(menu)
            }
        }

        // Menu items with custom FrameLayout action views do not pass clicks to
        // onOptionsItemSelected on their own, so each is wired by hand.
        menu.findItem(R.id.action_cancel)?.actionView.let { b ->
            if (b is FrameLayout) {
                b.setOnClickListener { onOptionsItemSelected(menu.findItem(R.id.action_cancel)) }
            }
        }

        menu.findItem(R.id.action_select_all)?.actionView.let { b ->
            if (b is FrameLayout) {
                b.setOnClickListener { onOptionsItemSelected(menu.findItem(R.id.action_select_all)) }
            }
        }

        menu.findItem(R.id.action_create_folder)?.actionView.let { b ->
            if (b is FrameLayout) {
                b.setOnClickListener { onOptionsItemSelected(menu.findItem(R.id.action_create_folder)) }
            }
        }

        menu.findItem(R.id.action_sorting)?.actionView.let { b ->
            if (b is FrameLayout) {
                b.setOnClickListener { onOptionsItemSelected(menu.findItem(R.id.action_sorting)) }
            }
        }

        // Visibility follows the flags computed by updateModeFlags.
        updateMenuVisibility(menu, canShowSearch, canShowSelection, canShowNavigation, canShowSorting)

        super.onPrepareOptionsMenu(menu)
    }

    override fun getLayoutResId(): Int = layoutId

    override fun getTitle(): String = currentTitle

    /**
     * Updates one item, or redraws the whole list when the item is null.
     */
    override fun onItemSelected(item: FileItemInfo?) {
        item?.let {
            adapter?.updateItem(it)
        } ?: run {
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Logs the screen, attaches the action menu with an empty model, and removes any earlier root
     * entry together with everything above it before building the first screen.
     */
    override fun onViewReady(view: View, savedInstanceState: Bundle?) {
        super.onViewReady(view, savedInstanceState)

        logScreenView()

        getSelectedActionMenu().listener = this@SectionManagerFragment
        getSelectedActionMenu().model = ActionMenuItem(arrayListOf())

        childFragmentManager.popBackStack(rootTag, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        // Without startPath the root is shown; with one, a type 27 screen opens at startPath,
        // named with getFileName of its parent path. A startType, if set, is then opened on top.
        if (startPath.isNullOrEmpty()) {
            showFragment(MultimediaFragment.createForType(0, null, this), rootTag)
        } else {
            val parentPath = startPath!!
                .getParentPath()
            showFragment(
                MultimediaFragment.createForType(27, startPath, this, parentPath.getFileName(), "")
            )
        }
        startType?.let { openFragment(it) }
    }

    fun openFilesTransferPc() {
        FilesPCActivity.openScreen(this)
    }

    /**
     * Receives the child's views: stores them, casts the adapter to FlexibleAdapter and sets state
     * with the type defaulting to 0. The title is then saved and onSelectionChanged(false) resets
     * selection and recomputes the menu flags, which is why it runs only after state is set.
     */
    override fun setupList(
        swipe: SwipeRefreshLayout?,
        list: RecyclerView?,
        fab: FloatingActionButton?,
        typeFragment: Int?,
        title: String,
        path: String,
        albumName: String?,
        cloudData: String,
        withFastExit: Boolean?
    ) {
        this.swipeRefreshLayout = swipe
        this.recyclerView = list
        this.fab = fab
        this.adapter = list?.adapter as FlexibleAdapter<IFlexible<*>>
        this.withFastExit = withFastExit
        this.state = StateData(typeFragment ?: 0, path, albumName, cloudData)
        this.cloudData = cloudData
        this.currentPath = path

        setTitle(title)
        onSelectionChanged(false)
    }

    /**
     * Injects the presenter and other dependencies into this fragment.
     */
    override fun injectDependencies(presenterComponent: PresenterComponent) {
        presenterComponent.injectSectionManagerFragment(this@SectionManagerFragment)
    }

    /**
     * Logs the path and passes it to the presenter to open.
     */
    override fun onPathChanged(path: String) {
        Tools.log(TAG, "checkAndRequestPermissionForHiddenFolder($path)")
        presenter.openPath(path)
    }
}
