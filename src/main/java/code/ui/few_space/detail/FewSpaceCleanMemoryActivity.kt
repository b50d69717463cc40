/*
 * Shows the trash found for a set of trash types, lets the user select entries, and drives
 * cleaning through a presenter. The companion `open` helpers put the type names into the
 * "TRASH_TYPE" intent extra, and `getTrashTypes` parses them back. Each scan request passes that
 * type list to `presenter.findTrash`. The presenter answers through the view callbacks, such as
 * `showTrashItems`, `updateCleanButton`, `setViewState` and `setCleaningStatus`. List clicks and
 * model actions go back to the presenter. `presenter` is lateinit, so injection must fill it
 * before any listener set up in `initScreen` fires, and `initViews` attaches the view.
 */
package code.ui.few_space.detail

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import code.data.CleaningStatus
import code.data.FileItem
import code.data.ProcessInfo
import code.data.TrashType
import code.data.adapters.base.ExpandableAdapterItem
import code.data.adapters.base.FlexibleModelAdapter
import code.data.items.BaseTrashItemView
import code.data.items.ExpandableItem
import code.data.items.ITrashItem
import code.data.items.InteriorItem
import code.data.items.InteriorTrashItemView
import code.data.items.TrashExpandableItemInfo
import code.di.PresenterComponent
import code.network.api.LogBody
import code.ui.base.PresenterActivity
import code.ui.dialogs.FeatureApkDialog
import code.ui.dialogs.LoadingDialog
import code.ui.dialogs.SimpleDialog
import code.ui.dialogs.SimpleDialogWithNotShowAgain
import code.ui.main_section_manager.workWithFile._self.FileWorkActivity
import code.ui.widget.CleaningStatusView
import code.ui.widget.CleaningTutorialView
import code.utils.Preferences
import code.utils.Res
import code.utils.bindView
import code.utils.consts.Action
import code.utils.consts.ActivityRequestCode
import code.utils.consts.Category
import code.utils.consts.Label
import code.utils.consts.Label1
import code.utils.consts.ScreenName
import code.utils.consts.Type
import code.utils.interfaces.IActivityOrFragment
import code.utils.interfaces.IBaseView
import code.utils.interfaces.IModelView
import code.utils.interfaces.ITag
import code.utils.interfaces.ITagImpl
import code.utils.managers.LocalNotificationManager
import code.utils.tools.ClearTools
import code.utils.tools.CustomToast
import code.utils.tools.FileTools
import code.utils.tools.Tools

import com.google.android.material.appbar.AppBarLayout
import com.belreren.R

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager

import java.io.File


class FewSpaceCleanMemoryActivity : PresenterActivity(), FewSpaceCleanMemoryContract.View,
        FlexibleAdapter.OnItemClickListener,
        IModelView.Listener,
        SwipeRefreshLayout.OnRefreshListener,
        IBaseView, ITag {

    /**
     * Launch helpers shared by all callers. Both helpers start the activity for a result with the
     * same `requestCode`, so the caller can tell its result apart in its own result handling.
     */
    companion object : ITagImpl {

        val activityClass: Class<*> = FewSpaceCleanMemoryActivity::class.java
        val requestCode: Int = ActivityRequestCode.FEW_SPACE_CLEAN_MEMORY_ACTIVITY.code

        fun open(objContext: Any, typeList: List<TrashType.Type>) {
            Tools.logDebug(TAG, "open($typeList)")
            // Enum values travel as their names, so [HIDDEN_CACHE, DOWNLOADS] becomes
            // ["HIDDEN_CACHE", "DOWNLOADS"], and `getTrashTypes` turns them back into types when
            // the screen needs them.
            val strTypeList: ArrayList<String> =
                    typeList.map { type -> type.name }.toCollection(ArrayList())
            openWithStringList(objContext, strTypeList, false)
        }

        fun openWithStringList(objContext: Any, typeList: ArrayList<String>, newTaskFlag: Boolean) {
            Tools.logDebug(TAG, "openWithStringList(${typeList.size}, $newTaskFlag)")
            val intent = Intent(Res.getContext(), activityClass)
                    .putStringArrayListExtra("TRASH_TYPE", typeList)
            // The new-task flag is added only when asked for, and `open` always passes false.
            if (newTaskFlag) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            Tools.startActivityForResultSafe(objContext, intent, requestCode)
        }
    }

    override val TAG: String = Companion.TAG

    private val layoutRes = R.layout.activity_cleaner_memory_detail

    /**
     * Cache for the parsed intent extra. It stays null until `getTrashTypes` parses the list
     * successfully.
     */
    private var trashTypes: List<TrashType.Type>? = null
    /**
     * Builds a new mutable copy on every read, so callers can't change the cache. It returns an
     * empty list when the extra is missing or can't be parsed.
     */
    override val trashTypeList: List<TrashType.Type>
        get() {
            val typeList: MutableList<TrashType.Type> = ArrayList()
            val types = getTrashTypes()
            if (types != null)
                for (trashType in types) typeList.add(trashType)
            return typeList
        }

    lateinit var presenter: FewSpaceCleanMemoryContract.Presenter

    private var adapter: FlexibleAdapter<ExpandableAdapterItem<ITrashItem, BaseTrashItemView<ITrashItem>>>? = null

    private val swipeRefresh by bindView<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
    private val cleanButton by bindView<Button>(R.id.btnClean)
    private val cleaningStatusView by bindView<CleaningStatusView>(R.id.vCleaningStatus)
    private val tutorialView by bindView<CleaningTutorialView>(R.id.vTutorial)
    private val recyclerView by bindView<RecyclerView>(R.id.list)
    private val appBar by bindView<AppBarLayout>(R.id.appBar)
    private val textView by bindView<TextView>(R.id.tvText)

    override fun getActivity(): AppCompatActivity = this

    override fun getActivityOrFragment(): IActivityOrFragment = this

    override val layoutId: Int get() = layoutRes

    /**
     * Parses lazily and keeps the result. When the intent or extras are missing, or conversion
     * throws, the error is logged and null is returned. The cache then stays null, so the next
     * call tries to parse again.
     */
    private fun getTrashTypes(): List<TrashType.Type>? {
        if (trashTypes == null) {
            trashTypes = if (intent == null || intent.extras == null) null
            else {
                try {
                    ClearTools.convertStrListToTrashTypeList(intent.extras!!.getStringArrayList(
                            "TRASH_TYPE"))
                } catch (ex: Throwable) {
                    Tools.logErrorWithThrowable(TAG, "get trash type error:", ex)
                    null
                }
            }
        }
        return trashTypes
    }

    override fun injectDependencies(presenterComponent: PresenterComponent) {
        presenterComponent.injectFewSpaceCleanMemoryActivity(this)
    }

    /**
     * Wires views, listeners and the adapter once at screen creation. It ends with the status view
     * inactive and the button showing a size of zero bytes.
     */
    override fun initScreen(savedInstanceState: Bundle?) {
        super.initScreen(savedInstanceState)

        //Toolbar
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        //SwipeRefreshLayout
        swipeRefresh
                ?.setColorSchemeResources(R.color.colorPrimary)
        swipeRefresh?.setOnRefreshListener(this)

        //onClickListener
        cleanButton?.setOnClickListener {
            presenter.clearMemory()
            // Analytics is sent after clearMemory(), so the log reflects the presenter
            // state after the click.
            presenter.sendCustomAnalytics(
                    LogBody(type = Type.getCleanMemory(),
                            screenName = ScreenName.getCleanMemory(),
                            category = Category.getClean(),
                            label = Label1.getCleanClick(),
                            log = presenter.getSelectedTrashTypes()),
                    true
            )
        }

        // The list state is restored first. The toast appears only if a clean was actually
        // running, and stopCleaning() is called either way.
        cleaningStatusView?.setOnCancelListener {
            // Cancelling always returns the screen to the result list before the presenter is told
            // to stop.
            setViewState(FewSpaceCleanMemoryContract.getMemoryClearingResultState())
            if (presenter.isCleaningInProgress())
                Tools.showToast2(getString(R.string.text_cancel_cleaning), true)
            presenter.stopCleaning()
        }
        // The done button of the status view only forwards to the presenter. The next screen state
        // is decided there.
        cleaningStatusView?.setOnDoneClickListener { _ ->
            presenter.onPhAction()
        }

        // When the tutorial closes, the status bar takes the memory screen's color.
        tutorialView?.setOnCloseListener {
            //Set status bar color
            window?.statusBarColor =
                    ContextCompat.getColor(Res.getContext(), R.color.bg_memory_status_bar)
        }

        //Adapter, multi selection mode
        adapter = FlexibleModelAdapter(ArrayList(), this, this)
        // The chain sets the mode only if the adapter exists, because the safe call on a null
        // adapter skips it.
        adapter?.setNotifyChangeOfUnfilteredItems(true)?.mode = 2
        adapter?.setAnimationDelay(0L)

        //RecyclerView
        recyclerView?.layoutManager = SmoothScrollLinearLayoutManager(this)
        recyclerView?.adapter = adapter
        recyclerView?.setHasFixedSize(true)
        recyclerView?.itemAnimator = DefaultItemAnimator()
        //Bottom padding for the large clean button
        recyclerView?.setPadding(recyclerView?.paddingLeft!!,
                recyclerView?.paddingTop!!,
                recyclerView?.paddingRight!!,
                resources.getDimensionPixelSize(R.dimen.height_layout_below_large_button))
        // With clipping off, the list can scroll under the bottom padding, so the last row isn't
        // hidden behind the clean button.
        recyclerView?.clipToPadding = false

        //update local push
        LocalNotificationManager.updateLocalPush()

        //default state
        cleaningStatusView?.setActivate(false)
        // The size text comes from the same formatter that presenter updates use, so the first
        // label matches later ones.
        updateCleanButton(Res.getStringSizeOfMemory(0L))
    }

    override fun initViews() {
        // The presenter is registered with the base class first, and then attached to this view.
        setPresenter(presenter)
        presenter.attachView(this)
    }

    /**
     * Switches the screen between the list states and the cleaning status states.
     *
     * @param state
     */
    override fun setViewState(state: Int) {
        // Each branch sets its own visibility combination. An integer that matches none of the
        // five states leaves the screen unchanged.
        if (state == FewSpaceCleanMemoryContract.getMemoryClearingScanningState()) {
            cleaningStatusView?.setActivate(false)
            swipeRefresh?.visibility = View.VISIBLE
            appBar?.visibility = View.VISIBLE
            textView?.visibility = View.VISIBLE
            recyclerView?.visibility = View.GONE
            // While scanning, the list is hidden, the explanatory text is shown, and the button
            // asks for permission instead of offering to clean.
            cleanButton?.text = getString(R.string.allow)
        } else if (state == FewSpaceCleanMemoryContract.getMemoryClearingResultState()) {
            cleaningStatusView?.setActivate(false)
            swipeRefresh?.visibility = View.VISIBLE
            appBar?.visibility = View.VISIBLE
            textView?.visibility = View.GONE
            recyclerView?.visibility = View.VISIBLE
            // Uses the same format string as `updateCleanButton`, with the amount taken from the
            // presenter.
            cleanButton?.text = getString(R.string.text_btn_action_clean_below_24api, presenter.getCleaningMemory())
        } else if (state == FewSpaceCleanMemoryContract.getMemoryClearingNormalState()) {
            swipeRefresh?.visibility = View.GONE
            cleaningStatusView?.setActivate(true)
            appBar?.visibility = View.GONE
        } else if (state == FewSpaceCleanMemoryContract.getMemoryClearingDoneState()) {
            swipeRefresh!!.visibility = View.GONE
            cleaningStatusView?.setActivate(true)
            appBar?.visibility = View.GONE
        } else if (state == FewSpaceCleanMemoryContract.getMemoryClearingErrorState()) {
            // An error switches to the status view only when no pull-to-refresh is running. While
            // refreshing, the list stays visible.
            if (swipeRefresh != null && !swipeRefresh!!.isRefreshing) {
                swipeRefresh!!.visibility = View.GONE
                cleaningStatusView?.setActivate(true)
                appBar?.visibility = View.GONE
            }
        }
    }

    override fun refreshOptionsMenu() {
        invalidateOptionsMenu()
    }

    override fun onRefresh() {
        Tools.logDebug(TAG, "onRefresh()")
        // Pull-to-refresh rescans the same types that came from the launching intent.
        presenter.findTrash(trashTypeList)
    }

    override fun setRefreshing(show: Boolean) {
        swipeRefresh?.setRefreshing(show)
    }

    override fun updateCleanButton(size: String) {
        Tools.logDebug(TAG, "onUpdateCleanButton($size)")
        // Any Throwable here is swallowed. That includes errors from the presenter lookup, and the
        // button keeps whatever state it had reached.
        try {
            cleanButton?.text = getString(R.string.text_btn_action_clean_below_24api, size)
            // The selected flag mirrors whether the presenter holds any selection, so the button's
            // look follows the selection.
            cleanButton?.isSelected = presenter.hasSelectedItems()
        } catch (e: Throwable) {
        }
    }

    override fun setCleaningStatus(status: CleaningStatus) {
        cleaningStatusView?.setStatus(status)
    }

    override fun reloadData() {
        // The list view is shown first, and then a fresh scan fills it.
        setViewState(FewSpaceCleanMemoryContract.getMemoryClearingResultState())
        presenter.findTrash(trashTypeList)
    }

    override fun showScanningState() {
        setViewState(FewSpaceCleanMemoryContract.getMemoryClearingScanningState())
    }

    override fun showResultState() {
        setViewState(FewSpaceCleanMemoryContract.getMemoryClearingResultState())
    }

    override fun showTrashItems(list: List<ExpandableAdapterItem<ITrashItem, BaseTrashItemView<ITrashItem>>>) {
        hideLoading()

        list.apply {
            // Stops the refresh spinner and recomputes the selection before the new data reaches
            // the adapter.
            setRefreshing(false)
            presenter.refreshSelection()

            adapter?.updateDataSet(this)

            // Expands the first group only for small lists. With 3 items, group 0 opens. With 1 or
            // 5 items, nothing expands. A null adapter fails the range check.
            if (adapter?.itemCount in 2..4) adapter?.expand(0)

            //Show toast if no items
            if (isEmpty()) {
                CustomToast.show7(CustomToast.Companion.Type.SUCCESS,
                        getString(R.string.text_finish_scanning_memory_succeed))
                setResult(Activity.RESULT_OK)
            }
        }
    }

    override fun finishWithResult() {
        // Writes the current types back under the same key, so the caller receives the list it
        // sent in. If parsing failed, the list is empty.
        intent.putStringArrayListExtra("TRASH_TYPE",
                trashTypeList.map { type -> type.name }.toCollection(ArrayList())
        )
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun showLoadError() {
        setRefreshing(false)
        showSnack(getString(R.string.message_error_and_retry), getString(R.string.btn_retry),
                {
                    presenter.findTrash(trashTypeList)
                })
    }

    override fun showCleanDoneDialog(type: TrashType.Type) {
        // Does nothing once the activity is finishing or destroyed. In that case no dialog is
        // shown and no timestamp is saved.
        if (isFinishing || isDestroyed) return
        //Show done dialog
        SimpleDialog.show(
                getTransaction(),
                TrashType.Type.getTitle(type),
                TrashType.Type.getDescription(type),
                resources.getString(R.string.btn_ok),
                null,
                null,
                { },
                Label.getCleanDoneDialog()
        )

        //Save last time when clear specify type
        val millis = System.currentTimeMillis()

        // Only these seven types record a last-clean time. All other types show the dialog but
        // store nothing.
        when (type) {
            TrashType.Type.HIDDEN_CACHE -> Preferences.setLastTimeCleanHiddenCache(millis)
            TrashType.Type.APP_DATA -> Preferences.setLastTimeCleanAppData(millis)
            TrashType.Type.LARGEST_FILES -> Preferences.setLastTimeCleanLargestFiles(millis)
            TrashType.Type.DUPLICATE_FILES -> Preferences.setLastTimeCleanDuplicateFiles(millis)
            TrashType.Type.SCREENSHOTS -> Preferences.setLastTimeCleanScreenshots(millis)
            TrashType.Type.THUMBNAILS -> Preferences.setLastTimeCleanThumbnails(millis)
            TrashType.Type.DOWNLOADS -> Preferences.setLastTimeCleanDownloads(millis)
            else -> {
            }
        }
    }

    override fun showAttentionDialog(text: String, successCallback: () -> Unit) {
        // The preference key lets the dialog remember "don't show again". `successCallback` runs
        // only from the OK button, and cancel does nothing.
        SimpleDialogWithNotShowAgain.show(
                getTransaction(),
                getString(R.string.wrapper_exclamation, getString(R.string.attention).trim()),
                text,
                resources.getString(R.string.btn_yes),
                getString(R.string.btn_cancel),
                "PREFS_NOT_NEED_SHOW_ATTENTION_CLEARING_MEMORY_DIALOG",
                object : SimpleDialog.Callback {
                    override fun onOkClick() {
                        successCallback()
                    }
                },
                { },
                Label.getAttentionDialog()
        )
    }

    // FlexibleAdapter

    override fun onItemClick(view: View?, position: Int): Boolean {
        // Opening details happens only for interior trash rows. For a null view, the safe cast
        // yields null and that block is skipped. In every case the row is redrawn, the selection
        // is recomputed and the click is consumed.
        if (view == null || view is InteriorTrashItemView) {
            (view as? InteriorTrashItemView)?.model?.apply {
                // The first path of the process names the file. With no paths, the name is empty
                // and only the APK dialog branch can act.
                val string = if (process.pathList.isNullOrEmpty()) ""
                else process.pathList[0]

                val fileItem = FileItem(
                        name = string,
                        type = FileTools.getFileType(File(string)),
                        appPackage = process.appPackage
                )

                // Cache or hidden-cache rows that have a package, and unused-app rows, open the
                // APK dialog. For example, a cache row with a package shows the dialog, while a
                // large-file row with a path opens file details.
                if (((isCache() || isHiddenCache()) && process.appPackage.isNotEmpty()) || isUnUsedApps()) {
                    showFeatureApkDialog(fileItem)
                } else if (string.isNotEmpty()) FileWorkActivity.launchDetails(this@FewSpaceCleanMemoryActivity, fileItem)
            }
        }

        adapter?.notifyItemChanged(position)
        presenter.refreshSelection()
        return true
    }

    //Feature apk
    private fun showFeatureApkDialog(apkInfo: FileItem) {
        FeatureApkDialog.show(this, getTransaction(), apkInfo,
                object : FeatureApkDialog.Callback {
                    override fun confirm(
                            apkPackage: String, isAppInstalled: Boolean,
                            delValue: ProcessInfo?, mCallback: (Boolean) -> Unit) {
                        // The presenter is asked to clear the cache only when a process was
                        // passed. A throw from it is logged, and this code then does not call
                        // `mCallback`.
                        delValue?.let {
                            try {
                                presenter.clearCache(it, mCallback)
                            } catch (ex: Throwable) {
                                Tools.logCrash2(TAG, "ERROR!! clickOnClearCache($isAppInstalled, $apkPackage) apk", ex)
                            }
                        }
                    }
                })
    }

    override fun onModelAction(action: Int, model: Any?) {
        // Numeric action codes from the item views are routed here. Codes other than 9, 10 and 11
        // are ignored.
        when (action) {
            9 -> {
                // Selection is dispatched by the concrete model class. Models of other types are
                // ignored.
                when (model) {
                    is InteriorItem -> {
                        presenter.onSelectInteriorItem(model)
                    }
                    is ExpandableItem -> {
                        presenter.onSelectExpandableItem(model)
                    }
                    is TrashExpandableItemInfo -> {
                        presenter.onSelectExpandableHiddenCacheItem(model)
                    }
                    else -> {
                    }
                }
            }
            10 -> {
                presenter.requestAccessibilityPermission()
            }
            11 -> {
                // Expects an `ExpandableItem` whose `trashItem` is set, and shows the done dialog
                // for that item's type.
                showCleanDoneDialog((model as ExpandableItem).trashItem!!.trashType)
            }
        }
    }

    /**
     * Statistics
     */
    override fun sendAnalytics() {
        // Opening the screen is recorded twice: once through the local action logger, and once as
        // a server log body sent through the presenter. The local label carries the hidden-cache
        // status.
        Tools.logAction(
                Action.getOpenScreen(),
                Bundle().apply {
                    putString("screen_name", ScreenName.getCleanMemory())
                    putString("category", Category.getScreenCategory())
                    putString("label", ClearTools.getStatusHiddenCacheForStatistics())
                })
        //Send data to server
        presenter.sendCustomAnalytics(
                LogBody(type = Type.getCleanMemory(),
                        screenName = ScreenName.getCleanMemory(),
                        category = Category.getScreenCategory(), action = Action.getOpenScreen(),
                        label = ScreenName.getCleanMemory()),
                true
        )
    }
}
