/*
 * Runs the acceleration detail screen: a list of trash and process items, a clean button,
 * swipe-to-refresh and a status view that takes over the screen while acceleration runs. The
 * presenter drives the screen through the contract's View methods. showState switches among five
 * layouts, showItems fills the FlexibleAdapter, and the dialog methods hand the user's answers
 * back through callbacks. Taps on rows and model actions flow back to the presenter. Every exit
 * path (back, done, opening another screen) first goes through presenter.finishAcceleration and
 * continues only in its callback. The result stays RESULT_CANCELED unless finishWithResult runs.
 */
package code.ui.main_section_acceleration.acceleration_detail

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
import code.network.api.LogBody
import code.ui.base.PresenterActivity
import code.ui.container_activity.ContainerActivity
import code.ui.dialogs.FeatureApkDialog
import code.ui.dialogs.IgnoreAppsActionBottomSheetDialog
import code.ui.dialogs.SimpleDialog
import code.ui.dialogs.SimpleDialogWithNotShowAgain
import code.ui.ignored_apps_list.IgnoredAppsListActivity
import code.ui.main_section_acceleration.acceleration_detail.AccelerationDetailContract.Companion.State.*
import code.ui.main_section_manager.workWithFile._self.FileWorkActivity
import code.ui.widget.AccelerationStatusView
import code.utils.Res
import code.utils.bindView
import code.utils.consts.Action
import code.utils.consts.ActivityRequestCode
import code.utils.consts.Category
import code.utils.consts.Label
import code.utils.consts.ScreenName
import code.utils.consts.Type
import code.utils.ifTrue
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
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager

import java.io.File

class AccelerationDetailActivity : PresenterActivity(),
AccelerationDetailContract.View, FlexibleAdapter.OnItemClickListener,
IModelView.Listener, SwipeRefreshLayout.OnRefreshListener, IOpenActivity {

    /**
     * Reports the screen opening twice with the same screen name, category and label: once as a
     * tracked action with a Bundle, once as a custom log body with an empty log text.
     */
    override fun sendAnalytics() {
        Tools.trackAction(Action.openNewScreen,
                Bundle().apply{
                    putString("screen_name", ScreenName.accelerationDetail)
                    putString("category", Category.acceleration)
                    putString("label", ScreenName.accelerationDetail)
                })
        presenter.sendCustomAnalytics(LogBody(type = Type.screen,
                action = Action.openNewScreen,
                screenName = ScreenName.accelerationDetail,
                category = Category.acceleration,
                label = ScreenName.accelerationDetail,
                log = ""), true)
    }

    /**
     * Set by the presenter component in injectDependencies; Kotlin throws
     * UninitializedPropertyAccessException if it is read before that injection.
     */
    lateinit var presenter: AccelerationDetailContract.Presenter
    /**
     * Created in initScreen; every use goes through ?., so calls made before then do nothing.
     */
    private var adapter: FlexibleAdapter<ExpandableAdapterItem<ITrashItem, BaseTrashItemView<ITrashItem>>>? = null

    /**
     * Reads back the "TYPE_NOTIFICATION" extra that createIntent writes, defaulting to "NONE" when
     * the key is absent. Only the REMINDER and ACCELERATION notification types set openingAppType;
     * every other type, and an intent without extras, leaves it unchanged.
     */
    private fun handleNotificationIntent() {
        val extras = intent.extras
        if (extras != null) {
            val typeAction = extras.getString("TYPE_NOTIFICATION", "NONE")
            when (LocalNotificationManager.NotificationObject.find(typeAction)) {
                LocalNotificationManager.NotificationObject.REMINDER -> openingAppType =
                        SessionManager.OpeningAppType.OPEN_FROM_NOTIF_REMINDER
                LocalNotificationManager.NotificationObject.ACCELERATION -> openingAppType =
                        SessionManager.OpeningAppType.OPEN_FROM_NOTIF_CLEAR_RAM
                else -> {}
            }
        }
    }

    /**
     * Confirming the dialog stops the given process through the presenter, which receives the
     * dialog's mCallback. When delValue is null, nothing is called. A Throwable from stopProcess
     * is logged instead of crashing the screen.
     */
    private fun showFeatureApkDialog(item: FileItem?) {
        FeatureApkDialog.show(this, getTransaction(), item, object : FeatureApkDialog.Callback {
            override fun confirm(apkPackage: String, isAppInstalled: Boolean, delValue: ProcessInfo?, mCallback: (Boolean) -> Unit) {
                if (delValue != null) {
                    try {
                        presenter.stopProcess(delValue, mCallback)
                    } catch (e: Throwable) {
                        Tools.logCrash(TAG, "ERROR!! clickOnClearCache($isAppInstalled, $apkPackage) apk", e)
                    }
                }
            }
        })
    }

    /**
     * If user click on android ToolBar back button.
     */
    override fun onBack() {
        Tools.logDebug(TAG, "onBack()")
        // The cleaning-finished flag is null when the status view is absent. super.onBack runs
        // only if the presenter invokes the continuation.
        presenter.finishAcceleration(accelerationStatusView?.isCleaningFinished()) { super.onBack() }
    }

    /**
     * Filled only by handleNotificationIntent and exposed through getOpeningAppType.
     */
    private var openingAppType: SessionManager.OpeningAppType? = null

    override fun getOpeningAppType() = openingAppType

    /**
     * Views are looked up by id through bindView; the nullable ones are accessed with ?.
     * throughout.
     */
    private val toolbar: Toolbar by bindView(R.id.toolbar)
    private val swipeRefreshLayout: SwipeRefreshLayout? by bindView(R.id.swipeRefreshLayoutAcceleration)
    private val recyclerView: RecyclerView by bindView(R.id.list)
    private val accelerationStatusView: AccelerationStatusView? by bindView(R.id.vAccelerationStatus)
    private val cleanButton: AppCompatButton by bindView(R.id.btnClean)
    private val appBarLayout: AppBarLayout? by bindView(R.id.appBar)
    private val frameLayoutButton: FrameLayout? by bindView(R.id.flButton)
    private val emptyView: LinearLayout? by bindView(R.id.llEmptyAcceleration)
    private val loadingView: LinearLayout? by bindView(R.id.llStateLoading)
    private val progressBar: ProgressBar? by bindView(R.id.pBar)

    override val layoutId: Int get() = R.layout.activity_cleaner_acceleration_detail

    override fun injectDependencies(presenterComponent: PresenterComponent) = presenterComponent.injectAccelerationDetailActivity(this)

    override fun getActivity(): AppCompatActivity = this

    override fun initScreen(savedInstanceState: Bundle?) {
        super.initScreen(savedInstanceState)

        // Set up front so that any finish other than finishWithResult reports a cancelled result
        // to the caller.
        setResult(Activity.RESULT_CANCELED)

        handleNotificationIntent()

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        swipeRefreshLayout?.setColorSchemeResources(R.color.colorPrimary)
        swipeRefreshLayout?.setOnRefreshListener(this)
        // Starts empty and is filled later by showItems; the activity is passed in twice, as click
        // listener and as model listener.
        adapter = FlexibleModelAdapter(ArrayList(), this, this)
        adapter?.setNotifyChangeOfUnfilteredItems(true)?.mode = 2
        recyclerView?.let {
            it.layoutManager = SmoothScrollLinearLayoutManager(this)
            it.adapter = adapter
            it.setHasFixedSize(true)
            it.itemAnimator = DefaultItemAnimator()
            // Only the bottom padding changes, to the dimension height. With clipToPadding off,
            // the last rows can scroll clear of that area while the list still draws through it.
            it.setPadding(recyclerView.paddingLeft,
                    recyclerView.paddingTop,
                    recyclerView.paddingRight,
                    it.resources.getDimensionPixelSize(R.dimen.height_layout_below_large_button))
            it.clipToPadding = false
        }

        // Any pending local notifications are cleared as soon as this screen sets up.
        LocalNotificationManager.cancelAllNotification()
        accelerationStatusView?.setActivate(false)
        // The clean button reports to the presenter as onStopClick.
        cleanButton.setOnClickListener {
            presenter.onStopClick()
        }
        // Cancelling from the status view ends acceleration and, once the presenter allows it,
        // returns to the item list and lets the presenter reload through onResume.
        accelerationStatusView?.setOnCancelListener {
            presenter.finishAcceleration(accelerationStatusView?.isCleaningFinished()) {
                showState(SHOW_ITEMS)
                presenter.onResume()
            }
        }
        // The status view may supply its own continuation. When it passes null, the default one
        // closes the screen with RESULT_OK.
        accelerationStatusView?.setOnDoneClickListener { doneCallback ->
            presenter.finishAcceleration(true, doneCallback ?: {
                Tools.logDebug(TAG, "pre call closeActivity()")
                finishWithResult()
            })
        }

    }

    /**
     * The only place in this screen that reports RESULT_OK.
     */
    fun finishWithResult() {
        // Send result to the callers
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * Binds the injected presenter to the base class and attaches this view, so the presenter can
     * start calling the View methods.
     */
    override fun initViews() {
        setPresenter(presenter)
        presenter.attachView(this)
    }

    /**
     * needLogic is forwarded as finishAcceleration's first argument. The target activity is
     * started and this one finished only inside the presenter's continuation.
     */
    override fun openActivity(intent: Intent, needLogic: Boolean) {
        Tools.logDebug(TAG, "openActivity()")
        presenter.finishAcceleration(needLogic) {
            if (intent != null) {
                startActivity(intent)
                finish()
            }
        }
    }

    /**
     * A pull-to-refresh gesture asks the presenter to rescan through onCleanClick.
     */
    override fun onRefresh() {
        Tools.logDebug(TAG, "onRefresh()")
        presenter.onCleanClick()
    }

    // =============================================================================================
    // Options menu
    // =============================================================================================
    @SuppressLint("RestrictedApi")
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        Tools.logDebug(TAG, "onCreateOptionsMenu()")
        menuInflater.inflate(R.menu.menu_tutorial, menu)

        menu.findItem(R.id.action_open_ignored_apps)?.isVisible = true

        return true
    }

    /**
     * The toolbar home arrow is routed through onBack, so it follows the same finishAcceleration
     * path as the back button.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        Tools.logDebug(TAG, "onOptionsItemSelected()")
        return when (item.itemId) {
            android.R.id.home -> {
                onBack()
                true
            }
            R.id.action_settings -> {
                ContainerActivity.open(this, 3)
                true
            }
            R.id.action_open_ignored_apps -> {
                openIgnoredApps()
                true
            }
            else -> false
        }.ifTrue(true) ?: super.onOptionsItemSelected(item)
    }

    // =============================================================================================
    // AccelerationDetailContract.View
    // =============================================================================================

    override fun hideContent() {
        setRefreshing(false)
        val message = getString(R.string.message_error_and_retry)
        showSnackbar(message, getString(R.string.btn_retry),
                actionCallback = { presenter.onCleanClick() })
    }

    /**
     * Switches to the item layout and shows the retry snackbar; here retry calls onStopClick
     * rather than onCleanClick.
     */
    override fun showLoading() {
        showState(SHOW_ITEMS)

        val message = getString(R.string.message_error_and_retry)
        showSnackbar(message, getString(R.string.btn_retry),
                actionCallback = { presenter.onStopClick() })
    }

    /**
     * Replaces the whole data set. With exactly two top-level entries the first is expanded: a
     * list of two opens position 0, while a list of three leaves everything collapsed. Then
     * onStart lets the presenter react to the new list.
     */
    override fun showItems(list: List<ExpandableAdapterItem<ITrashItem, BaseTrashItemView<ITrashItem>>>) {
        setRefreshing(false)
        adapter?.updateDataSet(list)
        if (list.size == 2) {
            adapter?.expand(0)
        }
        presenter.onStart()
    }

    /**
     * Only stops the spinner; the empty layout itself comes from showState(SHOW_EMPTY_ITEMS).
     */
    override fun showEmptyState() {
        setRefreshing(false)
    }

    /**
     * A count of -1 means "ask the presenter". For example, -1 with getItemCount() of 4 gives
     * clearCount 4 and a selected button, while 0 leaves it unselected. The label is always the
     * same; only the selected state varies. The no-argument call in showState depends on the
     * contract's default value.
     */
    override fun updateCleanButton(cCount: Int) {
        val clearCount = cCount.takeIf { it != -1 } ?: presenter.getItemCount()

        cleanButton?.text = getString(R.string.text_btn_action_clean_above_24api)
        cleanButton?.isSelected = clearCount > 0
    }

    override fun showProcessDialog(callback: (Boolean) -> Unit) {
        // When the activity is finishing or destroyed, no dialog appears and the callback is never
        // invoked.
        if (isFinishing || isDestroyed) return

        // OK answers true; the second button and cancelling both answer false.
        SimpleDialog.show(getTransaction(),
                getString(R.string.text_acceleration_device),
                Res.getStringFormatted(R.string.text_use_force_stop_accessibility_permission,
                        Res.getStringById(R.string.clear_cache_accessibility_service_label)),
                getString(R.string.btn_ok),
                getString(R.string.btn_cancel),
                object : SimpleDialog.Callback {
                    override fun onOkClick() {
                        callback(true)
                    }

                    override fun onSecondClick() {
                        callback(false)
                    }
                },
                { callback(false) },
                Label.turnOnSmartAccelerationDialog)
    }

    /**
     * Show dialog for user with text that he should know about.
     */

    override fun showFinishDialog(callback: () -> Unit) {
        // The dialog can be suppressed through the given preference key. Only OK runs the
        // callback; the second button and cancel do nothing.
        Tools.logDebug(TAG, "onShowAboutAcceleratingForceStopDialog()")
        SimpleDialogWithNotShowAgain.show(getTransaction(),
                getString(R.string.accelerating_force_stop),
                getString(R.string.text_about_accelerating_force_stop_dialog),
                btnSecond = getString(R.string.btn_cancel),
                prefNotShowAgain = "PREFS_ABOUT_ACCELERATION_FORCE_STOP_DIALOG",
                clickCallback = object : SimpleDialog.Callback {
                    override fun onOkClick() {
                        callback()
                    }

                    override fun onSecondClick() {}
                },
                cancelCallback = null,
                textGA = Label.aboutAccelerationForceStopDialog)
    }

    override fun showConfirmDialog(callback: () -> Unit) {
        // Same pattern as showFinishDialog, with its own "not show again" preference key and
        // analytics label.
        Tools.logDebug(TAG, "onShowAttentionAcceleratingForceStopDialog()")
        SimpleDialogWithNotShowAgain.show(getTransaction(),
                getString(R.string.text_title_attention_dialog),
                getString(R.string.text_attention_accelerating_force_stop_dialog),
                btnSecond = getString(R.string.btn_cancel),
                prefNotShowAgain = "PREFS_ATTENTION_ACCELERATION_FORCE_STOP_DIALOG",
                clickCallback = object : SimpleDialog.Callback {
                    override fun onOkClick() {
                        callback()
                    }

                    override fun onSecondClick() {}
                },
                cancelCallback = null,
                textGA = Label.attentionAccelerationForceStopDialog)
    }

    override fun onCancelDialog(type: TypeDialog) {
        // The PresenterActivity implementation is named explicitly; afterwards, a cancelled rating
        // dialog is also reported to the presenter as a back press.
        super<PresenterActivity>.onCancelDialog(type)
        if (type == TypeDialog.RATING) {
            presenter.onBackPressed()
        }
    }

    override fun showCleaningStatus(status: CleaningStatus) {
        // Status and next-action updates go straight to the status view; the presenter decides
        // their timing.
        accelerationStatusView?.setStatus(status)
    }

    override fun runAction(nextAction: TrueAction) {
        accelerationStatusView?.onReadyNextAction(nextAction)
    }

    override fun showState(state: AccelerationDetailContract.Companion.State) {
        // Each branch sets visibility itself, so a branch that does not touch a view, such as the
        // app bar in SHOW_EMPTY_ITEMS, keeps whatever the previous state left.
        Tools.logDebug(TAG, "setState(${state.name})")
        when (state) {
            // List mode: the status view is deactivated, the list and button are shown, and the
            // button's selected state is recomputed.
            SHOW_ITEMS -> {
                accelerationStatusView?.setActivate(false)
                swipeRefreshLayout?.visibility = View.VISIBLE
                swipeRefreshLayout?.isEnabled = true
                appBarLayout?.visibility = View.VISIBLE
                recyclerView?.visibility = View.VISIBLE
                frameLayoutButton?.visibility = View.VISIBLE
                emptyView?.visibility = View.GONE
                loadingView?.visibility = View.GONE
                updateCleanButton()
            }
            // Same as ACCELERATION except that the status view stops animating.
            FINISH_ACCELERATION -> {
                swipeRefreshLayout?.visibility = View.GONE
                accelerationStatusView?.setActivate(true)
                accelerationStatusView?.setAnimate(false)
                appBarLayout?.visibility = View.GONE
                frameLayoutButton?.visibility = View.VISIBLE
                emptyView?.visibility = View.GONE
                loadingView?.visibility = View.GONE
            }
            ACCELERATION -> {
                swipeRefreshLayout?.visibility = View.GONE
                accelerationStatusView?.setActivate(true)
                accelerationStatusView?.setAnimate(true)
                appBarLayout?.visibility = View.GONE
                frameLayoutButton?.visibility = View.VISIBLE
                emptyView?.visibility = View.GONE
                loadingView?.visibility = View.GONE
            }
            // The empty state also closes the screen 3000 ms later. It keeps the current result,
            // which is RESULT_CANCELED unless finishWithResult ran first.
            SHOW_EMPTY_ITEMS -> {
                swipeRefreshLayout?.isEnabled = true
                recyclerView?.visibility = View.GONE
                frameLayoutButton?.visibility = View.GONE
                emptyView?.visibility = View.VISIBLE
                loadingView?.visibility = View.GONE
                Tools.runDelayed(3000L) { finish() }
            }
            // While data is analysed, refresh is disabled and the loading block shows an animated
            // progress bar.
            ANALYZING_DATA -> {
                swipeRefreshLayout?.isRefreshing = false
                swipeRefreshLayout?.isEnabled = false
                accelerationStatusView?.setActivate(false)
                recyclerView?.visibility = View.GONE
                frameLayoutButton?.visibility = View.GONE
                emptyView?.visibility = View.GONE
                loadingView?.visibility = View.VISIBLE
                startProgressAnimation()
            }
        }
    }

    /**
     * Only rows drawn by InteriorProcessItemView open the bottom sheet. Any click still refreshes
     * its row and calls onStart, and the click is always reported as consumed.
     */
    override fun onItemClick(view: View?, position: Int): Boolean {
        val isConsumed: Boolean = true

        if (view is InteriorProcessItemView) {
            val interiorItem = (view as InteriorProcessItemView).model
            if (interiorItem != null) {
                showIgnoreAppsDialog(interiorItem.selected, object : IgnoreAppsActionBottomSheetDialog.Callback {
                    // Select and deselect both flip the model flag before telling the presenter,
                    // then redraw the row through the item's listener.
                    override fun onSelect() {
                        interiorItem.selected = true
                        presenter.onInteriorItemClick(interiorItem)
                        interiorItem.listener?.onUpdateView()
                    }

                    override fun onDeselect() {
                        interiorItem.selected = false
                        presenter.onInteriorItemClick(interiorItem)
                        interiorItem.listener?.onUpdateView()
                    }

                    // Uses the first path of the process, or an empty string when there is none.
                    // An active, force-stopped or cooling process with a non-empty package opens
                    // the APK dialog; otherwise a non-empty path opens file details. A process
                    // with an empty path that matches none of those states does nothing.
                    override fun onShowInfo() {
                        val path = if (!interiorItem.process.pathList.isNullOrEmpty()) interiorItem.process.pathList[0] else ""
                        val item = FileItem(path, FileTools.getFileType(File(path)), appPackage = interiorItem.process.appPackage)
                        if ((interiorItem.isActiveProcess() || interiorItem.isForceStopApp() || interiorItem.isCooling()) && interiorItem.process.appPackage.length > 0) {
                            showFeatureApkDialog(item)
                        } else if (path.length > 0) {
                            FileWorkActivity.launchDetails(this@AccelerationDetailActivity, item)
                        }
                    }

                    // Passes the package name to the presenter's onPackageClick.
                    override fun onIgnore() {
                        presenter.onPackageClick(interiorItem.process.appPackage)
                    }
                })
            }
        }
        adapter?.notifyItemChanged(position)
        presenter.onStart()
        return isConsumed
    }

    /**
     * Model actions come in as numeric codes. Code 11 shows an informational dialog for an
     * ExpandableItem and 10 starts data analysis. Code 9 dispatches on the model's type; other
     * codes are ignored.
     */
    override fun onModelAction(code: Int, model: Any?) {
        when (code) {
            11 -> showRemoveDialog(model as ExpandableItem)
            10 -> presenter.onAnalyzeData()
            9 -> {
                if (model is InteriorItem) {
                    presenter.onInteriorItemClick(model)
                } else if (model is ExpandableItem) {
                    presenter.onStart()
                } else if (model is TrashExpandableItemInfo) {
                    presenter.onItemClick(model)
                }
            }
        }
    }

    /**
     * Also called by the presenter-facing methods above to stop the spinner.
     */
    fun setRefreshing(refresh: Boolean) {
        swipeRefreshLayout?.isRefreshing = refresh
    }

    // =============================================================================================
    // Private methods
    // =============================================================================================
    private fun showIgnoreAppsDialog(isIgnoredApp: Boolean, callback: IgnoreAppsActionBottomSheetDialog.Callback) {
        val dialog = IgnoreAppsActionBottomSheetDialog(isIgnoredApp, callback)
        dialog.show(supportFragmentManager, IgnoreAppsActionBottomSheetDialog.getTagName())
    }

    /**
     * Informational only: the item's name and description with an OK button, no second button and
     * no click callback.
     */
    private fun showRemoveDialog(item: ExpandableItem) {
        SimpleDialog.show(getTransaction(),
                item.trashItem.name,
                item.description,
                resources.getString(R.string.btn_ok),
                null,
                null,
                {},
                Label.removeTrashDialog)
    }

    /**
     * Animates progress from 0 to 100, easing out. Its duration in milliseconds is the presenter's
     * totalSize(), so a value of 2000 fills the bar over two seconds.
     */
    private fun startProgressAnimation() {
        val anim = ObjectAnimator.ofInt(progressBar, "progress", 0, 100)
        anim.interpolator = DecelerateInterpolator(1.0f)
        anim.duration = presenter.totalSize()
        anim.start()
    }

    /**
     * Opened from the options menu entry.
     */
    private fun openIgnoredApps() {
        IgnoredAppsListActivity.start(this)
    }

    /**
     * Static fields of class
     */
    companion object : ITagImpl {
        /**
         * Stores the enum's name under the key that handleNotificationIntent reads. Callers that
         * omit the argument send NONE.
         */
        fun createIntent(ctx: Context, typeNotification: LocalNotificationManager.NotificationObject = LocalNotificationManager.NotificationObject.NONE): Intent {
            val intent = Intent(ctx, activityClass)
            intent.putExtra("TYPE_NOTIFICATION", typeNotification.name)
            return intent
        }

        /**
         * Used by createIntent to build the explicit intent for this screen.
         */
        val activityClass: Class<*> = AccelerationDetailActivity::class.java
        /**
         * Request code for this screen, taken from ActivityRequestCode.
         */
        private val requestCode = ActivityRequestCode.ACCELERATION_DETAIL_ACTIVITY.code
    }
}
