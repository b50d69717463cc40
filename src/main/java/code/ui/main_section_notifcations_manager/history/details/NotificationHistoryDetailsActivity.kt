/*
 * Shows one app's notification history as a list and lets the user act on single entries. The
 * companion open call starts it for a result with the app's package in the intent; the presenter
 * later asks the view to read that extra, which stores the package on the presenter, sets the
 * toolbar title from the app name and starts loading. Loaded rows arrive through showList, which
 * fills the adapter and switches the placeholder between empty and ready. Item actions either open
 * a bottom sheet, whose choices call the presenter, or send a local broadcast. After an app is
 * ignored, the screen closes.
 */
package code.ui.main_section_notifcations_manager.history.details

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import code.data.NotificationItemInfo
import code.data.adapters.base.FlexibleModelAdapter
import code.data.adapters.notification_history.NotificationInfo
import code.di.PresenterComponent
import code.ui.base.PresenterActivity
import code.ui.dialogs.NotificationHistoryBottomSheetDialog
import code.ui.widget.NoListDataView
import code.utils.Res
import code.utils.consts.Action
import code.utils.consts.ActivityRequestCode
import code.utils.consts.Category
import code.utils.consts.ScreenName
import code.utils.interfaces.IModelView
import code.utils.interfaces.ITagImpl
import code.utils.interfaces.ItemListState
import code.utils.lg
import code.utils.setPaddings
import code.utils.tools.FileTools
import code.utils.tools.Tools
import com.belreren.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.common.FlexibleItemDecoration
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager
import javax.inject.Inject

class NotificationHistoryDetailsActivity : PresenterActivity(),
        NotificationHistoryDetailsContract.View, ITagImpl, IModelView.Listener {

    companion object : ITagImpl {
        val activityClass: Class<*> = NotificationHistoryDetailsActivity::class.java
        /**
         * Same request code that open passes when starting the activity, so a caller can match the
         * returned result against it.
         */
        val requestCode: Int = ActivityRequestCode.NOTIFICATIONS_DETAILS_ACTIVITY.code

        fun open(objContext: Any, appPackage: String) {
            Tools.logDebug(TAG, "open($appPackage)")
            val intent = Intent(Res.getAppContext(), activityClass)
            // The key must match the one loadFromPreviousScreenExtraData reads. The intent is
            // built from the app context, and objContext is only handed to the start helper.
            intent.putExtra("EXTRA_PACKAGE_NAME", appPackage)

            Tools.startActivityForResultSafe(objContext, intent, ActivityRequestCode.NOTIFICATIONS_DETAILS_ACTIVITY.code)
        }
    }

    override val layoutId: Int get() = R.layout.activity_notification_history_details

    private val noListDataView: NoListDataView? by lg(this, R.id.listNoData)
    private val recyclerView: RecyclerView? by lg(this, R.id.list)
    private val toolbarView: Toolbar? by lg(this, R.id.toolbar)
    private val toolbarTitle: TextView? by lg(this, R.id.toolbarTitle)

    @Inject
    lateinit var presenter: NotificationHistoryDetailsContract.Presenter

    override fun injectDependencies(presenterComponent: PresenterComponent) {
        presenterComponent.injectNotificationHistoryDetailsActivity(this)
    }

    override fun initViews() {
        setPresenter(presenter)
        presenter.attachView(this)
    }

    override fun sendAnalytics() {
        Tools.trackEvent(Action.OPEN_NEW_SCREEN, Bundle().apply {
            putString("screen_name", ScreenName.NOTIFICATION_HISTORY_DETAILS)
            putString("category", Category.OPEN_SCREEN)
            putString("label", ScreenName.NOTIFICATION_HISTORY_DETAILS)
        })
    }

    // Listeners
    override fun onModelAction(action: Int, model: Any?) {
        Tools.logDebug(TAG, "onModelAction($action)")
        when (action) {
            // item clicked: offer to ignore the app or delete the notification
            16 -> {
                when (model) {
                    is NotificationItemInfo -> {
                        // The bottom sheet only forwards the user's choice; the presenter does the
                        // database work asynchronously.
                        showBottomSheet(object : NotificationHistoryBottomSheetDialog.Callback {
                            override fun onIgnore() {
                                val packageName: String? = model.packageName
                                // When the item has no package name, choosing ignore does nothing
                                // and reports nothing.
                                if (packageName != null) {
                                    presenter.addAppToIgnoredList(packageName)
                                }
                            }

                            override fun onRemove() {
                                // Deletes by the database row id, not the system notification id.
                                // This path does not call showList itself.
                                presenter.deleteOneNotificationFromDB(model.notificationIdInDB)
                            }

                        })
                    }
                }
            }
            // open the application that posted the notification
            17 -> {
                when (model) {
                    is NotificationItemInfo -> {
                        val intent = Intent("ACTION_OPEN_APP_NOTIFICATION")
                        intent.putExtra("EXTRA_NOTIFICATION_ID", model.notificationId)
                        intent.putExtra("EXTRA_PACKAGE_NAME", model.packageName)
                        // LocalBroadcastManager delivers only to receivers registered in this
                        // app's process; the intent carries both the system notification id and
                        // the package.
                        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)

                    }
                }
            }
        }
    }

    private fun showBottomSheet(callback: NotificationHistoryBottomSheetDialog.Callback) {
        val notificationHistoryBottomSheetDialog = NotificationHistoryBottomSheetDialog()
        notificationHistoryBottomSheetDialog.setCallback(callback)
        // The dialog class supplies the fragment tag, so the fragment manager can identify the
        // sheet.
        notificationHistoryBottomSheetDialog.show(supportFragmentManager, NotificationHistoryBottomSheetDialog.getTagName())
    }


    // Contract methods
    override fun showList(it: List<NotificationInfo>) {
        adapter?.updateDataSet(it)

        // EMPTY is shown only when the new list is empty and the adapter really holds no rows. If
        // the adapter is still null, itemCount is null, the comparison fails, and the state
        // becomes ALL_READY even for an empty list.
        if (it.isNullOrEmpty() && (adapter?.itemCount == 0)) {
            noListDataView?.state = ItemListState.EMPTY
        } else {
            noListDataView?.state = ItemListState.ALL_READY
        }
    }

    override fun updateListEmpty() {
        // Called after an app has been added to the ignored list, so the screen closes rather than
        // reloading the list.
        finish()
    }

    override fun loadFromPreviousScreenExtraData() {
        //Get the intent & its extra
        val extras: Bundle? = intent.extras
        if (extras != null) {
            // A missing extra falls back to an empty string, so the !! below cannot fail. If the
            // extras bundle itself is null, setup is skipped and the placeholder stays in its
            // loading state.
            val packageName = extras.getString("EXTRA_PACKAGE_NAME", "")
            val appName: String = FileTools.getAppName(packageManager, packageName!!)

            // The package must be set before loadNotificationHistory runs, because that load
            // queries by the presenter's stored package name.
            presenter.setPackageName(packageName)
            toolbarTitle?.text = getString(R.string.text_toolbar_notification_history_details, appName)
            presenter.loadNotificationHistory()
        }
    }

    // FUNCTIONS
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBack()
                return true
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
    }

    override fun showErrorMessage() {
        // Retry reruns the full load, which subscribes to the database again.
        showSnackbar(getString(R.string.message_error_and_retry), getString(R.string.btn_retry),
                { presenter.loadNotificationHistory() })
    }

    /**
     * Null until initAdapter runs in initScreen. Until then showList neither updates nor counts
     * rows.
     */
    private var adapter: FlexibleAdapter<NotificationInfo>? = null

    // OVERRIDDEN METHODS
    override fun initScreen(savedInstanceState: Bundle?) {
        super.initScreen(savedInstanceState)
        setSupportActionBar(toolbarView)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)

        initAdapter()
    }

    private fun initAdapter() {
        // The adapter starts empty; rows arrive later through updateDataSet in showList.
        adapter = FlexibleModelAdapter(ArrayList(), this, this)
        recyclerView?.let { recyclerView ->
            recyclerView.layoutManager = SmoothScrollLinearLayoutManager(this)
            recyclerView.itemAnimator = DefaultItemAnimator()
            recyclerView.adapter = adapter
            // Gives both the item and group row layouts an offset of 4 on every side, including
            // above the first row.
            recyclerView.addItemDecoration(FlexibleItemDecoration(this)
                    .addItemViewType(R.layout.view_notification_history_item, 4, 4, 4, 4)
                    .addItemViewType(R.layout.view_notification_history_group, 4, 4, 4, 4)
                    .withTopEdge(true))
            // Only the bottom padding changes, set to a dimension named for the large button. With
            // clipToPadding off, rows still draw inside that padding while scrolling.
            recyclerView.setPaddings(recyclerView.paddingLeft, recyclerView.paddingTop, recyclerView.paddingRight,
                    recyclerView.resources.getDimensionPixelSize(R.dimen.height_layout_below_large_button))
            recyclerView.clipToPadding = false
        }

        noListDataView?.setEmptyMessageText(getString(R.string.text_empty_list))
        noListDataView?.canShowLoadingView = true
        // Stays in LOADING until showList sets a final state.
        noListDataView?.state = ItemListState.LOADING
    }
}
