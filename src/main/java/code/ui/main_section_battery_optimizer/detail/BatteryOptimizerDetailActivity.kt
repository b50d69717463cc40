/*
 * Runs the battery optimizer's detail screen: it shows scanned apps and trash entries in an
 * expandable list and switches its layout for each state the presenter reports. The injected
 * presenter drives the flow, calling back through the contract methods, while user actions
 * (refresh, item taps, the optimize button, the smart optimization switch, back and done) are
 * forwarded to it. Exits such as back, done, cancel and opening another activity go through
 * presenter.finishOptimization, and the real step runs only in its callback. The result defaults
 * to RESULT_CANCELED and becomes RESULT_OK only through finishWithResult.
 */
package code.ui.main_section_battery_optimizer.detail

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Animatable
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
import androidx.appcompat.widget.AppCompatImageView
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
import code.ui.main_section_manager.workWithFile._self.FileWorkActivity
import code.ui.widget.BatteryOptimizerStatusView
import code.utils.bindView
import code.utils.applyPadding
import code.utils.Res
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
import code.utils.tools.FileTools
import code.utils.tools.Tools

import com.google.android.material.appbar.AppBarLayout
import com.belreren.R

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.SelectableAdapter
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager

import java.io.File
import java.util.ArrayList

import javax.inject.Inject

/**
 * Acts as the contract's view, the adapter's click and model listener, the swipe-to-refresh
 * listener and an IOpenActivity host, so the adapter and presenter both call straight back into
 * this activity.
 */
class BatteryOptimizerDetailActivity: PresenterActivity(),
        BatteryOptimizerDetailContract.View,
        FlexibleAdapter.OnItemClickListener, IModelView.Listener, SwipeRefreshLayout.OnRefreshListener, IOpenActivity {

    override fun getHostActivity(): AppCompatActivity {
        return this
    }

    /**
     * Stores the type read by checkStartFromNotification; getOpeningAppType returns it unchanged.
     */
    fun setOpeningAppType(type: SessionManager.OpeningAppType?) {
        this.openingAppType = type
    }

    companion object : ITagImpl {
        private val requestCode = ActivityRequestCode.BATTERY_OPTIMIZER_DETAIL_ACTIVITY.code
        /**
         * Kept as a Class reference so startIntent can build its explicit Intent from it.
         */
        val activityClass: Class<*> = BatteryOptimizerDetailActivity::class.java

        /**
         * Builds the intent that opens this activity.
         */
        fun startIntent(ctx: Context, typeNotification: LocalNotificationManager.NotificationObject = LocalNotificationManager.NotificationObject.NONE): Intent {
            val intent = Intent(ctx, activityClass)

            // The enum's name is written under "TYPE_NOTIFICATION", the same key
            // checkStartFromNotification reads back; if no type is given, NONE is written, which
            // maps to no opening type.
            intent.putExtra("TYPE_NOTIFICATION", typeNotification.name)

            return intent
        }

    }

    private val layoutRes = R.layout.activity_battery_optimizer_detail

    /* Opening App Type */
    private var openingAppType: SessionManager.OpeningAppType? = null

    /* Battery Optimizer Detail Presenter */
    @Inject lateinit var presenter: BatteryOptimizerDetailContract.Presenter

    /* Adapter */
    private var adapter: FlexibleAdapter<ExpandableAdapterItem<ITrashItem, BaseTrashItemView<ITrashItem>>>? = null

    /* Views */
    private val swipeRefreshLayout by bindView<SwipeRefreshLayout?>(R.id.swipeRefreshLayoutAcceleration)
    private val toolbar by bindView<Toolbar?>(R.id.toolbar)
    private val buttonContainer by bindView<FrameLayout?>(R.id.flButton)
    private val recyclerView by bindView<RecyclerView?>(R.id.list)
    private val appBarLayout by bindView<AppBarLayout?>(R.id.appBar)
    private val loadingContainer by bindView<LinearLayout?>(R.id.llStateLoading)
    private val progressBar by bindView<ProgressBar?>(R.id.pBar)
    private val statusView by bindView<BatteryOptimizerStatusView?>(R.id.vBatteryOptimizerStatus)
    private val optimizeButton by bindView<AppCompatButton?>(R.id.btnOptimize)
    private val smartOptimizationLayout by bindView<RelativeLayout?>(R.id.rlSmartOptimization)
    private val smartOptimizationSwitch by bindView<SwitchCompat?>(R.id.scSmartOptimization)
    private val emptyContainer by bindView<LinearLayoutCompat?>(R.id.llEmptyAcceleration)
    private val emptyImageView by bindView<AppCompatImageView?>(R.id.ivEmptyAcceleration)

    /* First show */
    private var isFirstShow = true

    override fun injectDependencies(presenterComponent: PresenterComponent) {
        presenterComponent.injectBatteryOptimizerDetailActivity(this)
    }

    /**
     * [IOpenActivity.openActivity]
     */
    override fun openActivity(intent: Intent, needLogic: Boolean) {
        // The target activity is started, and this one finished, only after the presenter runs the
        // callback from finishOptimization; needLogic is passed on to it unchanged.
        Tools.Static.logDebug(TAG, "openActivity()")
        presenter.finishOptimization(needLogic) {
            intent?.let {
                startActivity(it)
                finish()
            }
        }
    }

    /**
     * [BatteryOptimizerDetailContract.View.showOptimizeButtonCount]
     */
    override fun showOptimizeButtonCount(count: Int) {
        // -1 means no count was given; the presenter's own item count is used instead. For
        // example, showOptimizeButtonCount(-1) with 4 items leaves the button selected, and a
        // count of 0 clears it.
        var itemCount = count
        if (itemCount == -1) {
            itemCount = presenter.getItemCount()
        }
        optimizeButton?.isSelected = itemCount > 0
    }

    /**
     * [SwipeRefreshLayout.OnRefreshListener.onRefresh]
     */
    override fun onRefresh() {
        // Swipe-to-refresh asks the presenter for a whole new scan, not just a reload of the
        // current items.
        Tools.Static.logDebug(TAG, "onRefresh()")
        presenter.rescan()
    }

    /**
     * [BatteryOptimizerDetailContract.View.onShowAttentionOptimizationForceStopDialog]
     */
    override fun onShowAttentionOptimizationForceStopDialog(callback: () -> Unit) {
        Tools.Static.logDebug(TAG, "onShowAttentionOptimizationForceStopDialog()")
        // The string key goes to the not-show-again dialog along with the texts. OK runs the
        // caller's callback, and no cancel handler is passed.
        SimpleDialogWithNotShowAgain.show(getTransaction(), getString(R.string.text_title_attention_dialog),
                getString(R.string.text_attention_accelerating_force_stop_dialog), getString(R.string.btn_ok), getString(R.string.btn_cancel),
                "PREFS_ATTENTION_BATTERY_OPTIMIZATION_FORCE_STOP_DIALOG", object : SimpleDialog.Callback {
                    override fun onOkClick() = callback()
                }, null, textGA = Label.getLblAttentionOptimizeDetail())
    }

    /**
     * [BatteryOptimizerDetailContract.View.setSelectAllState]
     */
    override fun setSelectAllState(check: Boolean) {
        Tools.Static.logDebug(TAG, "showSmartBatteryOptimizationChecked($check)")
        // The listener is removed before the switch is set in code and attached again after it.
        // Without this, reflecting the presenter's state would call presenter.setAllSelected back
        // and loop.
        smartOptimizationSwitch?.setOnCheckedChangeListener(null)
        smartOptimizationSwitch?.isChecked = check
        smartOptimizationSwitch?.setOnCheckedChangeListener { _, isChecked: Boolean -> presenter.setAllSelected(isChecked) }
    }

    /**
     * [BatteryOptimizerDetailContract.View.sendAnalytics]
     */
    override fun sendAnalytics() {
        // Logs an open action for this screen, with the screen name used as both the screen_name
        // and the label.
        Tools.Static.trackAction(Action.getActionOpen(),
                Bundle().apply {
                    putString("screen_name", ScreenName.getScreenNameStrBatteryOptimizer())
                    putString("category", Category.getCtBatteryOptimizer())
                    putString("label", ScreenName.getScreenNameStrBatteryOptimizer())
                })
    }

    /**
     * [BatteryOptimizerDetailContract.View.showState]
     */
    override fun showState(state: BatteryOptimizerDetailContract.Companion.State) {
        // Each state sets its own group of views. Views a state does not mention keep whatever
        // visibility the last state gave them.
        Tools.Static.logDebug(TAG, "setState(" + state.name + ")")
        when (state) {
            BatteryOptimizerDetailContract.Companion.State.STATE_SHOW_ITEMS -> {
                // Shows the list, the smart optimization row and the button, then updates the
                // button's selected state. showOptimizeButtonCount is called without an argument,
                // so the contract's default applies.
                statusView?.setActivate(false)
                swipeRefreshLayout?.visibility = View.VISIBLE
                swipeRefreshLayout?.isEnabled = true
                appBarLayout?.visibility = View.VISIBLE
                recyclerView?.visibility = View.VISIBLE
                smartOptimizationLayout?.visibility = View.VISIBLE
                buttonContainer?.visibility = View.VISIBLE
                emptyContainer?.visibility = View.GONE
                loadingContainer?.visibility = View.GONE
                showOptimizeButtonCount()
            }
            BatteryOptimizerDetailContract.Companion.State.STATE_SHOW_EMPTY_ITEMS -> {
                // Only the list area is swapped for the empty view; the swipe layout and app bar
                // are not changed here.
                recyclerView?.visibility = View.GONE
                smartOptimizationLayout?.visibility = View.GONE
                buttonContainer?.visibility = View.GONE
                emptyContainer?.visibility = View.VISIBLE
                // The drawable is started inside post, so it runs after the view is laid out; only
                // drawables that implement Animatable are started.
                emptyImageView?.post {
                    val drawable = emptyImageView?.drawable
                    if (drawable is Animatable) {
                        (drawable as Animatable).start()
                    }
                }
                loadingContainer?.visibility = View.GONE
                // After a 3000L delay the empty screen closes itself, and the result stays
                // whatever was last set.
                Tools.Static.runDelayed(3000L) { finish() }
            }
            BatteryOptimizerDetailContract.Companion.State.ANALYZING_DATA -> {
                // Refreshing is stopped and disabled while analyzing, so a swipe cannot start a
                // second scan during the loading animation.
                swipeRefreshLayout?.isRefreshing = false
                swipeRefreshLayout?.isEnabled = false
                statusView?.setActivate(false)
                recyclerView?.visibility = View.GONE
                smartOptimizationLayout?.visibility = View.GONE
                buttonContainer?.visibility = View.GONE
                emptyContainer?.visibility = View.GONE
                loadingContainer?.visibility = View.VISIBLE
                animateProgress()
            }
            BatteryOptimizerDetailContract.Companion.State.STATE_OPTIMIZATION -> {
                // Hides the swipe list and app bar and turns on the status view; the optimization
                // and finish states apply exactly the same changes.
                swipeRefreshLayout?.visibility = View.GONE
                statusView?.setActivate(true)
                appBarLayout?.visibility = View.GONE
                buttonContainer?.visibility = View.VISIBLE
                emptyContainer?.visibility = View.GONE
                loadingContainer?.visibility = View.GONE
            }
            BatteryOptimizerDetailContract.Companion.State.STATE_FINISH_OPTIMIZATION -> {
                swipeRefreshLayout?.visibility = View.GONE
                statusView?.setActivate(true)
                appBarLayout?.visibility = View.GONE
                buttonContainer?.visibility = View.VISIBLE
                emptyContainer?.visibility = View.GONE
                loadingContainer?.visibility = View.GONE
            }
        }
    }

    override fun onCancelDialog(type: TypeDialog) {
        // The qualified super call picks PresenterActivity's implementation before a dismissed
        // rating dialog is reported to the presenter.
        super<PresenterActivity>.onCancelDialog(type)
        if (type == TypeDialog.RATING) {
            presenter.onRatingDialogDismissed()
        }
    }

    /**
     * [BatteryOptimizerDetailContract.View.hideLoading]
     */
    override fun hideLoading() {
        // Stops the refresh spinner and shows an error snackbar whose retry action starts a full
        // rescan.
        setProgressVisible(false)
        showSnackbar(getString(R.string.message_error_and_retry),
                getString(R.string.btn_retry), {
                    presenter.rescan()
                })
    }

    /**
     * [BatteryOptimizerDetailContract.View.onShowAboutTurnOnSmartOptimizationDialog]
     */
    override fun onShowAboutTurnOnSmartOptimizationDialog(callback: ((Boolean) -> Unit)) {
        // No dialog is shown while the activity is finishing or destroyed. OK reports true to the
        // callback, and the other handler given to SimpleDialog reports false.
        if (!isFinishing && !isDestroyed) {
            SimpleDialog.show(getTransaction(), getString(R.string.text_smart_battery_optimization),
                    Res.Static.getStringFormatted(R.string.text_use_force_stop_accessibility_permission,
                            Res.Static.getStringById(R.string.clear_cache_accessibility_service_label)),
                    getString(R.string.btn_ok), getString(R.string.btn_cancel), object : SimpleDialog.Callback {
                        override fun onOkClick() = callback(true)
                    }, { callback(false) },
                    textGA = Label.getLblTurnOnSmartOptimization())
        }
    }

    /**
     * [BatteryOptimizerDetailContract.View.showStatusIcon]
     */
    override fun showStatusIcon(status: Pair<CleaningStatus, Bitmap?>) {
        // The pair's bitmap may be null; both parts go to the status view as they are.
        statusView?.setStatus(status)
    }

    /**
     * [IOpenActivity.getOpeningAppType]
     */
    override fun getOpeningAppType(): SessionManager.OpeningAppType? {
        return openingAppType
    }

    fun finishWithResult() {
        // Marks the screen as completed for the caller, replacing the RESULT_CANCELED set in
        // initScreen.
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * [BatteryOptimizerDetailContract.View.updateNextAction]
     */
    override fun updateNextAction(nextAction: TrueAction?) {
        // A null action leaves the status view's current next action as it is.
        nextAction?.let { statusView?.setNextAction(it) }
    }

    /**
     * [BatteryOptimizerDetailContract.View.showEmptyState]
     */
    override fun showEmptyState() {
        // Stops the refresh spinner before switching to the empty layout, which closes the screen
        // after its delay.
        setProgressVisible(false)
        showState(BatteryOptimizerDetailContract.Companion.State.STATE_SHOW_EMPTY_ITEMS)
    }

    /**
     * [BatteryOptimizerDetailContract.View.onShowAboutOptimizationForceStopDialog]
     */
    override fun onShowAboutOptimizationForceStopDialog(callback: () -> Unit) {
        Tools.Static.logDebug(TAG, "onShowAboutOptimizationForceStopDialog()")
        // Works like the attention dialog but uses its own title, text, key and analytics label,
        // so each dialog keeps its own not-show-again choice.
        SimpleDialogWithNotShowAgain.show(getTransaction(), getString(R.string.text_battery_optimizer_detail),
                getString(R.string.text_about_optimization_force_stop_dialog), getString(R.string.btn_ok), getString(R.string.btn_cancel),
                "PREFS_ABOUT_BATTERY_OPTIMIZATION_FORCE_STOP_DIALOG", object : SimpleDialog.Callback {
                    override fun onOkClick() = callback()
                }, null, textGA = Label.getLblAboutOptimizeDetail())
    }

    override fun onItemClick(view: View?, position: Int): Boolean {
        // A null view passes this check, but the safe cast then yields no model and no dialog
        // opens. Either way, the row is still redrawn and the items reloaded below.
        if (view == null || view is InteriorProcessItemView) {
            (view as? InteriorProcessItemView)?.model?.let { model ->
                showIgnoreAppsDialog(model.selected, object : IgnoreAppsActionBottomSheetDialog.Callback {
                    override fun onIgnore() {
                        presenter.forceStopPackage(model.process.appPackage)
                    }

                    override fun onShowInfo() {
                        var path = ""
                        // The first entry of pathList is used when there is one; otherwise path
                        // stays empty.
                        if (!model.process.pathList.isNullOrEmpty()) {
                            path = model.process.pathList[0]
                        }

                        val item = FileItem(path, FileTools.getFileType(File(path)),
                                appPackage = model.process.appPackage)

                        // Running, force-stopped or cooling processes that have a package name
                        // open the app dialog. Otherwise the file details open only if there is a
                        // path, and if there is none nothing happens.
                        if ((model.isActiveProcess() || model.isForceStopApp() || model.isCooling())
                                && model.process.appPackage.isNotEmpty()) {
                            showFeatureApkDialog(item)
                        } else if (path.isNotEmpty()) {
                            FileWorkActivity.launchDetails(this@BatteryOptimizerDetailActivity, item)
                        }
                    }

                    override fun onDeselect() {
                        // Deselecting and selecting both set the flag and then make the same
                        // presenter call, so the presenter reads the new state from the model.
                        model.selected = false
                        presenter.excludeInteriorItem(model)

                        // Redraws the row through the model's own listener, if one is set.
                        model.listener?.onUpdateView()
                    }

                    override fun onSelect() {
                        model.selected = true
                        presenter.excludeInteriorItem(model)

                        model.listener?.onUpdateView()
                    }
                })
            }
        }
        // Runs as soon as the sheet is shown, before the user picks any action in it.
        adapter?.notifyItemChanged(position)
        presenter.loadItems()

        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Returning from the rating page clears the selection; accessibility or settings screens
        // trigger an item refresh; the ignored-apps list triggers one only when it returns
        // EXTRA_NEED_UPDATE as true.
        if (requestCode == ActivityRequestCode.RATE_APP_GOOGLE_PLAY.code) {
            presenter.clearSelection()
        } else if (requestCode == ActivityRequestCode.ACCESSIBILITY_SETTINGS.code || requestCode == ActivityRequestCode.SETTINGS_ITEM_ACTIVITY.code) {
            presenter.refreshItems()
        } else if (requestCode == ActivityRequestCode.IGNORED_APPS_LIST_ACTIVITY.code) {
            if (data?.getBooleanExtra("EXTRA_NEED_UPDATE", false) == true) {
                presenter.refreshItems()
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    @SuppressLint("RestrictedApi")
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        Tools.Static.logDebug(TAG, "onCreateOptionsMenu()")
        menuInflater.inflate(R.menu.menu_clear_options, menu)

        // The shared menu is inflated, and only the ignored-apps entry is made visible for this
        // screen.
        menu.findItem(R.id.action_open_ignored_apps)?.isVisible = true

        return true
    }

    /**
     * [IModelView.Listener.onModelAction]
     */
    override fun onModelAction(action: Int, model: Any?) {
        // Action 9 is routed by model type: interior items are passed to excludeInteriorItem,
        // expandable groups reload the items, and trash info entries are removed. Action 11
        // expects an ExpandableItem and shows its description.
        when (action) {
            9 -> {
                when (model) {
                    is InteriorItem -> {
                        presenter.excludeInteriorItem(model)
                    }
                    is ExpandableItem -> {
                        presenter.loadItems()
                    }
                    is TrashExpandableItemInfo -> {
                        presenter.removeTrashItem(model)
                    }
                }
            }
            11 -> {
                showTrashItemDialog(model as ExpandableItem)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        Tools.Static.logDebug(TAG, "onOptionsItemSelected($item)")
        when (item.itemId) {
            R.id.action_open_ignored_apps -> {
                // The super result is still returned afterwards, so items not handled here, such
                // as home-up, fall through to the base class.
                openIgnoredAppsList()
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * [BatteryOptimizerDetailContract.View.showItems]
     */
    override fun showItems(list: List<ExpandableAdapterItem<ITrashItem, BaseTrashItemView<ITrashItem>>>) {
        setProgressVisible(false)
        showState(BatteryOptimizerDetailContract.Companion.State.STATE_SHOW_ITEMS)
        // The adapter's data set is replaced with the new list. When exactly two entries arrive
        // (for example, one group and one other entry), the first one is expanded.
        adapter?.updateDataSet(list)
        if (list.size == 2) {
            adapter?.expand(0)
        }
        // Asks the presenter to load items again right after the list is shown.
        presenter.loadItems()
    }

    override fun initScreen(savedInstanceState: Bundle?) {
        super.initScreen(savedInstanceState)

        // Every exit counts as cancelled unless finishWithResult later sets RESULT_OK.
        setResult(Activity.RESULT_CANCELED)
        // Runs before the views are set up, so the opening type is known from the start.
        checkStartFromNotification()

        // Set action bar
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Configure interactor views
        swipeRefreshLayout?.setColorSchemeResources(R.color.colorPrimary)
        swipeRefreshLayout?.setOnRefreshListener(this)

        // Setup adapter
        adapter = FlexibleModelAdapter<ExpandableAdapterItem<ITrashItem, BaseTrashItemView<ITrashItem>>>(ArrayList(), this, this).also {
            // MULTI mode lets several rows be selected at once; changes to unfiltered items are
            // still notified.
            it.setNotifyChangeOfUnfilteredItems(true)
            it.mode = SelectableAdapter.Mode.MULTI
        }

        // Setup recycler view
        recyclerView?.let {
            it.layoutManager = SmoothScrollLinearLayoutManager(this)
            it.adapter = adapter
            it.setHasFixedSize(true)
            it.itemAnimator = DefaultItemAnimator()

            // Extra bottom padding keeps the last rows clear of the large button, and
            // clipToPadding false lets rows scroll into that space.
            it.applyPadding(
                    it.paddingLeft,
                    it.paddingTop,
                    it.paddingRight,
                    it.resources.getDimensionPixelSize(R.dimen.bottom_margin_layout_below_large_button)
            )
            it.clipToPadding = false
        }

        // Opening the screen dismisses any pending battery notifications.
        LocalNotificationManager.cancelBatteryNotifications()

        // Reset state of the view
        statusView?.setActivate(false)

        optimizeButton?.setOnClickListener {
            // The optimize button only asks the presenter for a fresh summary; any optimization
            // steps start from there.
            presenter.refreshSummary()
        }

        statusView?.setOnCancelListener {
            // Passes the status view's nullable finished flag. In the callback, a finished run
            // closes with RESULT_OK, and an unfinished one goes back to the list and refreshes the
            // summary.
            presenter.finishOptimization(statusView?.isCleaningFinished()) {
                if (statusView?.isCleaningFinished() == true) {
                    finishWithResult()
                } else {
                    showState(BatteryOptimizerDetailContract.Companion.State.STATE_SHOW_ITEMS)
                    presenter.refreshSummary()
                }
            }
        }

        statusView?.setOnDoneClickListener {
            // The status view may hand over its own action. If it gives null, the screen closes
            // with RESULT_OK.
            presenter.finishOptimization(true, it ?: { finishWithResult() })
        }

        smartOptimizationLayout?.setOnClickListener {
            // A tap anywhere on the row toggles the switch, which fires the listener set in
            // setSelectAllState.
            smartOptimizationSwitch?.performClick()
        }

    }

    override fun setProgressVisible(show: Boolean) {
        // Loading is shown through the swipe layout's refresh spinner, not a separate progress
        // view.
        swipeRefreshLayout?.isRefreshing = show
    }

    /**
     * Read by the base activity as the layout to inflate.
     */
    override val layoutId: Int get() = layoutRes

    override fun onBack() {
        Tools.Static.logDebug(TAG, "onBack")
        // Back is held until the presenter calls back, and only then does the base back handling
        // run.
        presenter.finishOptimization(statusView?.isCleaningFinished()) {
            super.onBack()
        }
    }

    override fun initViews() {
        // The presenter is passed to the base class first and is then given this view.
        setPresenter(presenter)
        presenter.attachView(this)
    }

    private fun checkStartFromNotification() {
        intent.extras?.let { extras ->
            val notificationTypeThatOpenedActivity = LocalNotificationManager.NotificationObject.fromString(extras.getString("TYPE_NOTIFICATION", LocalNotificationManager.NotificationObject.NONE.name))
            when (notificationTypeThatOpenedActivity) {
                LocalNotificationManager.NotificationObject.REMINDER -> {
                    setOpeningAppType(SessionManager.OpeningAppType.OPEN_FROM_NOTIF_REMINDER)
                }
                LocalNotificationManager.NotificationObject.BATTERY -> {
                    setOpeningAppType(SessionManager.OpeningAppType.OPEN_FROM_NOTIF_BATTERY_OPTIMIZER)
                }
                LocalNotificationManager.NotificationObject.POWER_CONNECTION -> {
                    setOpeningAppType(SessionManager.OpeningAppType.OPEN_FROM_NOTIF_POWER_CONNECTION)
                }
                else -> {
                }
            }

            Tools.Static.logDebug(TAG, "checkStartFromNotification(notificationTypeThatOpenedActivity=" + getOpeningAppType()?.value + ")")
        }
    }

    private fun showTrashItemDialog(model: ExpandableItem) {
        if (!isFinishing && !isDestroyed) {
            // Shows a dialog with only an OK button, using the trash item's name and the model's
            // description; it is skipped while the activity is finishing or destroyed.
            val title = model.trashItem.name
            val message = model.description
            val okStr = resources.getString(R.string.btn_ok)
            SimpleDialog.show(getTransaction(), title, message, okStr, null, null,  {}, textGA = Label.getLblTrashItemEntryDialog())
        }
    }

    private fun showIgnoreAppsDialog(isSelected: Boolean, callback: IgnoreAppsActionBottomSheetDialog.Callback) {
        // The callback holds the actions for the tapped row. isSelected lets the sheet reflect the
        // row's current selection.
        IgnoreAppsActionBottomSheetDialog(isSelected, callback).show(supportFragmentManager, IgnoreAppsActionBottomSheetDialog.getTagName())
    }

    private fun openIgnoredAppsList() {
        // Opened from the menu; its result comes back through onActivityResult under the
        // ignored-apps request code.
        IgnoredAppsListActivity.start(this)
    }

    private fun animateProgress() {
        // The bar runs from 0 to 100 in 3 s, slowing toward the end. presenter.getTotalSize() is
        // the junk scan's byte count, not a time, so it does not set the duration.
        ObjectAnimator.ofInt(progressBar, "progress", 0, 100).apply {
            // A factor of 1.0f gives the standard ease-out curve.
            interpolator = DecelerateInterpolator(1.0f)
            duration = 3000L
        }.let { animator ->
            animator.start()
        }
    }

    private fun showFeatureApkDialog(apkInfo: FileItem) {
        FeatureApkDialog.show(this, getTransaction(), apkInfo, object : FeatureApkDialog.Callback {
            // Only a non-null process is passed on to the presenter along with the dialog's
            // dismiss callback. Any Throwable from that call is logged and not rethrown, so the
            // dialog stays open without a crash.
            override fun confirm(apkPackage: String, isAppInstalled: Boolean, delValue: ProcessInfo?, mCallback: (isDismiss: Boolean) -> (Unit)) {
                delValue?.let {
                    try {
                        presenter.toggleProcessSelection(it, mCallback)
                    } catch (e: Throwable) {
                        Tools.Static.logCrash(TAG, "ERROR!! clickOnClearCache($isAppInstalled, $apkPackage) apk", e)
                    }
                }
            }
        })
    }

}
