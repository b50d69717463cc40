/*
 * Shows a list of processes and items to cool, lets the user select or ignore entries, and runs a
 * cooling pass whose progress is shown in a status view. initScreen builds the adapter, list and
 * listeners, and initViews attaches the injected presenter. From then on the presenter drives the
 * screen through the View methods such as setState, showItems, updateCoolerBtn and
 * showCleaningStatus. User input (item clicks, model actions, the smart-cooling switch, the
 * cooling button) goes back to the presenter. Every exit path goes through
 * presenter.checkBeforeLeave, and the activity result stays RESULT_CANCELED unless
 * finishWithResultOk runs.
 */
package code.ui.main_section_cooler.detail

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import code.data.CleaningStatus
import code.data.FileItem
import code.data.ProcessInfo
import code.data.TrueAction
import code.data.adapters.base.ExpandableAdapterItem
import code.data.adapters.base.FlexibleModelAdapter
import code.data.items.BaseTrashItemView
import code.data.items.ExpandableItem
import code.data.items.ITrashItem
import code.data.items.InteriorItem
import code.data.items.InteriorProcessItemView
import code.data.items.TrashExpandableItemInfo
import code.di.PresenterComponent
import code.ui.base.PresenterActivity
import code.ui.dialogs.FeatureApkDialog
import code.ui.dialogs.IgnoreAppsActionBottomSheetDialog
import code.ui.dialogs.SimpleDialog
import code.ui.dialogs.SimpleDialogWithNotShowAgain
import code.ui.ignored_apps_list.IgnoredAppsListActivity
import code.ui.main_section_cooler.detail.CoolerDetailContract.Companion.State
import code.ui.main_section_manager.workWithFile._self.FileWorkActivity
import code.ui.widget.CoolerStatusView
import code.utils.Res
import code.utils.bindView
import code.utils.consts.Action
import code.utils.consts.ActivityRequestCode
import code.utils.consts.Category
import code.utils.consts.Label
import code.utils.consts.ScreenName
import code.utils.interfaces.IModelView
import code.utils.interfaces.IOpenActivity
import code.utils.interfaces.ITagImpl
import code.utils.interfaces.TypeDialog
import code.utils.managers.LocalNotificationManager
import code.utils.managers.SessionManager
import code.utils.setPaddings
import code.utils.tools.FileTools
import code.utils.tools.Tools
import com.google.android.material.appbar.AppBarLayout
import com.belreren.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.SelectableAdapter
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager
import java.io.File
import javax.inject.Inject

/**
 * Serves as the presenter's View, the adapter's click listener, the IModelView listener that
 * receives onModelAction, and the swipe-to-refresh listener.
 */
class CoolerDetailActivity : PresenterActivity(),
        CoolerDetailContract.View,
        FlexibleAdapter.OnItemClickListener,
        IModelView.Listener,
        SwipeRefreshLayout.OnRefreshListener,
        IOpenActivity {

    companion object : ITagImpl {
        val activityClass: Class<*> = CoolerDetailActivity::class.java
        private val activityRequestCode = ActivityRequestCode.COOLER_DETAIL_ACTIVITY.code

        /**
         * Stores the enum's name under "TYPE_NOTIFICATION"; openNotification reads the same key
         * back through NotificationObject.fromName.
         */
        fun createIntent(ctx: Context, typeNotification: LocalNotificationManager.NotificationObject = LocalNotificationManager.NotificationObject.NONE): Intent {
            val intent = Intent(ctx, activityClass)
            intent.putExtra("TYPE_NOTIFICATION", typeNotification.name)
            return intent
        }
    }

    override val layoutId: Int get() = R.layout.activity_cooler_detail

    /**
     * Stays null unless the launching intent carried a REMINDER or COOLER notification type.
     */
    private var openingAppType: SessionManager.OpeningAppType? = null
    override fun getOpeningAppType(): SessionManager.OpeningAppType? {
        return openingAppType
    }

    fun setOpeningAppType(openingAppType: SessionManager.OpeningAppType?) {
        this.openingAppType = openingAppType
    }

    @Inject
    lateinit var presenter: CoolerDetailContract.Presenter

    private val swipeRefreshLayout: SwipeRefreshLayout? by bindView(R.id.swipeRefreshLayoutAcceleration)
    private val toolbar: Toolbar? by bindView(R.id.toolbar)
    private val frameLayoutButton: FrameLayout? by bindView(R.id.flButton)
    private val recyclerView: RecyclerView? by bindView(R.id.list)

    private val appBarLayout: AppBarLayout? by bindView(R.id.appBar)
    private val loadingStateLayout: LinearLayout? by bindView(R.id.llStateLoading)
    private val progressBar: ProgressBar? by bindView(R.id.pBar)
    private val coolerStatusView: CoolerStatusView? by bindView(R.id.vCoolerStatus)
    private val coolingButton: AppCompatButton? by bindView(R.id.btnCooling)
    private val smartCoolingLayout: RelativeLayout? by bindView(R.id.rlSmartCooling)
    private val emptyCoolerLayout: LinearLayoutCompat? by bindView(R.id.llEmptyCooler)
    private val smartCoolingSwitch: SwitchCompat? by bindView(R.id.scSmartCooling)

    // Adapter
    private var adapter: FlexibleAdapter<ExpandableAdapterItem<ITrashItem, BaseTrashItemView<ITrashItem>>>? = null

    private var isInitialState = true

    // Reads the notification type from the launching intent
    private fun openNotification() {
        // With no extras at all, openingAppType is left untouched.
        val extras = intent.extras
        if (extras != null) {
            // A missing key falls back to "NONE", which reaches the empty else branch along with
            // every other type.
            when (LocalNotificationManager.NotificationObject.fromName(extras.getString("TYPE_NOTIFICATION", "NONE"))) {
                LocalNotificationManager.NotificationObject.REMINDER -> setOpeningAppType(SessionManager.OpeningAppType.OPEN_FROM_NOTIF_REMINDER)
                LocalNotificationManager.NotificationObject.COOLER -> setOpeningAppType(SessionManager.OpeningAppType.OPEN_FROM_NOTIF_COOLER)
                else -> {
                }
            }
        }
    }

    private fun showFeatureApkDialog(apkInfo: FileItem) {
        FeatureApkDialog.show(this, getTransaction(), apkInfo, object : FeatureApkDialog.Callback {
            override fun confirm(apkPackage: String, isAppInstalled: Boolean, delValue: ProcessInfo?, mCallback: (Boolean) -> Unit) {
                // The cache is cleared only when the dialog supplies a ProcessInfo; anything
                // thrown by the presenter is logged under TAG and not rethrown.
                if (delValue != null) {
                    try {
                        presenter.clearCache(delValue, mCallback)
                    } catch (ex: Throwable) {
                        Tools.logCrash(TAG, "ERROR!! clickOnClearCache($isAppInstalled, $apkPackage) apk", ex)
                    }
                }
            }
        })
    }

    private fun openIgnoredApps() {
        IgnoredAppsListActivity.start(this)
    }

    private fun showIgnoreAppsDialog(isSelected: Boolean, callback: IgnoreAppsActionBottomSheetDialog.Callback) {
        // The bottom sheet gets the item's current selection so it can offer select or deselect,
        // and is shown under its own tag name.
        IgnoreAppsActionBottomSheetDialog(isSelected, callback)
                .show(supportFragmentManager, IgnoreAppsActionBottomSheetDialog.getTagName())
    }

    private fun showItemInfoDialog(model: ExpandableItem) {
        // Skips the dialog while the activity is finishing or destroyed, when a fragment
        // transaction on it would no longer be valid.
        if (!isFinishing && !isDestroyed) {
            val title = model.trashItem.name
            val description = model.description
            val btnOk = resources.getString(R.string.btn_ok)
            val labelAnalytics = Label.itemInfoDialog()

            // Only an OK button is given, with no callback and an empty cancel lambda, so closing
            // the dialog has no further effect.
            SimpleDialog.show(getTransaction(), title, description, btnOk, null, null, {}, labelAnalytics)
        }
    }

    override fun injectDependencies(presenterComponent: PresenterComponent) {
        presenterComponent.injectCoolerDetailActivity(this)
    }

    override fun initViews() {
        // The presenter is registered with the base activity first and then receives this activity
        // as its View.
        setPresenter(presenter)
        presenter.attachView(this)
    }

    override fun openActivity(intent: Intent, needLogic: Boolean) {
        Tools.log(TAG, "openActivity()")
        // The new activity is started and this one finished only inside the block passed to
        // checkBeforeLeave, so the presenter decides whether and when the switch happens.
        presenter.checkBeforeLeave(needLogic) {
            intent?.let {
                this.startActivity(it)
                this.finish()
            }
        }

    }

    /**
     * Shows the smart-cooling explanation dialog instead of attaching a listener: OK reports true
     * to the callback, and the cancel lambda reports false.
     */
    override fun setOnCheckedChangeListener(callback: ((isChecked: Boolean) -> Unit)) {
        if (!isFinishing && !isDestroyed) {
            val title = getString(R.string.text_smart_cooling)
            val description = Res.formatString(R.string.text_use_force_stop_accessibility_permission, Res.string(R.string.clear_cache_accessibility_service_label))
            val labelAnalytics = Label.smartCoolingDialog()
            val btnOk = getString(R.string.btn_ok)
            val btnCancel = getString(R.string.btn_cancel)

            SimpleDialog.show(getTransaction(), title, description, btnOk, btnCancel, object : SimpleDialog.Callback {
                override fun onOkClick() = callback(true)
            }, { callback(false) }, labelAnalytics)
        }
    }

    override fun onRefresh() {
        Tools.log(TAG, "onRefresh()")
        presenter.refresh()
    }

    override fun sendAnalytics() {
        Tools.trackEvent(Action.openScreen(), Bundle().apply {
            putString("screen_name", ScreenName.cooler())
            putString("category", Category.screen())
            putString("label", ScreenName.cooler())
        })
    }

    /**
     * Each state sets the visibility of every panel it cares about, so calling setState again with
     * the same state gives the same layout.
     */
    override fun setState(state: State) {
        Tools.log(TAG, "setState(${state.name})")
        when (state) {
            State.STATE_SHOW_ITEMS -> {
                coolerStatusView?.setActivate(false)
                swipeRefreshLayout?.visibility = View.VISIBLE
                swipeRefreshLayout?.isEnabled = true
                appBarLayout?.visibility = View.VISIBLE
                recyclerView?.visibility = View.VISIBLE
                smartCoolingLayout?.visibility = View.VISIBLE
                frameLayoutButton?.visibility = View.VISIBLE
                emptyCoolerLayout?.visibility = View.GONE
                loadingStateLayout?.visibility = View.GONE

                // Called without a count, so the contract's default argument decides how the
                // selected count is obtained.
                updateCoolerBtn()
            }
            State.STATE_SHOW_EMPTY_ITEMS -> {
                recyclerView?.visibility = View.GONE
                smartCoolingLayout?.visibility = View.GONE
                frameLayoutButton?.visibility = View.GONE
                emptyCoolerLayout?.visibility = View.VISIBLE
                loadingStateLayout?.visibility = View.GONE

                // The empty screen stays visible for 3000 ms and then the activity closes with
                // whatever result is set, RESULT_CANCELED unless changed.
                Tools.runDelayed2(3000) {
                    // Finish after 3 sec.
                    finish()
                }
            }
            State.ANALYZING_DATA -> {
                // Pull-to-refresh is stopped and disabled while analysing, so the user can't start
                // a refresh in the middle of analysis.
                swipeRefreshLayout?.isRefreshing = false
                swipeRefreshLayout?.isEnabled = false
                coolerStatusView?.setActivate(false)
                recyclerView?.visibility = View.GONE
                smartCoolingLayout?.visibility = View.GONE
                frameLayoutButton?.visibility = View.GONE
                emptyCoolerLayout?.visibility = View.GONE
                loadingStateLayout?.visibility = View.VISIBLE
                startProgressAnimation()
            }
            // The cooling and finished states set the same views: the list container and app bar
            // are hidden and the status view is activated.
            State.STATE_COOLING -> {
                swipeRefreshLayout?.visibility = View.GONE
                coolerStatusView?.setActivate(true)
                appBarLayout?.visibility = View.GONE
                frameLayoutButton?.visibility = View.VISIBLE
                emptyCoolerLayout?.visibility = View.GONE
                loadingStateLayout?.visibility = View.GONE
            }
            State.STATE_FINISH_COOLING -> {
                swipeRefreshLayout?.visibility = View.GONE
                coolerStatusView?.setActivate(true)
                appBarLayout?.visibility = View.GONE
                frameLayoutButton?.visibility = View.VISIBLE
                emptyCoolerLayout?.visibility = View.GONE
                loadingStateLayout?.visibility = View.GONE
            }
        }
    }

    override fun showLoading() {
        showProgress(false)

        showSnack(getString(R.string.message_error_and_retry), getString(R.string.btn_retry), {
            presenter.refresh()
        })
    }

    private fun startProgressAnimation() {
        // Animates the bar's progress property from 0 to 100 over the presenter's analysing
        // duration, slowing towards the end because of the decelerate interpolator.
        val animation = ObjectAnimator.ofInt(progressBar, "progress", 0, 100)
                .apply {
                    interpolator = DecelerateInterpolator(1.0f)
                    duration = presenter.getAnalyzingDuration()
                }
        animation.start()
    }

    /**
     * A count of -1 means "ask the presenter". For example, 0 leaves the button unselected, while
     * -1 with 3 selected items selects it.
     */
    override fun updateCoolerBtn(count: Int) {
        var countTo = count
        if (count == -1) {
            countTo = presenter.getSelectedCount()
        }
        coolingButton?.isSelected = (countTo > 0)
    }

    /**
     * Ordering matters here: stop the spinner, switch to the list state, replace the data set, and
     * only then recount the selection so the count matches the new items.
     */
    override fun showItems(list: List<ExpandableAdapterItem<ITrashItem, BaseTrashItemView<ITrashItem>>>) {
        showProgress(false)
        setState(State.STATE_SHOW_ITEMS)

        adapter?.updateDataSet(list)

        if (list.size == 2) {
            // Если в списке только 2 item, то разворачиваем первый
            adapter?.expand(0)
        }

        presenter.updateSelectedCount()
    }

    /**
     * Controls only the swipe layout's refresh spinner; the other progress views are driven by
     * setState.
     */
    override fun showProgress(show: Boolean) {
        swipeRefreshLayout?.isRefreshing = show
    }

    /**
     * Ends in the empty state, which also schedules the delayed finish.
     */
    override fun hideContent() {
        showProgress(false)
        setState(State.STATE_SHOW_EMPTY_ITEMS)
    }

    /**
     * Passes the next action straight to the status view, which decides what to show for it.
     */
    override fun performAction(nextAction: TrueAction) {
        coolerStatusView?.onReadyNextAction(nextAction)
    }

    /**
     * Process rows open the ignore/info/select bottom sheet. For every click the row is then
     * redrawn and the selected count refreshed, and true marks the click as handled.
     */
    override fun onItemClick(view: View?, position: Int): Boolean {
        if (view == null || view is InteriorProcessItemView) {
            (view as InteriorProcessItemView?)?.model?.let { item ->
                showIgnoreAppsDialog(item.selected, object : IgnoreAppsActionBottomSheetDialog.Callback {
                    override fun onIgnore() {
                        presenter.addToIgnoreList(item.process.appPackage)
                    }

                    override fun onShowInfo() {
                        // Uses the first known path of the process, or an empty string when there
                        // are none.
                        val filePath = item.process.pathList?.firstOrNull() ?: ""
                        val fileItem = FileItem(filePath, FileTools.getFileType(File(filePath)), appPackage = item.process.appPackage)
                        // An active, force-stopped or cooling item with a package name gets the
                        // APK feature dialog and returns early. Otherwise a non-empty path opens
                        // the file details screen.
                        if (item.isActiveProcess() || item.isForceStopApp() || item.isCooling()) {
                            if (item.process.appPackage.isNotEmpty()) {
                                showFeatureApkDialog(fileItem)
                                return
                            }
                        }

                        if (filePath.isNotEmpty()) {
                            FileWorkActivity.launchDetails(this@CoolerDetailActivity, fileItem)
                        }
                    }

                    override fun onDeselect() {
                        // Sets the model flag first so the presenter sees the new value, then lets
                        // the item redraw its own view.
                        item.selected = false
                        presenter.updateSelection(item)
                        item.listener?.onUpdateView()
                    }

                    override fun onSelect() {
                        item.selected = true
                        presenter.updateSelection(item)
                        item.listener?.onUpdateView()
                    }
                })

            }
        }

        adapter?.notifyItemChanged(position)

        presenter.updateSelectedCount()

        return true
    }

    /**
     * Action 9 is routed by model type: an InteriorItem updates its selection, an ExpandableItem
     * only triggers a recount, and a TrashExpandableItemInfo updates its whole group. Action 11
     * expects an ExpandableItem, and any other model makes the cast throw.
     */
    override fun onModelAction(action: Int, model: Any?) {
        when (action) {
            9 -> {
                if (model is InteriorItem) {
                    presenter.updateSelection(model)
                } else if (model is ExpandableItem) {
                    presenter.updateSelectedCount()
                } else if (model is TrashExpandableItemInfo) {
                    presenter.updateGroupSelection(model)
                }
            }
            11 -> {
                showItemInfoDialog(model as ExpandableItem)
            }
        }
    }

    /**
     * The listener is removed before isChecked is set and added back afterwards, so changing the
     * switch from code never calls presenter.setSmartCoolingEnabled; only user toggles do.
     */
    override fun setCheckAll(check: Boolean) {
        Tools.log(TAG, "setSmartCoolerChecked($check)")
        smartCoolingSwitch?.setOnCheckedChangeListener(null)
        smartCoolingSwitch?.isChecked = check
        smartCoolingSwitch?.setOnCheckedChangeListener { _, isChecked -> presenter.setSmartCoolingEnabled(isChecked) }
    }

    /**
     * Forwards the status and optional bitmap pair to the status view unchanged.
     */
    override fun showCleaningStatus(status: Pair<CleaningStatus, Bitmap?>) {
        coolerStatusView?.setStatus(status)
    }

    override fun onCancelDialog(type: TypeDialog) {
        // The PresenterActivity implementation is named explicitly and runs first, and only a
        // cancelled RATING dialog is reported to the presenter.
        super<PresenterActivity>.onCancelDialog(type)
        when (type) {
            TypeDialog.RATING -> presenter.onRatingDialog()
            else -> {
            }

        }
    }

    override fun getHostActivity(): AppCompatActivity {
        return this
    }

    /**
     * Despite its name, shows the force-stop attention dialog. The callback runs only on OK,
     * cancel has no callback, and the "not show again" choice is kept under its own preference
     * key.
     */
    override fun showAnimation(callback: (() -> Unit)) {
        Tools.log(TAG, "onShowAttentionCoolingForceStopDialog()")

        val title = getString(R.string.text_title_attention_dialog)
        val description = getString(R.string.text_attention_accelerating_force_stop_dialog)
        val labelAnalytics = Label.attentionCoolingForceStopDialog()
        val btnCancel = getString(R.string.btn_cancel)
        SimpleDialogWithNotShowAgain.show(getTransaction(), title, description, btnSecond = btnCancel, prefNotShowAgain = "PREFS_ATTENTION_COOLING_FORCE_STOP_DIALOG", clickCallback = object : SimpleDialog.Callback { override fun onOkClick() = callback() }, cancelCallback = null, textGA = labelAnalytics)
    }

    /**
     * Replaces the RESULT_CANCELED set in initScreen, so the caller sees success only on this
     * path.
     */
    fun finishWithResultOk() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * Same pattern as showAnimation but with a separate preference key, so each dialog's "not show
     * again" choice is remembered on its own.
     */
    override fun showCoolingDialog(callback: (() -> Unit)) {
        Tools.log(TAG, "onShowAboutCoolingForceStopDialog()")

        val title = getString(R.string.text_cpu_cooler)
        val description = getString(R.string.text_about_cooling_force_stop_dialog)
        val btnCancel = getString(R.string.btn_cancel)

        val labelAnalytics = Label.aboutCoolingForceStopDialog()

        SimpleDialogWithNotShowAgain.show(getTransaction(), title, description, btnSecond = btnCancel, prefNotShowAgain = "PREFS_ABOUT_COOLING_FORCE_STOP_DIALOG", clickCallback = object : SimpleDialog.Callback { override fun onOkClick() = callback() }, cancelCallback = null, textGA = labelAnalytics)
    }


    /**
     * Sets the result to cancelled up front, so back, the empty-state timeout and openActivity all
     * report RESULT_CANCELED unless finishWithResultOk runs later.
     */
    override fun initScreen(savedInstanceState: Bundle?) {
        super.initScreen(savedInstanceState)

        // Set Result
        setResult(Activity.RESULT_CANCELED)

        openNotification()

        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        swipeRefreshLayout?.setColorSchemeResources(R.color.colorPrimary)

        swipeRefreshLayout?.setOnRefreshListener(this)

        // Adapter
        adapter = FlexibleModelAdapter(ArrayList<ExpandableAdapterItem<ITrashItem, BaseTrashItemView<ITrashItem>>>(), this, this)
        // Multi-selection mode lets several rows be selected at once, and changes to unfiltered
        // items are still reported to the list.
        adapter?.setNotifyChangeOfUnfilteredItems(true)?.mode = SelectableAdapter.Mode.MULTI

        // Recycler View
        recyclerView?.apply {
            // Set the layout
            layoutManager = SmoothScrollLinearLayoutManager(this@CoolerDetailActivity)

            // Set the adapter
            adapter = this@CoolerDetailActivity.adapter

            // The list's size does not depend on its content, and a DefaultItemAnimator handles
            // row changes.
            setHasFixedSize(true)
            itemAnimator = DefaultItemAnimator()

            // Set bottom padding
            setPaddings(paddingLeft, paddingTop, paddingRight,
                    resources.getDimensionPixelSize(R.dimen.bottom_margin_layout_below_large_button))
            // With bottom padding and no clipping, the last rows can scroll up from under the
            // large cooling button.
            clipToPadding = false
        }

        // Opening the screen clears the cooler notification, whichever way it was launched.
        LocalNotificationManager.removeCoolerNotification()

        coolerStatusView?.setActivate(false)
        coolingButton?.setOnClickListener { presenter.onCoolingClick() }

        // Cancelling from the status view goes through checkBeforeLeave. Once cleaning is finished
        // it closes with RESULT_OK; otherwise it returns to the list and tells the presenter that
        // cooling was cancelled.
        coolerStatusView?.setOnCancelListener {
            // isCleaningFinished() may be null when the view is absent, and that value is passed
            // to checkBeforeLeave as is.
            presenter.checkBeforeLeave(coolerStatusView?.isCleaningFinished()) {
                if (coolerStatusView?.isCleaningFinished() == true) {
                    finishWithResultOk()
                } else {
                    setState(State.STATE_SHOW_ITEMS)
                    presenter.onCoolingCancelled()
                }
            }
        }
        // The done button uses the callback supplied by the status view, or finishing with
        // RESULT_OK when none is given.
        coolerStatusView?.setOnDoneClickListener { callback ->
            presenter.checkBeforeLeave(true, callback ?: { finishWithResultOk() })
        }
    }

    @SuppressLint("RestrictedApi")
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        Tools.log(TAG, "onCreateOptionsMenu()")

        // Inflate the options menu from XML
        menuInflater.inflate(R.menu.menu_clear_options, menu)

        // The item held in searchView is the ignored-apps menu entry, and it is forced visible
        // after inflation.
        val searchView = menu.findItem(R.id.action_open_ignored_apps)
        searchView?.isVisible = true

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        Tools.log(TAG, "onOptionsItemSelected($item)")
        // Even after opening the ignored-apps list, the item still goes to super, which handles
        // other items such as home/up.
        if (item.itemId == R.id.action_open_ignored_apps) {
            openIgnoredApps()
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Rating results go to the presenter. Returning from accessibility or settings always reloads
     * data, but the ignored-apps list reloads only when it returned EXTRA_NEED_UPDATE set to true.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == ActivityRequestCode.RATE_APP_GOOGLE_PLAY.code) {
            presenter.onRateAppResult()
        } else if (requestCode == ActivityRequestCode.ACCESSIBILITY_SETTINGS.code
                || requestCode == ActivityRequestCode.SETTINGS_ITEM_ACTIVITY.code) {
            presenter.reloadData()
        } else if (requestCode == ActivityRequestCode.IGNORED_APPS_LIST_ACTIVITY.code && data?.getBooleanExtra("EXTRA_NEED_UPDATE", false) == true) {
            presenter.reloadData()
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The default back handling runs only inside the checkBeforeLeave block, so the presenter can
     * hold or change leaving while cooling is unfinished.
     */
    override fun onBack() {
        Tools.log(TAG, "onBack()")

        presenter.checkBeforeLeave(coolerStatusView?.isCleaningFinished()) {
            super@CoolerDetailActivity.onBack()
        }
    }
}
