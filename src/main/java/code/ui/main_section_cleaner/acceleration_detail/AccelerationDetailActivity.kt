/*
 * Shows an Android screen where a presenter fills a multi-select list of expandable items and the
 * user acts on them, with a separate status view for the running phase. initView wires
 * swipe-to-refresh, a FlexibleAdapter on the RecyclerView and the button and status listeners. The
 * presenter then drives the screen through showItems, showEmpty, onShowDataFailed and setState,
 * which switches between the list (0), the status view (1 and 2) and the empty view (3). Row
 * clicks and model actions either open dialogs or another screen, or are passed back to the
 * presenter. Back, cancel and done each wait for presenter.runAfterAd before acting.
 */
package code.ui.main_section_cleaner.acceleration_detail

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.belreren.R
import code.data.CleaningStatus
import code.data.FileItem
import code.data.ProcessInfo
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
import code.ui.dialogs.SimpleDialog
import code.ui.dialogs.SimpleDialogWithNotShowAgain
import code.ui.main_section_manager.workWithFile._self.FileWorkActivity
import code.utils.ifTrue
import code.utils.consts.Action
import code.utils.consts.ActivityRequestCode
import code.utils.consts.Category
import code.utils.consts.Label
import code.utils.consts.ScreenName
import code.utils.consts.Type
import code.utils.interfaces.IActivityCompanion
import code.utils.interfaces.IModelView
import code.utils.interfaces.TypeDialog
import code.utils.managers.ManagerNotifications
import code.utils.managers.PermissionManager
import code.utils.managers.SessionManager
import code.utils.tools.AccelerateTools
import code.utils.tools.FileTools
import code.utils.tools.Tools

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.SelectableAdapter
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager


import java.io.File

/**
 * initView registers this one instance as item click listener, model listener and refresh
 * listener, and it also serves as the contract's View.
 */
class AccelerationDetailActivity : PresenterActivity(), AccelerationDetailContract.View, FlexibleAdapter.OnItemClickListener, IModelView.Listener, SwipeRefreshLayout.OnRefreshListener {

    // Views of the layout, looked up by id (formerly kotlinx.android.synthetic properties).
    private val appBar get() = findViewById<com.google.android.material.appbar.AppBarLayout>(R.id.appBar)
    /**
     * Each getter calls findViewById on every access and caches nothing, so these only resolve
     * once the content view has been set.
     */
    private val btnClean get() = findViewById<androidx.appcompat.widget.AppCompatButton>(R.id.btnClean)
    private val swipeRefreshLayoutAcceleration get() = findViewById<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(R.id.swipeRefreshLayoutAcceleration)
    private val list get() = findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.list)
    private val vAccelerationStatus get() = findViewById<code.ui.widget.AccelerationStatusView>(R.id.vAccelerationStatus)
    private val llEmptyAcceleration get() = findViewById<android.widget.LinearLayout>(R.id.llEmptyAcceleration)
    private val flButton get() = findViewById<android.widget.FrameLayout>(R.id.flButton)
    /**
     * Hands the base navigation code this activity's class and request code through
     * IActivityCompanion.
     */
    companion object : IActivityCompanion {
        override val activityClassOf: Class<*> = AccelerationDetailActivity::class.java
        override val requestCodeValue: Int     = ActivityRequestCode.ACCELERATION_DETAIL_ACTIVITY.code
    }

    /**
     * Supplies the layout resource id that PresenterActivity requires.
     */
    override val layoutId: Int get() = R.layout.layout_7f0d0020

    /**
     * Set by presenterComponent.inject in injectPresenter; any use before injection throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var presenter         : AccelerationDetailContract.Presenter

    /**
     * Stays null unless handleNotificationIntent finds the matching notification extra.
     */
    private                var openingAppType : SessionManager.OpeningAppType? = null
    /**
     * Null until initView creates it; every use goes through ?. so calls made before that do
     * nothing.
     */
    private var adapter: FlexibleAdapter<ExpandableAdapterItem<ITrashItem, BaseTrashItemView<ITrashItem>>>? = null


    //================================================================================
    // Analytics
    //================================================================================

    override fun sendScreenAnalytics() {
        // The same hit is logged twice: once as a Bundle through Tools.logAnalytics and once as a
        // LogBody through the presenter, with an empty value.
        Tools.logAnalytics(Action.HIT(), Bundle().apply {
            putString("screen_name", ScreenName.ACCELERATION_DETAIL_ACTIVITY)
            putString("category", Category.CLEANER)
            putString("label", ScreenName.ACCELERATION_DETAIL_ACTIVITY)
        })

        presenter.sendCustomAnalytics(LogBody(type = Type.NOTIFICATION, action = Action.HIT(), screen = ScreenName.ACCELERATION_DETAIL_ACTIVITY, category = Category.CLEANER, label = ScreenName.ACCELERATION_DETAIL_ACTIVITY, value = ""), true)
    }

    //================================================================================
    // Base Functions
    //================================================================================

    override fun onShowDataFailed() {
        // Stops the refresh spinner; the snackbar action starts the scan again through the
        // presenter.
        setButtonEnabled(false)
        showSnackbar(
                getString(R.string.string_7f110136),
                getString(R.string.string_7f11009b),
                { presenter.onResumeScan() }
        )
    }

    override fun onFinishAccelerationFailed() {
        // Returns to the list layout; the snackbar action calls presenter.clearSelection, which is
        // also what the clean button calls.
        setState(0)
        showSnackbar(
                getString(R.string.string_7f110136),
                getString(R.string.string_7f11009b),
                { presenter.clearSelection() }
        )
    }

    override fun attachPresenter() {
        presenter.attach(this)
    }

    override fun injectPresenter(presenterComponent: PresenterComponent) {
        presenterComponent.inject(this)
    }

    override fun updateCleanBtn(count: Int) {
        // A count of -1 means the caller does not know it, so the presenter's selected count is
        // used instead; e.g. -1 with three items selected gives 3.
        val count = if (count == -1) presenter.getSelectedCount() else count

        // The label is the same string whatever the count.
        btnClean?.text = getString(R.string.string_7f110214)

        // Only the selected look changes: a count of 0 leaves the button clickable, only not
        // selected.
        btnClean?.isSelected = (count > 0)
    }

    override fun getActivity(): AppCompatActivity = this

    override fun getActivityRequestCode() = ActivityRequestCode.ACCELERATION_DETAIL_ACTIVITY

    override fun getOpeningAppType() = openingAppType

    fun setOpeningAppType(type: SessionManager.OpeningAppType?) {
        this@AccelerationDetailActivity.openingAppType = type
    }

    /**
     * Turns off the spinner, then state 3 shows the empty view and closes the screen after three
     * seconds.
     */
    override fun showEmpty() {
        setButtonEnabled(false)
        setState(3)
    }

    override fun onRefresh() {
        Tools.log(TAG, "onRefresh()")
        // A pull-to-refresh gesture reruns the scan instead of only reloading the list.
        presenter.onResumeScan()
    }

    override fun onCloseDialog(type: TypeDialog) {
        super.onCloseDialog(type)
        // Only the closing of the rating dialog is passed on; other dialog types stop at the base
        // class.
        if (type == TypeDialog.RATING)
            presenter.onCloseRatingDialog()
    }

    override fun onDialogResult(code: Int, message: String?) {
        super.onDialogResult(code, message)
        // Every dialog result code reaches the presenter, after the base class has handled it.
        presenter.onDialogResult(code)
    }

    //================================================================================
    // Lifecycle
    //================================================================================

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // Makes a plain exit report cancellation; only finishWithResult replaces this with
        // RESULT_OK.
        setResult(Activity.RESULT_CANCELED)
        // Must run before anything reads openingAppType, since that value comes only from the
        // intent extras.
        handleNotificationIntent()


        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        swipeRefreshLayoutAcceleration?.setColorSchemeResources(R.color.color_7f06004a)
        swipeRefreshLayoutAcceleration?.setOnRefreshListener(this)

        // This activity is passed for both listener arguments, and the adapter starts with an
        // empty list until showItems fills it.
        adapter = FlexibleModelAdapter(mutableListOf<ExpandableAdapterItem<ITrashItem, BaseTrashItemView<ITrashItem>>>(), this, this)
        // MULTI mode lets several rows be selected at the same time.
        adapter?.setNotifyChangeOfUnfilteredItems(true)
                ?.setMode(SelectableAdapter.Mode.MULTI)

        list?.let {
            it.layoutManager = SmoothScrollLinearLayoutManager(this)
            it.adapter       = adapter
            it.setHasFixedSize(true)
            it.itemAnimator  = DefaultItemAnimator()
            // Keeps the side and top padding, changes only the bottom, and clipToPadding = false
            // lets rows scroll into that padding so the last one can move clear of the bottom
            // edge.
            it.setPadding(
                    list.paddingLeft,
                    list.paddingTop,
                    list.paddingRight,
                    it.resources.getDimensionPixelSize(R.dimen.dimen_7f0700a6))
            it.clipToPadding = false
        }
        // Opening this screen removes this app's pending notifications.
        ManagerNotifications.cancelNotifications(this)

        // The status view starts inactive; only states 1 and 2 activate it.
        vAccelerationStatus?.setActivate(false)

        // The clean button does nothing here except delegate to presenter.clearSelection.
        btnClean.setOnClickListener {
            presenter.clearSelection()
        }

        // Cancel waits for runAfterAd, then goes back to the list layout and asks the presenter to
        // show results again.
        vAccelerationStatus?.setOnCancelListener {
            presenter.runAfterAd {
                setState(0)
                presenter.showResults()
            }
        }
        // Done also waits for runAfterAd, then closes with RESULT_OK.
        vAccelerationStatus?.setOnDoneClickListener {
            presenter.runAfterAd {
                finishWithResult()
            }
        }
    }

    @SuppressLint("RestrictedApi")
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        Tools.log(TAG, "onCreateOptionsMenu()")

        // With force stop unavailable no menu is inflated, yet true is still returned, so the
        // toolbar shows no extra items.
        if (AccelerateTools.isAvailableForceStop())
            menuInflater.inflate(R.menu.menu_7f0e0005, menu)

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        Tools.log(TAG, "onOptionsItemSelected()")


        val handled = when (item?.itemId) {
            // Opens ContainerActivity with the value 3 and consumes the click.
            R.id.id_7f0a0050                     -> { ContainerActivity.open(this, 3)
                true                    }
            android.R.id.home           -> { onBackPressed()
                true                    }
            else                        -> { false
                                           }
        }

        return handled.ifTrue(true) ?: super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        Tools.log(TAG, "onBackPressed()")
        // The real back navigation runs only from the presenter's runAfterAd callback.
        presenter.runAfterAd {
            super.onBackPressed()
        }
    }

    //================================================================================
    // Events
    //================================================================================

    private fun finishWithResult() {
        // This is the only place that reports RESULT_OK.
        setResult(Activity.RESULT_OK)
        finish()
    }

    private fun handleNotificationIntent() {
        intent.extras?.let {
            // A missing extra reads as -1, so only an explicit value of 5 marks the screen as
            // opened from the RAM-clearing notification.
            if (5 == it.getInt("TYPE_NOTIFICATION", -1)) {
                setOpeningAppType(SessionManager.OpeningAppType.OPEN_FROM_NOTIF_CLEAR_RAM)
            }
        }
    }



    //================================================================================
    // Recycler Functions
    //================================================================================

    override fun showItems(list: List<ExpandableAdapterItem<ITrashItem, BaseTrashItemView<ITrashItem>>>) {
        // Stops the spinner, shows the list layout and replaces the whole data set.
        setButtonEnabled(false)
        setState(0)

        adapter?.updateDataSet(list)

        // Only when exactly two items arrive is the first one (position 0) expanded; with one item
        // or three nothing is expanded.
        if (list.size == 2)
            adapter?.expand(0)

        // Tells the presenter the list content has changed.
        presenter.updateList()
    }

    override fun onItemClick(view: View?, position: Int): Boolean {
        (view as? InteriorProcessItemView)?.getModel()?.let {
            // Rows other than InteriorProcessItemView skip this block; an empty or null path list
            // turns into an empty path.
            val pathList    = it.process.getPathList()

            val firstPath   = when {
                pathList.isNullOrEmpty()    -> ""
                else                        -> it.process.getPathList()[0]
            }

            // A FileItem is built even when the path is empty.
            val fileItem    = FileItem(firstPath, FileTools.getFileType(File(firstPath)), appPackage = it.process.getAppPackage())
            // A process that is active or force-stopped and has a package name gets the APK
            // dialog; otherwise the file screen opens only for a non-empty path, so a row with
            // neither does nothing.
            val isRunningApp = (it.isActiveProcess() || it.isForceStopApp()) && (it.process.getAppPackage().isNotEmpty())
            when (isRunningApp) {
                true            -> {
                    showFeatureApkDialog(fileItem)
                                   }
                else            -> {
                    if (firstPath.isNotEmpty())
                        FileWorkActivity.open(this, fileItem)
                                   }
            }
        }

        // Every click redraws the row and tells the presenter, whatever kind of row it was, and
        // true marks the click as handled.
        adapter?.notifyItemChanged(position)
        presenter.updateList()

        return true
    }

    private fun showFeatureApkDialog(fileItem: FileItem) {
        FeatureApkDialog.show(this, getTransaction(), fileItem, object : FeatureApkDialog.Callback {
            // Does nothing when info is null; an exception from stopProcess is logged and not
            // rethrown.
            override fun onViewClick(apkPackage: String, b: Boolean, info: ProcessInfo?, mCallback: (Boolean) -> Unit) {
                info?.let {
                    try {
                        presenter.stopProcess(it, mCallback)
                    } catch (e: Throwable) {
                        Tools.logE(this@AccelerationDetailActivity.TAG, "ERROR!! clickOnClearCache($b, $apkPackage) apk", e)
                    }
                }
            }
        })
    }


    /**
     * Action 9 is routed by the model's type, and models of other types are ignored; 10 refreshes;
     * 11 expects an ExpandableItem and shows its info dialog.
     */
    override fun onModelAction(id: Int, model: Any) {
        when (id) {
            9                                   -> {
                when (model) {
                    is InteriorItem                 -> { presenter.onItemClick(model) }
                    is ExpandableItem               -> { presenter.updateList() }
                    is TrashExpandableItemInfo      -> { presenter.onTrashItemClick(model) }
                }
            }
            10                                  -> { presenter.refresh() }
            11                                  -> { showInfoDialog(model as ExpandableItem) }
        }
    }

    /**
     * Shows the item's name and description with a single OK button that does nothing beyond
     * closing the dialog.
     */
    private fun showInfoDialog(item: ExpandableItem) {
        SimpleDialog.show(
                transaction = this.getTransaction(),
                title = item.trashItem.getName(),
                message = item.description,
                btnOk = resources.getString(R.string.string_7f110098),
                btnSecond = null,
                clickCallback = null,
                functionPositive = {},
                textGA = Label.ITEM_TRASH_INFO

                                                                         )
    }


    //================================================================================
    // Permission Functions
    //================================================================================

    override fun onPermissionRequested(permissionRequestType: PermissionManager.PermissionRequestType) {
        // Permission outcomes go straight to the presenter, which decides what to do next.
        presenter.onPermissionResult(permissionRequestType)
    }

    /**
     * The callback runs only on OK; cancelling runs nothing. operationTag is the key under which
     * the "not show again" choice is kept.
     */
    override fun onShowAttentionAcceleratingForceStopDialog(callback: () -> Unit) {
        Tools.log(TAG, "onShowAttentionAcceleratingForceStopDialog()")

        val title    = getString(R.string.string_7f1102ea)
        val message  = getString(R.string.string_7f11020f)
        val label    = Label.ATTENTION_ACCELERATION_FORCE_STOP_DIALOG
        val negative = getString(R.string.string_7f110096)

        SimpleDialogWithNotShowAgain.show(
                transaction          = getTransaction(),
                title            = title,
                message          = message,
                btnSecond     = negative,
                operationTag     = "PREFS_ATTENTION_ACCELERATION_FORCE_STOP_DIALOG",
                clickCallback         = object : SimpleDialog.Callback {
                    override fun onOkClick() {
                        callback()
                    }
                },
                cancelCallback   = null,
                textGA            = label
        )
    }

    /**
     * Unlike the attention dialog, the callback runs on both OK and cancel, so the flow goes on
     * whichever way it is dismissed.
     */
    override fun onShowAboutAcceleratingForceStopDialog(callback: () -> Unit) {
        Tools.log(TAG, "onShowAboutAcceleratingForceStopDialog()")

        val title    = getString(R.string.string_7f11001d)
        val message  = getString(R.string.string_7f1101fe)
        val label    = Label.ABOUT_ACCELERATION_FORCE_STOP_DIALOG


        SimpleDialogWithNotShowAgain.show(
                transaction          = getTransaction(),
                title            = title,
                message          = message,
                operationTag     = "PREFS_ABOUT_ACCELERATION_FORCE_STOP_DIALOG",
                clickCallback         = object : SimpleDialog.Callback {
                    override fun onOkClick() {
                        callback()
                    }
                },
                cancelCallback   = callback,
                textGA            = label
        )
    }

    /**
     * OK hands this activity and its request code to the callback. Cancel reports a
     * GET_STATISTICS_PERMISSION result to the presenter, so the flow continues without the grant.
     */
    override fun registerActivityCallback(callback: ((Any, ActivityRequestCode) -> Unit)?) {
        SimpleDialog.show(
                transaction          = getTransaction(),
                title            = getString(R.string.string_7f1102e9),
                message          = getString(R.string.string_7f11023f),
                btnOk     = getString(R.string.string_7f110023),
                btnSecond     = getString(R.string.string_7f110096),
                clickCallback         = object : SimpleDialog.Callback {
                    override fun onOkClick() {
                        callback?.invoke(this@AccelerationDetailActivity, ActivityRequestCode.ACCELERATION_DETAIL_ACTIVITY)
                    }

                    override fun onCancel() {
                        presenter.onPermissionResult(PermissionManager.PermissionRequestType.GET_STATISTICS_PERMISSION)
                    }
                },
                textGA            = Label.ACTIVITY
        )
    }

    //================================================================================
    // State Functions
    //================================================================================

    override fun setButtonEnabled(enabled: Boolean) {
        // In spite of its name, this only turns the swipe-refresh spinner on or off.
        swipeRefreshLayoutAcceleration?.isRefreshing = enabled
    }

    override fun setState(state: Int) {
        when (state) {
            // State 0 shows the list, app bar and button area, hides the empty view and updates
            // the button from the presenter's selection.
            0    -> { vAccelerationStatus?.setActivate(false)
                      swipeRefreshLayoutAcceleration?.visibility = View.VISIBLE
                      list?.visibility = View.VISIBLE
                      appBar?.visibility = View.VISIBLE
                      flButton?.visibility = View.VISIBLE
                      llEmptyAcceleration?.visibility = View.GONE
                      updateCleanBtn()
                    }
            // States 1 and 2 are handled the same way: the status view becomes active, the swipe
            // layout and app bar are hidden, and the button area stays visible.
            1, 2 -> { vAccelerationStatus?.setActivate(true)
                      swipeRefreshLayoutAcceleration?.visibility = View.GONE
                      appBar?.visibility = View.GONE
                      flButton?.visibility = View.VISIBLE
                      llEmptyAcceleration?.visibility = View.GONE
                    }
            // State 3 hides the list and button area, shows the empty view and finishes after 3000
            // ms, keeping the RESULT_CANCELED result set in initView.
            3    -> {
                list?.visibility = View.GONE
                flButton?.visibility = View.GONE
                llEmptyAcceleration?.visibility = View.VISIBLE
                Tools.runDelayed(3_000L) {
                    finish()
                }
            }
        }
    }

    /**
     * Progress updates go straight to the status view; the state is not changed here.
     */
    override fun showCleaningStatus(status: CleaningStatus) {
        vAccelerationStatus?.setStatus(status)
    }
}
