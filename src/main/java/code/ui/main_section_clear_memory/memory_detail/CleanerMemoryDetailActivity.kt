/*
 * Shows the storage trash found by a presenter as an expandable, multi-select list, lets the user
 * clean the chosen groups and shows cleaning progress until done. The activity implements the
 * contract's View, so the presenter drives what is on screen through showState, showItems,
 * showSize, showTotalSize and the dialog methods. User input goes back the other way: the clean
 * button, list clicks, model actions, swipe-to-refresh and menu items each end in a presenter
 * call. The field state holds the last state passed to showState, and the clean button sends it to
 * presenter.updateState. Back, cancel, done and openActivity all go through
 * presenter.finishIfDone, so the presenter decides whether the screen may close.
 */
package code.ui.main_section_clear_memory.memory_detail

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import code.data.CleaningStatus
import code.data.FileItem
import code.data.ProcessInfo
import code.data.TrashType
import code.data.TrueAction
import code.data.adapters.base.ExpandableAdapterItem
import code.data.adapters.base.FlexibleModelAdapter
import code.data.items.ExpandableItem
import code.data.items.InteriorItem
import code.data.items.InteriorTrashItemView
import code.data.items.TrashExpandableItemInfo
import code.di.PresenterComponent
import code.network.api.LogBody
import code.ui.base.PresenterActivity
import code.ui.container_activity.ContainerActivity
import code.ui.dialogs.FeatureApkDialog
import code.ui.dialogs.LoadingDialog
import code.ui.dialogs.SimpleDialog
import code.ui.dialogs.SimpleDialogWithNotShowAgain
import code.ui.few_space._self.FewSpaceActivity
import code.ui.main_section_clear_memory.memory_detail.CleanerMemoryDetailContract.State
import code.ui.main_section_manager.workWithFile._self.FileWorkActivity
import code.ui.widget.CleaningStatusView
import code.ui.widget.CleaningTutorialView
import code.utils.PhUtils
import code.utils.Preferences
import code.utils.Res
import code.utils.consts.Action
import code.utils.consts.ActivityRequestCode
import code.utils.consts.Category
import code.utils.consts.Label
import code.utils.consts.ScreenName
import code.utils.consts.Type
import code.utils.interfaces.IModelView
import code.utils.interfaces.IOpenActivity
import code.utils.interfaces.ITagImpl
import code.utils.interfaces.TypeDialog
import code.utils.managers.LocalNotificationManager
import code.utils.managers.SessionManager
import code.utils.nullableBoolean
import code.utils.tools.ClearTools
import code.utils.tools.CustomToast
import code.utils.tools.FileTools
import code.utils.tools.Tools
import com.google.android.material.appbar.AppBarLayout
import com.belreren.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.SelectableAdapter
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager
import eu.davidea.flexibleadapter.items.IFlexible
import java.io.File
import javax.inject.Inject

/**
 * The activity is the presenter's view and also acts as the adapter's click and model-action
 * listener, the swipe-refresh listener and the IOpenActivity host.
 */
class CleanerMemoryDetailActivity : PresenterActivity(),
        CleanerMemoryDetailContract.View,
        FlexibleAdapter.OnItemClickListener,
        IModelView.Listener,
        SwipeRefreshLayout.OnRefreshListener,
        IOpenActivity {

    // ===========================================================
    // Presenter
    // ===========================================================

    @Inject
    lateinit var presenter: CleanerMemoryDetailContract.Presenter

    // ===========================================================
    // Open
    // ===========================================================

    override fun injectDependencies(presenterComponent: PresenterComponent) {
        // The presenter is lateinit, so any use of it before this injection throws
        // UninitializedPropertyAccessException.
        presenterComponent.injectCleanerMemoryDetailActivity(this)
    }

    /**
     * Stays null until checkStartFromNotification maps a known notification type; getOpeningInfo
     * exposes it as is.
     */
    private var openingInfo: Pair<SessionManager.OpeningAppType, LocalNotificationManager.NotificationObject>? = null

    override fun getOpeningInfo() = openingInfo

    /**
     * Reads the extra that createIntent writes. For example, an intent built with CLEAR_STORAGE
     * yields Pair(OPEN_FROM_NOTIF_CLEAR_STORAGE, CLEAR_STORAGE). Any other type, NONE included,
     * keeps the current value, which is null on the first call.
     */
    private fun checkStartFromNotification() {
        Tools.logDebug(TAG, "checkStartFromNotification()")
        val ex = intent.extras
        ex?.let {
            // The key must match the one written in createIntent, and a missing key falls back to
            // the NONE name.
            val name = ex.getString("TYPE_NOTIFICATION", LocalNotificationManager.NotificationObject.NONE.name)
            val type = LocalNotificationManager.NotificationObject.fromName(name)

            openingInfo = when (type) {
                LocalNotificationManager.NotificationObject.REMINDER ->
                    Pair(SessionManager.OpeningAppType.OPEN_FROM_NOTIF_REMINDER, type)

                LocalNotificationManager.NotificationObject.CLEAR_STORAGE ->
                    Pair(SessionManager.OpeningAppType.OPEN_FROM_NOTIF_CLEAR_STORAGE, type)

                LocalNotificationManager.NotificationObject.AFTER_UNINSTALL_APP ->
                    Pair(SessionManager.OpeningAppType.OPEN_FROM_NOTIF_CLEAR_AFTER_UNINSTALL, type)

                LocalNotificationManager.NotificationObject.AFTER_INSTALL_APP ->
                    Pair(SessionManager.OpeningAppType.OPEN_FROM_NOTIF_REMOVE_APK_AFTER_INSTALL, type)

                else -> openingInfo
            }
        }
    }

    // ===========================================================
    // Const
    // ===========================================================

    override val layoutId: Int get() = R.layout.activity_cleaner_memory_detail

    /**
     * Created in initScreen; every use goes through ?., so calls made before it exists do nothing.
     */
    private var adapter: FlexibleAdapter<IFlexible<*>>? = null

    override fun getHostActivity(): AppCompatActivity = this

    // below this number of chosen items the first group is expanded even when hidden cache is present
    private var minChooseCount = 5

    /**
     * Kept so that showState can hide or show the item later. It stays null until
     * onCreateOptionsMenu runs, so state changes made before that leave the menu untouched.
     */
    private var fewSpaceItem: MenuItem? = null

    /**
     * The last state shown. The clean button reads it at click time and hands it to
     * presenter.updateState, so the presenter chooses the next step from what is currently
     * displayed.
     */
    private var state = State.ANALYZING_DATA

    companion object : ITagImpl {
        /**
         * Used by open for startActivityForResult. finishWithOk answers it with RESULT_OK.
         */
        val requestCode = ActivityRequestCode.MEMORY_DETAIL_ACTIVITY.code

        /**
         * @param ctx the context
         *
         * @return createIntent for CleanerMemoryDetailActivity
         */
        fun createIntent(ctx: Context,
                         typeNotification: LocalNotificationManager.NotificationObject =
                                 LocalNotificationManager.NotificationObject.NONE
        ): Intent = Intent(ctx, activityClass).apply {

            // Stores the enum name, which checkStartFromNotification turns back into a type with
            // fromName.
            putExtra("TYPE_NOTIFICATION", typeNotification.name)
        }

        val activityClass = CleanerMemoryDetailActivity::class.java

        /**
         * Open CleanerMemoryDetailActivity
         *
         * @param objContext the object of the context
         * @param typeNotification список действий связаный с уведомлениями
         */
        fun open(objContext: Any,
                 typeNotification: LocalNotificationManager.NotificationObject =
                         LocalNotificationManager.NotificationObject.NONE
        ) {
            Tools.logDebug(TAG, "open($typeNotification)")
            // The intent is built from the application context returned by Res; objContext is only
            // used to start the activity for a result.
            Tools.startActivityForResultSafe(objContext, createIntent(Res.getContext(), typeNotification), requestCode)
        }
    }

    // ===========================================================
    // Event Home
    // ===========================================================

    override fun onBack() {
        Tools.logDebug(TAG, "onBack()")

        // super.onBack runs inside the lambda, so leaving the screen only happens if the presenter
        // invokes it, given whether the status view reports cleaning as finished.
        presenter.finishIfDone(cleaningStatusView?.isCleaningFinished()) {
            super.onBack()
        }
    }

    // ===========================================================
    // Actions
    // ===========================================================

    override fun showSize(size: String) {
        Tools.logDebug(TAG, "onUpdateCleanButton($size)")

        try {
            // size arrives already formatted. Any Throwable here is swallowed, and the button then
            // keeps its previous text and selection.
            cleanButton?.text = getString(R.string.text_btn_action_clean_below_24api, size)

            // The button is drawn as selected while the presenter reports that analysis is
            // running.
            cleanButton?.isSelected = presenter.isAnalyzing()
        } catch (ex: Throwable) {
        }
    }

    override fun onCancelDialog(type: TypeDialog) {
        super<PresenterActivity>.onCancelDialog(type)

        // Cancelling only the rating dialog also drops the current selection; other dialog types
        // only get the base handling.
        if (type == TypeDialog.RATING) {
            presenter.clearSelection()
        }
    }

    fun finishWithOk() {
        // Reached from the done button when no other function is supplied, and from
        // onFindTrashEmpty.
        setResult(Activity.RESULT_OK)
        finish()
    }

    // ===========================================================
    // Properties
    // ===========================================================

    private val swipeRefresh by lazy { findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout) }

    /**
     * Each view below is looked up once, on first access, so none of them may be read before the
     * layout is set.
     */
    private val toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }

    private val recyclerView by lazy { findViewById<RecyclerView>(R.id.list) }

    private val appBar by lazy { findViewById<AppBarLayout>(R.id.appBar) }

    private val loadingLayout by lazy { findViewById<LinearLayout>(R.id.llStateLoading) }

    private val progressBar by lazy { findViewById<ProgressBar>(R.id.pBar) }

    private val emptyLayout by lazy { findViewById<LinearLayout>(R.id.llEmptyAcceleration) }

    private val cleanButton by lazy { findViewById<AppCompatButton>(R.id.btnClean) }

    /**
     * Its isCleaningFinished result is what onBack and the cancel listener pass to
     * presenter.finishIfDone.
     */
    private val cleaningStatusView by lazy { findViewById<CleaningStatusView>(R.id.vCleaningStatus) }

    private val tutorialView by lazy { findViewById<CleaningTutorialView>(R.id.vTutorial) }

    private val sendLogButton by lazy { findViewById<AppCompatButton>(R.id.btnSendLog) }

    private val textView by lazy { findViewById<AppCompatTextView>(R.id.tvText) }

    private val tempFrame by lazy { findViewById<FrameLayout>(R.id.flTemp) }

    // ===========================================================
    // LifeCyrcle
    // ===========================================================

    @SuppressLint("RestrictedApi")
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        Tools.logDebug(TAG, "onCreateOptionsMenu()")

        menuInflater.inflate(R.menu.menu_tutorial, menu)

        // The tutorial entry appears only when Tools.isTutorialAvailable() allows it.
        menu.findItem(R.id.action_show_tutorial).isVisible = Tools.isTutorialAvailable()

        // The few-space entry starts visible on every menu build; after that, showState switches
        // it per state.
        fewSpaceItem = menu.findItem(R.id.action_few_space)?.apply {
            isVisible = true
        }

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        Tools.logDebug(TAG, "onOptionsItemSelected()")

        // The when yields true for handled ids and false otherwise. That value goes through
        // nullableBoolean(true), and the framework handler runs only when the result is null.
        val res = when (item.itemId) {

            android.R.id.home -> {
                onBack()
                true
            }
            R.id.action_few_space -> {
                FewSpaceActivity.open(this)
                true
            }
            R.id.action_settings -> {
                ContainerActivity.open(this, 4)
                true
            }
            R.id.action_show_tutorial -> {
                // The tutorial entry reuses showNoPermission, which is the method that opens the
                // tutorial overlay.
                showNoPermission()
                true
            }

            else -> false
        }.nullableBoolean(true) ?: super.onOptionsItemSelected(item)

        return res
    }

    override fun initScreen(savedInstanceState: Bundle?) {
        super.initScreen(savedInstanceState)

        // The toolbar is installed as the action bar so that the up arrow reaches
        // onOptionsItemSelected as android.R.id.home.
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Runs early in setup, so getOpeningInfo already has its value before the list and
        // presenter calls start.
        checkStartFromNotification()

        swipeRefresh?.setColorSchemeResources(R.color.colorPrimary)
        swipeRefresh?.setOnRefreshListener(this)

        // The lambda reads state when clicked, not when created, so the presenter always gets the
        // latest value.
        cleanButton?.setOnClickListener(View.OnClickListener { presenter.updateState(state) })

        cleaningStatusView?.setOnCancelListener {

            // Cancelling goes through the same finished check as back. When allowed, a toast
            // appears only if something was selected; cleaning then stops and refreshList rescans
            // with the ANALYZING_DATA screen.
            presenter.finishIfDone(cleaningStatusView?.isCleaningFinished()) {
                if (presenter.hasSelection())
                    Tools.showToast2(getString(R.string.text_cancel_cleaning), true)

                presenter.stopCleaning()

                refreshList()
            }
        }

        cleaningStatusView?.setOnDoneClickListener { function ->
            PhUtils.logEvent("files_scanner_done")

            // true is passed as the done flag whatever the status view reports. A null function
            // from the view falls back to finishWithOk.
            presenter.finishIfDone(true, function ?: { finishWithOk() })
        }

        tutorialView?.setOnCloseListener {
            // Restores the screen's status bar colour that showNoPermission replaced with the
            // tutorial colour.
            window?.statusBarColor = ContextCompat.getColor(Res.getContext(), R.color.bg_memory_status_bar)
        }

        // Starts empty, and showItems fills it later. The activity is passed for both listener
        // parameters.
        adapter = FlexibleModelAdapter<IFlexible<*>>(ArrayList(), this, this)

        adapter?.apply {
            setNotifyChangeOfUnfilteredItems(true)

            // MULTI mode lets several rows be selected at the same time.
            mode = SelectableAdapter.Mode.MULTI

            setAnimationDelay(0L)
        }

        recyclerView?.apply {
            layoutManager = SmoothScrollLinearLayoutManager(this@CleanerMemoryDetailActivity)

            adapter = this@CleanerMemoryDetailActivity.adapter

            setHasFixedSize(true)
            itemAnimator = DefaultItemAnimator()

            // Bottom padding from the large-button dimension, together with clipToPadding false,
            // lets the last rows scroll above the area kept for the button instead of ending
            // behind it.
            setPadding(
                    recyclerView.paddingLeft,
                    recyclerView.paddingTop,
                    recyclerView.paddingRight,
                    resources.getDimensionPixelSize(R.dimen.height_layout_below_large_button)
            )

            clipToPadding = false
        }

        LocalNotificationManager.refreshSchedule()

        // The status view stays inactive until showState switches to CLEANING or FINISH_CLEAN.
        cleaningStatusView?.setActivate(false)

        // Gives the button text an initial zero size before any scan result arrives.
        showSize(Res.formatFileSize2(0L))

        sendLogButton?.setOnClickListener {
            // The loading dialog stays until presenter.confirmExit invokes its callback. super's
            // hideLoading is named explicitly because this class overrides hideLoading to switch
            // to NOT_GRAND_PERMISSION.
            showLoading("Ожидайте", null)

            presenter.confirmExit {
                super<PresenterActivity>.hideLoading()
            }
        }
    }

    /**
     * Fills the bar from 0 to 100 over 3 s, slowing towards the end. presenter.getTotalSize() is a
     * byte count, not a time, so it does not set the duration.
     */
    private fun startProgressAnimation() {
        val animation = ObjectAnimator.ofInt(progressBar, "progress", 0, 100)
        animation.interpolator = DecelerateInterpolator()
        animation.duration = 3000L
        animation.start()
    }

    // ===========================================================
    // Events
    // ===========================================================

    override fun onModelAction(modelAction: Int, model: Any?) {
        // Code 9 dispatches on the model's type, and a model of any other type is ignored. Codes
        // not listed do nothing.
        when (modelAction) {
            9 -> {
                when (model) {
                    is InteriorItem -> presenter.selectInteriorItem(model)

                    is ExpandableItem -> presenter.toggleExpandableItem(model)

                    is TrashExpandableItemInfo -> presenter.selectTrashItem(model)
                }
            }

            10 -> presenter.reloadDataCache()

            // The model is cast without a check, so a model that is not an ExpandableItem throws
            // ClassCastException here.
            11 -> showInfoDialog((model as ExpandableItem).trashItem.trashType)

            14 -> presenter.reloadDataUnused()
        }
    }

    override fun onItemClick(view: View?, position: Int): Boolean {
        // The nullable type check also passes for a null view; the null model check below then
        // skips the block.
        if (view is InteriorTrashItemView?) {
            val model = view?.model
            if (model != null) {
                // Uses the first path of the process, or an empty string when the list is null or
                // empty.
                val path = if (model.process.pathList.isNullOrEmpty()) "" else model.process.pathList[0]

                val item = FileItem(path, FileTools.getFileType(File(path)),
                        appPackage = model.process.appPackage)

                // For example, a non-cache item opens file details, but only if it has a path. A
                // cache or hidden-cache item with a non-empty package opens the apk dialog
                // instead.
                if ((!model.isCache() && !model.isHiddenCache()) || model.process.appPackage.isEmpty()) {
                    if (path.isNotEmpty()) FileWorkActivity.launchDetails(this, item)
                } else {
                    showApkDialog(item)
                }
            }
        }

        // The row is refreshed and analysis restarts for every click, whatever the view type.
        adapter?.notifyItemChanged(position)

        presenter.startAnalysis()

        return true
    }

    private fun showApkDialog(apkInfo: FileItem) {
        FeatureApkDialog.show(this, getTransaction(), apkInfo, object : FeatureApkDialog.Callback {

            override fun confirm(apkPackage: String, isAppInstalled: Boolean, delValue: ProcessInfo?,
                                           mCallback: (Boolean) -> Unit) {
                // Only a non-null delValue is cleared. Failures are logged through logCrash and
                // not rethrown.
                if (delValue != null) {
                    try {
                        presenter.clearCache(delValue, mCallback)
                    } catch (e: Throwable) {
                        Tools.logCrash(TAG, "ERROR!! clickOnClearCache($isAppInstalled, $apkPackage) apk", e)
                    }
                }
            }
        })
    }

    // ===========================================================
    // MVP View
    // ===========================================================

    override fun showCleaningStatus(status: CleaningStatus) {
        cleaningStatusView?.setStatus(status)
    }

    override fun openNextAction(nextAction: TrueAction) {
        cleaningStatusView?.onReadyNextAction(nextAction)
    }

    /**
     * Stops the refresh spinner before closing with RESULT_OK.
     */
    private fun onFindTrashEmpty() {
        Tools.logDebug(TAG, "onFindTrashEmpty()")
        showBottomBar(false)

        finishWithOk()
    }

    override fun onRefresh() {
        Tools.logDebug(TAG, "onRefresh()")
        // Unlike refreshList, a swipe neither changes the state nor passes true to findTrash.
        presenter.findTrash()
    }

    override fun askPermission(callback: (Boolean) -> Unit) {
        // Returns without invoking callback, so a caller on a closing screen gets no answer at
        // all.
        if (isFinishing || isDestroyed) return

        // OK passes true; the second button and dismissing the dialog both pass false.
        SimpleDialog.show(getTransaction(),
                getString(R.string.clearing_hidden_cache),
                Res.getStringFormatted(R.string.text_use_cache_accessibility_permission,
                        Res.getStringById(R.string.clear_cache_accessibility_service_label)),
                getString(R.string.btn_ok),
                getString(R.string.btn_cancel),
                object : SimpleDialog.Callback {

                    override fun onOkClick() {
                        callback.invoke(true)
                    }

                    override fun onSecondClick() {
                        callback.invoke(false)
                    }
                },
                { callback.invoke(false) },
                Label.labelDefault)
    }

    override fun showConfirmDialog(callback: () -> Unit) {
        Tools.logDebug(TAG, "onShowAboutClearHiddenCacheDialog()")

        // Only OK invokes callback, and cancelling does nothing. The given preference key stores
        // the "don't show again" choice.
        SimpleDialogWithNotShowAgain.show(getTransaction(),
                title = getString(R.string.clearing_hidden_cache),
                message = getString(R.string.text_about_clearing_hidden_cache_dialog),
                btnSecond = getString(R.string.btn_cancel),
                prefNotShowAgain = "PREFS_ABOUT_CLEARING_HIDDEN_CACHE_DIALOG",
                clickCallback = object : SimpleDialog.Callback {

                    override fun onOkClick() {
                        callback.invoke()
                    }

                },
                cancelCallback = null,
                textGA = Label.labelNone)
    }

    override fun showState(state: State) {
        Tools.logDebug(TAG, "setState(${state.name})")
        // Changes made after finishing are ignored entirely, including the stored state.
        if (this.isFinishing) return

        // Stored before the views change, so the clean button sends this value from now on.
        this.state = state

        when (state) {
            // The text view takes the list's place, and the button reads allow and is drawn as
            // selected.
            State.NOT_GRAND_PERMISSION -> {
                cleaningStatusView?.setActivate(false)
                swipeRefresh?.visibility = View.VISIBLE
                appBar?.visibility = View.VISIBLE
                textView?.visibility = View.VISIBLE
                recyclerView?.visibility = View.GONE
                cleanButton?.text = getString(R.string.allow)
                cleanButton?.isSelected = true
                loadingLayout?.visibility = View.GONE
                tempFrame?.visibility = View.VISIBLE
                swipeRefresh?.isEnabled = true
                emptyLayout?.visibility = View.GONE
                fewSpaceItem?.isVisible = false
            }

            // The button text is rebuilt from presenter.getSummaryText() instead of the last
            // showSize value.
            State.SHOW_LIST -> {
                cleaningStatusView?.setActivate(false)
                swipeRefresh?.visibility = View.VISIBLE
                appBar?.visibility = View.VISIBLE
                textView?.visibility = View.GONE
                recyclerView?.visibility = View.VISIBLE
                cleanButton?.text = getString(R.string.text_btn_action_clean_below_24api,
                        presenter.getSummaryText())
                loadingLayout?.visibility = View.GONE
                tempFrame?.visibility = View.VISIBLE
                swipeRefresh?.isEnabled = true
                emptyLayout?.visibility = View.GONE
                fewSpaceItem?.isVisible = true
            }

            // CLEANING and FINISH_CLEAN set the same views. Neither touches the clean button or
            // the list, so they keep their previous state and only the stored state differs.
            State.CLEANING -> {
                swipeRefresh?.visibility = View.GONE

                cleaningStatusView?.setActivate(true)

                appBar?.visibility = View.GONE
                loadingLayout?.visibility = View.GONE
                emptyLayout?.visibility = View.GONE
            }

            State.FINISH_CLEAN -> {
                swipeRefresh?.visibility = View.GONE

                cleaningStatusView?.setActivate(true)

                appBar?.visibility = View.GONE
                loadingLayout?.visibility = View.GONE
                emptyLayout?.visibility = View.GONE
            }

            // Swipe-to-refresh is disabled and stopped, and the progress animation restarts on
            // each entry.
            State.ANALYZING_DATA -> {
                appBar?.visibility = View.VISIBLE
                swipeRefresh?.visibility = View.VISIBLE
                swipeRefresh?.isEnabled = false
                swipeRefresh?.isRefreshing = false
                loadingLayout?.visibility = View.VISIBLE

                cleaningStatusView?.setActivate(false)
                recyclerView?.visibility = View.GONE
                textView?.visibility = View.GONE
                tempFrame?.visibility = View.GONE
                startProgressAnimation()
                emptyLayout?.visibility = View.GONE
            }

            // This is the only branch that changes the clean button's visibility, and no other
            // branch sets it back. The screen finishes after 3000 ms without setting a result.
            State.EMPTY -> {
                appBar?.visibility = View.VISIBLE
                recyclerView?.visibility = View.GONE
                cleanButton?.visibility = View.GONE
                swipeRefresh.visibility = View.VISIBLE

                emptyLayout?.visibility = View.VISIBLE

                Tools.runDelayed2(3000L) {
                    finish()
                }
            }
        }
    }

    /**
     * Shows the cleaning tutorial.
     */
    override fun showNoPermission() {
        // Records the tutorial flag before showing the overlay; the close listener set in
        // initScreen restores the status bar colour.
        Preferences.setNeedShowTutorialClearMemory()

        tutorialView?.showTutorial()

        window?.statusBarColor = ContextCompat.getColor(Res.getContext(), R.color.bg_clear_tutorial)
    }

    override fun showBottomBar(show: Boolean) {
        // The bottom bar is the swipe-refresh spinner: true shows it and false hides it.
        swipeRefresh?.isRefreshing = show
    }

    override fun moveItem(oldPosition: Int, newPosition: Int, item: IFlexible<*>) {
        val currentAdapter = adapter
        // Both positions are ignored. The item is only updated in place, and only when the adapter
        // already holds items.
        if (currentAdapter != null && !currentAdapter.isEmpty) adapter?.updateItem(item)
    }

    /**
     * @param list list of items to show
     */
    override fun showItems(list: List<IFlexible<*>>) {
        // Order is loading dialog, stop spinner, start analysis, replace data, expand. The success
        // toast appears only for an empty result.
        setLoadingDialog(LoadingDialog.showFromParent(this, null, null))

        showBottomBar(false)

        presenter.startAnalysis()

        adapter?.updateDataSet(list)

        expendIfNeeded(list)

        if (list.isEmpty()) {
            CustomToast.show7(CustomToast.Companion.Type.SUCCESS,
                    getString(R.string.text_finish_scanning_memory_succeed))
        }
    }

    override fun showEmptyState() {
        // Rebuilds the menu, so onCreateOptionsMenu runs again and recreates fewSpaceItem as
        // visible.
        invalidateOptionsMenu()
    }

    override fun showLoading() {
        showState(State.SHOW_LIST)
    }

    private fun onNothing() {
        val bundle = Bundle()
        bundle.putString("screen_name", ScreenName.screenName)
        bundle.putString("category", Category.screenCategory)
        bundle.putString("label", ClearTools.statusHiddenCacheForStatistics)
        // The same event goes both to Tools.trackAction and, as a LogBody, to
        // presenter.sendCustomAnalytics.
        Tools.trackAction(Action.actionName, bundle)

        presenter.sendCustomAnalytics(
                LogBody(
                        type = Type.typeName,
                        action = Action.actionName,
                        screenName = ScreenName.screenName,
                        category = Category.screenCategory,
                        label = ScreenName.screenName
                ),
                true)
    }

    override fun hideLoading() {
        showState(State.NOT_GRAND_PERMISSION)
    }

    override fun showMessage(text: String, successCallback: () -> Unit) {
        // The title wraps the trimmed attention string. Only Yes runs successCallback, and the
        // given key stores the "don't show again" choice.
        SimpleDialogWithNotShowAgain.show(getTransaction(),
                getString(R.string.wrapper_exclamation, getString(R.string.attention).trim()),
                text,
                resources.getString(R.string.btn_yes),
                getString(R.string.btn_cancel),
                "PREFS_NEED_SHOW_ATTENTION_CLEARING_MEMORY_DIALOG",
                object : SimpleDialog.Callback {

                    override fun onOkClick() {
                        successCallback.invoke()
                    }
                },
                {},
                Label.labelNone)
    }

    override fun showTotalSize(size: Long) {
        // The title shows the total as a formatted size, for example the formatted form of 0L
        // before any result arrives.
        toolbar?.title = getString(R.string.text_back_arrow_memory_detail, Res.formatFileSize2(size))
    }

    override fun hideProgress() {
        showBottomBar(false)

        // Retry calls findTrash without the true argument that refreshList passes.
        showSnack(getString(R.string.message_error_and_retry),
                getString(R.string.btn_retry),
                { presenter.findTrash() })
    }

    override fun showInfoDialog(type: TrashType.Type, callback: (() -> Unit)?) {
        SimpleDialog.show(getTransaction(),
                TrashType.Type.getTitle(type),
                TrashType.Type.getDescription(type),
                resources.getString(R.string.btn_ok),
                null,
                object : SimpleDialog.Callback {

                    override fun onOkClick() {
                        callback?.invoke()
                    }
                },
                textGA = Label.labelInfo)

        // The time is recorded per type just after the dialog is shown; types not listed record
        // nothing.
        val time = System.currentTimeMillis()

        when (type) {
            TrashType.Type.HIDDEN_CACHE -> Preferences.timeInfoDialogCache = time

            TrashType.Type.APP_DATA -> Preferences.timeInfoDialogUnusableAppData = time

            TrashType.Type.LARGEST_FILES -> Preferences.timeInfoDialogLargeFiles = time

            TrashType.Type.DUPLICATE_FILES -> Preferences.timeInfoDialogDuplicateFiles = time

            TrashType.Type.SCREENSHOTS -> Preferences.timeInfoDialogScreenshots = time

            TrashType.Type.THUMBNAILS -> Preferences.timeInfoDialogThumbnails = time

            TrashType.Type.DOWNLOADS -> Preferences.timeInfoDialogDownloads = time

            else -> Unit
        }
    }

    override fun openActivity(intent: Intent, needLogic: Boolean) {
        Tools.logDebug(TAG, "openActivity()")

        // needLogic is passed as the done flag. The new screen starts and this one finishes only
        // if the presenter runs the lambda.
        presenter.finishIfDone(needLogic) {
            intent?.let {
                startActivity(intent)
                finish()
            }
        }
    }

    /**
     * @param list items to expand
     */
    private fun expendIfNeeded(list: List<IFlexible<*>>) {
        // For example, with a HIDDEN_CACHE group present and a first-group chooseCount of 3, 3 <
        // 5, so group 0 expands; with 7 it stays collapsed. Without hidden cache, group 0 always
        // expands.
        var expend = false
        var chooseCount: Int

        try {
            // The cast is unchecked; an element of another type throws during any, is caught, and
            // leaves expend false, so group 0 still expands.
            val items = (list as? MutableList<ExpandableAdapterItem<*, *>>) ?: listOf()

            expend = items.any {
                (it.model as? ExpandableItem)?.trashItem?.trashType == TrashType.Type.HIDDEN_CACHE
            }

            // On an empty list this throws IndexOutOfBoundsException, which is caught; expend is
            // already false, so expand(0) is still called.
            val firstItem = (items[0].model as? ExpandableItem)

            chooseCount = firstItem?.trashItem?.chooseCount ?: 0
        } catch (ex: Throwable) {
            Tools.logError(TAG, "expendIfNeeded() list.size == ${list.size}")
            chooseCount = 0
        }

        if (expend) {
            if (chooseCount < minChooseCount) adapter?.expand(0)
        } else adapter?.expand(0)
    }

    override fun initViews() {
        // The presenter is registered with the base class before attachView, so the base setup can
        // reach it.
        setPresenter(presenter)

        presenter.attachView(this)
    }

    override fun refreshList() {
        // Shows the analysis screen first, then asks for a full search by passing true.
        showState(State.ANALYZING_DATA)

        presenter.findTrash(true)
    }

    override fun notifyDataChanged() {
        // Rebinds every row, for use when the presenter has changed items in place.
        adapter?.notifyDataSetChanged()
    }
}
