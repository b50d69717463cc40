/*
 * Shows a list of app usage items and drives an "acceleration" run over them, with the decisions
 * left to an injected presenter. Callers start it through the companion's open or openInNewTask,
 * and the notification type in the intent sets openingAppType. initScreen builds the adapter and
 * wires the clean button, swipe refresh and status-view listeners to presenter calls. The
 * presenter then pushes UI changes back through setState, showItems, showCleaningStatus and
 * showNextAction. Leaving the screen by back, cancel, done or openActivity always goes through
 * presenter.finishAcceleration first, and the refreshOnResume flag links the APK dialog callbacks
 * to onResume.
 */
package code.ui.main_section_apps_usage.apps_usage_detail

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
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
import code.ui.dialogs.FeatureApkDialog
import code.ui.dialogs.SimpleDialog
import code.ui.main_section_manager.workWithFile._self.FileWorkActivity
import code.ui.widget.AccelerationStatusView
import code.utils.PhUtils
import code.utils.Res
import code.utils.bindView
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
import code.utils.tools.FileTools
import code.utils.tools.StorageTools
import code.utils.tools.Tools.Static.logCrash
import code.utils.tools.Tools.Static.logDebug
import code.utils.tools.Tools.Static.logEvent
import code.utils.tools.Tools.Static.runDelayed
import code.utils.tools.Tools.Static.startActivityForResultSafe
import com.google.android.material.appbar.AppBarLayout
import com.belreren.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.SelectableAdapter
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager
import java.io.File

class AppsUsageDetailActivity : PresenterActivity()
        , AppsUsageDetailContract.View
        , FlexibleAdapter.OnItemClickListener
        , IModelView.Listener
        , SwipeRefreshLayout.OnRefreshListener
        , IOpenActivity
{

    // Static entry points: each open variant builds an intent carrying the notification type and
    // starts it for a result under requestCode.
    companion object: ITagImpl {
        val activityClass: Class<*> = AppsUsageDetailActivity::class.java

        /**
         * Callers get a result under this code: initScreen sets RESULT_CANCELED and only
         * closeActivity switches it to RESULT_OK.
         */
        val requestCode: Int = ActivityRequestCode.APPS_USAGE_DETAIL_ACTIVITY.code

        //region ======================= Intent  =========================

        fun createIntent(ctx: Context, typeNotification: LocalNotificationManager.NotificationObject): Intent {
            val intent = Intent(ctx, activityClass)
            // Stores the enum's name, not the enum itself; handleNotificationIntent reads it back
            // through getByName and falls back to "NONE" when the key is missing.
            intent.putExtra("TYPE_NOTIFICATION", typeNotification.name)
            return intent
        }

        private fun createIntentWithFlags(ctx: Context, typeNotification: LocalNotificationManager.NotificationObject): Intent {
            val intent = Intent(ctx, activityClass)
            intent.putExtra("TYPE_NOTIFICATION", typeNotification.name)
            // Adding FLAG_ACTIVITY_NEW_TASK is the only difference from createIntent.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            return intent
        }

        fun open(objContext: Any, typeNotification: LocalNotificationManager.NotificationObject = LocalNotificationManager.NotificationObject.NONE) {
            logDebug(TAG, "open($typeNotification)")
            // The intent is always built from Res.context, and objContext is only handed to
            // startActivityForResultSafe to do the launch.
            startActivityForResultSafe(objContext, createIntent(Res.context, typeNotification), requestCode)
        }

        fun openInNewTask(objContext: Any, typeNotification: LocalNotificationManager.NotificationObject = LocalNotificationManager.NotificationObject.NONE) {
            logDebug(TAG, "open($typeNotification)")
            startActivityForResultSafe(objContext, createIntentWithFlags(Res.context, typeNotification), requestCode)
        }
        //endregion
    }

    // Filled by injectDependencies; any use before that throws
    // UninitializedPropertyAccessException, so injection has to run before initViews.
    lateinit var presenter: AppsUsageDetailContract.Presenter

    override val layoutId: Int get() = R.layout.activity_apps_usage_detail

    private val swipeRefreshLayout: SwipeRefreshLayout by bindView(R.id.swipeRefreshLayoutAppsUsage)
    private val toolbar: Toolbar by bindView(R.id.toolbar)

    private val cleanButton: AppCompatButton by bindView(R.id.btnClean)
    private val buttonContainer: FrameLayout by bindView(R.id.flButton)

    private val accelerationStatusView: AccelerationStatusView by bindView(R.id.vAppsUsageStatus)
    // Read once in initScreen from the third element of StorageTools.getRamInfo, then passed to
    // showFreedMemory in the FINISH_ACCELERATION state.
    private var ramAmount = 0L
    private val recyclerView: RecyclerView by bindView(R.id.list)
    // Stays null until initScreen creates it, which is why every use goes through a safe call.
    private var adapter: FlexibleAdapter<ExpandableAdapterItem<ITrashItem, BaseTrashItemView<ITrashItem>>>? = null

    private val appBarLayout: AppBarLayout by bindView(R.id.appBar)

    private val loadingContainer: LinearLayout by bindView(R.id.llStateLoading)
    private val progressBar: ProgressBar by bindView(R.id.pBar)

    private val emptyContainer: LinearLayout by bindView(R.id.llEmptyAppsUsage)

    // Only REMINDER and ACCELERATION set an opening type. NONE, any other value or missing extras
    // leave openingAppType null.
    private fun handleNotificationIntent() {
        intent.extras?.let {
            when (LocalNotificationManager.NotificationObject.getByName(it.getString("TYPE_NOTIFICATION", "NONE"))) {
                LocalNotificationManager.NotificationObject.REMINDER ->
                    setOpeningAppType(SessionManager.OpeningAppType.OPEN_FROM_NOTIF_REMINDER)
                LocalNotificationManager.NotificationObject.ACCELERATION ->
                    setOpeningAppType(SessionManager.OpeningAppType.OPEN_FROM_NOTIF_CLEAR_RAM)
                else -> {
                }
            }
        }
    }

    private var openingAppType: SessionManager.OpeningAppType? = null

    override fun getOpeningAppType(): SessionManager.OpeningAppType? = openingAppType

    override fun getActivity(): AppCompatActivity = this

    private fun showApkDialog(apkInfo: FileItem) {
        FeatureApkDialog.show(this, getTransaction(), apkInfo, object: FeatureApkDialog.Callback {

            // Both uninstall and openSettings set refreshOnResume, so the list is reloaded once
            // the user comes back to this screen.
            override fun uninstall(context: FragmentActivity, apkPackage: String, apkPath: String, isAppInstalled: Boolean) {
                super.uninstall(context, apkPackage, apkPath, isAppInstalled)
                refreshOnResume = true
            }

            override fun openSettings(
                context: FragmentActivity,
                callBack: Any,
                apkPackage: String,
                isAppInstalled: Boolean) {
                super.openSettings(context, callBack, apkPackage, isAppInstalled)
                refreshOnResume = true
            }

            override fun confirm(
                apkPackage: String,
                isAppInstalled: Boolean,
                delValue: ProcessInfo?,
                mCallback: (Boolean) -> Unit
            ) {
                // When delValue is null nothing happens and mCallback is never called. If
                // stopProcess throws, the error is only logged.
                delValue?.let {
                    try {
                        presenter.stopProcess(it, mCallback)
                    } catch (ex: Throwable) {
                        logCrash(this@AppsUsageDetailActivity.TAG, "ERROR!! clickOnClearCache($isAppInstalled, $apkPackage) apk", ex)
                    }
                }
            }
        })
    }

    // Action codes: 11 opens the info dialog, 10 reloads items, and 9 dispatches on the model's
    // runtime type. Any other code, or a model of another type under 9, is ignored. Code 11 casts
    // without checking, so a model that is not an ExpandableItem throws ClassCastException.
    override fun onModelAction(action: Int, model: Any?) {
        when (action) {
            11 -> showInfoDialog(model as ExpandableItem)

            10 -> presenter.loadItems()

            9 -> when (model) {

                is InteriorItem ->
                    presenter.onItemClick(model)

                is ExpandableItem -> presenter.onCleanClick()

                is TrashExpandableItemInfo ->
                    presenter.onGroupClick(model)
            }
        }
    }

    private fun showInfoDialog(model: ExpandableItem) {
        // Skips the dialog while the activity is finishing or destroyed, so no fragment
        // transaction is started on a dead activity.
        if (!isFinishing && !isDestroyed) {
            SimpleDialog.show(getTransaction(),
                model.trashItem.name,
                model.description,
                resources.getString(R.string.btn_ok),
                null,
                null,
                {},
                Label.appsUsageInfo)
        }
    }

    override fun initViews() {
        // Registers the presenter with the base class, then attaches this view. Both calls depend
        // on presenter having been injected already.
        setPresenter(presenter)
        presenter.attachView(this)
    }

    override fun initScreen(savedInstanceState: Bundle?) {
        super.initScreen(savedInstanceState)
        // Sets the default result reported to the caller; only closeActivity changes it.
        setResult(Activity.RESULT_CANCELED)
        handleNotificationIntent()

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        swipeRefreshLayout?.setColorSchemeResources(R.color.colorPrimary)
        swipeRefreshLayout?.setOnRefreshListener(this)

        adapter = FlexibleModelAdapter(mutableListOf<ExpandableAdapterItem<ITrashItem, BaseTrashItemView<ITrashItem>>>(), this, this)
        // setNotifyChangeOfUnfilteredItems returns the adapter, so the chained mode assignment
        // switches it to multi-selection.
        adapter?.setNotifyChangeOfUnfilteredItems(true)?.mode = SelectableAdapter.Mode.MULTI
        recyclerView?.let {
            it.layoutManager = SmoothScrollLinearLayoutManager(this)
            it.adapter = adapter
            it.setHasFixedSize(true)
            it.itemAnimator = DefaultItemAnimator()
            // Extra bottom padding together with clipToPadding = false lets rows scroll into the
            // padding area, so the last row can move clear of the space below the large button.
            it.setPadding(it.paddingLeft,
                    it.paddingTop,
                    it.paddingRight,
                    it.resources.getDimensionPixelSize(R.dimen.height_layout_below_large_button))
            it.clipToPadding = false
        }

        accelerationStatusView?.setActivate(false)

        cleanButton.setOnClickListener {
            presenter.onStartAcceleration()
        }

        // Cancel passes the view's nullable isCleaningFinished result to finishAcceleration and
        // returns to SHOW_ITEMS only once the presenter calls back.
        accelerationStatusView?.setOnCancelListener {
            presenter.finishAcceleration(accelerationStatusView?.isCleaningFinished()) {
                setState(AppsUsageDetailContract.Companion.State.SHOW_ITEMS)
            }
        }

        // The view may hand over its own continuation. When it is null, the fallback logs and
        // calls closeActivity, which reports RESULT_OK.
        accelerationStatusView?.setOnDoneClickListener { function ->
            PhUtils.sendEvent("app_usage_done")
            presenter.finishAcceleration(true, function ?: {
                logDebug(TAG, "pre call closeActivity()")
                closeActivity()
            })
        }

        ramAmount = StorageTools.getRamInfo(this).third
    }

    fun setOpeningAppType(type: SessionManager.OpeningAppType?) {
        this.openingAppType = type
    }

    // Toggles container visibility for each presenter state. SHOW_ITEMS restores the app bar and
    // swipe layout that the two acceleration states hide. ANALYZING_DATA also stops any refresh
    // indicator and starts the progress animation.
    override fun setState(state: AppsUsageDetailContract.Companion.State) {
        logDebug(TAG, "setState(${state.name})")
        when(state) {
            AppsUsageDetailContract.Companion.State.SHOW_ITEMS -> {
                swipeRefreshLayout?.visibility = View.VISIBLE
                swipeRefreshLayout?.isEnabled = true

                appBarLayout?.visibility = View.VISIBLE
                recyclerView?.visibility = View.VISIBLE
                buttonContainer?.visibility = View.VISIBLE

                emptyContainer?.visibility = View.GONE

                loadingContainer?.visibility = View.GONE

                accelerationStatusView?.setActivate(false)
            }

            AppsUsageDetailContract.Companion.State.ANALYZING_DATA -> {
                swipeRefreshLayout?.isRefreshing = false
                swipeRefreshLayout?.isEnabled = false

                accelerationStatusView?.setActivate(false)

                recyclerView?.visibility = View.GONE
                buttonContainer?.visibility = View.GONE

                emptyContainer?.visibility = View.GONE

                loadingContainer?.visibility = View.VISIBLE

                startAnalyzingAnimation()
            }

            AppsUsageDetailContract.Companion.State.SHOW_EMPTY_ITEMS -> {
                swipeRefreshLayout?.isEnabled = true

                recyclerView?.visibility = View.GONE
                buttonContainer?.visibility = View.GONE

                emptyContainer?.visibility = View.VISIBLE

                loadingContainer?.visibility = View.GONE

                // With no items the screen closes itself after 3000 ms. It calls finish without
                // setResult, so the caller keeps whatever result was set earlier.
                runDelayed(3000L) { finish() }
            }

            AppsUsageDetailContract.Companion.State.ACCELERATION -> {
                swipeRefreshLayout?.visibility = View.GONE
                accelerationStatusView?.setActivate(true)
                accelerationStatusView?.setAnimate(true)

                appBarLayout?.visibility = View.GONE
                buttonContainer?.visibility = View.VISIBLE

                emptyContainer?.visibility = View.GONE

                loadingContainer?.visibility = View.GONE
            }

            AppsUsageDetailContract.Companion.State.FINISH_ACCELERATION -> {
                swipeRefreshLayout?.visibility = View.GONE
                accelerationStatusView?.setActivate(true)
                accelerationStatusView?.setAnimate(false)
                accelerationStatusView.showFreedMemory(ramAmount)

                appBarLayout?.visibility = View.GONE
                buttonContainer?.visibility = View.VISIBLE

                emptyContainer?.visibility = View.GONE

                loadingContainer?.visibility = View.GONE
            }
        }
    }

    // count is not used; the label is always the done string.
    override fun updateCleanBtn(count: Int) {
        cleanButton?.text = getString(R.string.done)
    }

    override fun showNextAction(nextAction: TrueAction) {
        accelerationStatusView?.onReadyNextAction(nextAction)
    }

    override fun showCleaningStatus(status: CleaningStatus) {
        accelerationStatusView?.setStatus(status)
    }

    // The callback gets true from OK, and false from the second button or the dismiss lambda.
    // While the activity is finishing or destroyed no dialog is shown and the callback is never
    // invoked.
    override fun showConfirmDialog(callback: (Boolean) -> Unit) {
        if (!isFinishing && !isDestroyed) {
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
                    Label.accessibilityPermission
            )
        }
    }

    override fun onCancelDialog(type: TypeDialog) {
        super<PresenterActivity>.onCancelDialog(type)
        // Only cancelling the RATING dialog tells the presenter to stop; every other type gets
        // just the base handling.
        if (type == TypeDialog.RATING) presenter.onStopClick()
    }

    fun closeActivity() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    // A null view, or any other view type, skips the block and goes straight to the shared steps.
    // The app path is the first entry of pathList, or "" when there is none. An active,
    // force-stopped or cooling process with a non-empty package opens the APK dialog; otherwise a
    // non-empty path opens file details. For example, an inactive process with no paths opens
    // nothing. Every call then refreshes the row, notifies the presenter and returns true.
    override fun onItemClick(view: View?, position: Int): Boolean {
        if (view == null || view is InteriorProcessItemView) {
            (view as InteriorProcessItemView?)?.model?.let {
                // An empty path is still used to build the FileItem below, but the else branch
                // only launches details when the path is not empty.
                val appPath = it.process.pathList?.firstOrNull()?: ""
                val appItem = FileItem(appPath, FileTools.getFileType(File(appPath)), appPackage = it.process.appPackage)

                if ((it.isActiveProcess() || it.isForceStopApp() || it.isCooling())
                        && it.process.appPackage.isNotEmpty()) {

                    showApkDialog(appItem)

                } else {
                    if (appPath.isNotEmpty()) {
                        FileWorkActivity.launchDetails(this, appItem)
                    }
                }
            }
        }

        adapter?.notifyItemChanged(position)
        presenter.onCleanClick()

        return true
    }

    override fun showItems(list: List<ExpandableAdapterItem<ITrashItem, BaseTrashItemView<ITrashItem>>>) {
        showLoading(false)
        adapter?.updateDataSet(list)
        // When the new data set holds exactly two items, the first one is expanded automatically.
        if (list.size == 2) {
            adapter?.expand(0)
        }
        // Notifies the presenter after each data update, the same way onItemClick does.
        presenter.onCleanClick()
    }

    // Set by the APK dialog callbacks and cleared in onResume before the reload, so each time it
    // is set triggers only one refresh.
    private var refreshOnResume = false

    override fun onResume() {
        super.onResume()
        if (refreshOnResume) {
            refreshOnResume = false
            // Posting defers the indicator change to the view's message queue. The reload itself
            // goes through onAccelerationDone, the same call used by swipe refresh and the retry
            // snackbar.
            swipeRefreshLayout.post { swipeRefreshLayout.isRefreshing = true }
            presenter.onAccelerationDone()
        }

    }

    override fun openActivity(intent: Intent, needLogic: Boolean) {
        logDebug(TAG, "openActivity()")
        // The target activity is started, and this one finished, only after the presenter's
        // finishAcceleration callback runs; needLogic is passed straight through.
        presenter.finishAcceleration(needLogic) {
            if (intent != null) {
                startActivity(intent)
                finish()
            }
        }
    }

    // This override hides the refresh spinner and shows an error snackbar whose retry button calls
    // onAccelerationDone.
    override fun showLoading() {
        showLoading(false)
        showSnack(getString(R.string.message_error_and_retry), getString(R.string.btn_retry), {
            presenter.onAccelerationDone()
        })
    }

    override fun hideLoading() {
        showLoading(false)
    }

    // Drives only the swipe-refresh indicator; the showLoading and hideLoading overrides both call
    // it with false.
    fun showLoading(show: Boolean) {
        swipeRefreshLayout?.isRefreshing = show
    }

    override fun onRefresh() {
        logDebug(TAG, "onRefresh()")
        presenter.onAccelerationDone()
    }

    override fun onBack() {
        logDebug(TAG, "onBack()")
        // Back navigation is delayed until finishAcceleration calls back, so the presenter can
        // wrap up a cleaning run first.
        presenter.finishAcceleration(accelerationStatusView?.isCleaningFinished()) { super.onBack() }
    }

    private fun startAnalyzingAnimation() {
        // Animates the bar from 0 to 100 with a decelerating curve. The duration is taken in
        // milliseconds from presenter.getAnalyzedSize, so a value of 2000 fills the bar in two
        // seconds.
        ObjectAnimator.ofInt(progressBar, "progress", 0, 100).apply {
            interpolator = DecelerateInterpolator()
            duration = presenter.getAnalyzedSize()
            start()
        }
    }


    override fun injectDependencies(presenterComponent: PresenterComponent) {
        // Fills presenter through the DI component; this must happen before initViews calls
        // setPresenter and attachView.
        with(presenterComponent) { injectAppsUsageDetailActivity(this@AppsUsageDetailActivity) }
    }

    // Reports the screen opening twice with the same screen name, category and label: once as an
    // event bundle and once as a LogBody through the presenter, with the boolean argument set to
    // true.
    override fun sendAnalytics() {
        logEvent(Action.openScreen, Bundle().apply {
            putString("screen_name", ScreenName.appsUsageDetail)
            putString("category", Category.appsUsage)
            putString("label", ScreenName.appsUsageDetail)
        })

        presenter.sendCustomAnalytics(LogBody(
                type = Type.openScreen,
                action = Action.openScreen,
                screenName = ScreenName.appsUsageDetail,
                category = Category.appsUsage,
                label = ScreenName.appsUsageDetail,
                log = ""), true)
    }

}
