/*
 * Shows a list of stored notifications and lets the user clear them all or remove one at a time,
 * as the view side of ClearNotificationsContract. The injected presenter is attached in initViews.
 * Loading starts when the presenter asks for it through onLoadFromExtras, and results come back to
 * onNotificationsLoaded, which refills the adapter and toggles the clean button and the
 * empty-state view. Item actions from the list reach onModelAction. Presenter callbacks turn
 * deletions into local broadcasts, either to open the removed notification's app or to close the
 * whole group and finish.
 */
package code.ui.main_section_notifcations_manager.clear_notifications

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

import com.belreren.R

import code.data.NotificationItemInfo
import code.data.adapters.base.FlexibleModelAdapter
import code.data.adapters.notification_history.NotificationInfo
import code.di.PresenterComponent
import code.ui.base.PresenterActivity
import code.ui.widget.NoListDataView
import code.utils.bindView
import code.utils.hide
import code.utils.setPaddings
import code.utils.show
import code.utils.Res
import code.utils.consts.Action
import code.utils.consts.Category
import code.utils.consts.ScreenName
import code.utils.interfaces.IModelView
import code.utils.interfaces.ITagImpl
import code.utils.interfaces.ItemListState
import code.utils.managers.LocalNotificationManager
import code.utils.tools.Tools

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.common.FlexibleItemDecoration
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager

import javax.inject.Inject

/**
 * Passed to the adapter as its listener, so item views report their actions back to onModelAction.
 */
class ClearNotificationsActivity : PresenterActivity(), ClearNotificationsContract.View,
    ITagImpl, IModelView.Listener {

    override val layoutId: Int get() = R.layout.activity_last_notifications_history

    /**
     * Filled by injectDependencies and read by initViews, so injection must run first or the
     * lateinit access throws.
     */
    @Inject
    lateinit var presenter: ClearNotificationsContract.Presenter

    /**
     * Null until setupViews runs; every use goes through ?., so calls made before then do nothing.
     */
    private var adapter: FlexibleAdapter<NotificationInfo>? = null

    private val toolbar: Toolbar? by bindView(R.id.toolbar)
    private val btnClean: AppCompatButton? by bindView(R.id.btnClean)
    private val noListDataView: NoListDataView? by bindView(R.id.listNoData)
    private val list: RecyclerView? by bindView(R.id.list)

    override fun injectDependencies(presenterComponent: PresenterComponent) {
        presenterComponent.injectClearNotificationsActivity(this)
    }

    override fun initViews() {
        setPresenter(presenter)
        presenter.attachView(this)
    }

    override fun initScreen(savedInstanceState: Bundle?) {
        super.initScreen(savedInstanceState)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)

        setupViews()

        btnClean?.setOnClickListener {
            presenter.clearAllNotifications()
        }
    }

    override fun sendAnalytics() {
        val event = Action.getActionName()
        with(Bundle()) {
            putString("screen_name", ScreenName.getScreenName())
            putString("category", Category.getCategoryName())
            putString("label", ScreenName.getScreenName())
            Tools.Static.trackAction(event, this)
        }
    }

    private fun setupViews() {
        // Adapter
        adapter = FlexibleModelAdapter(ArrayList(), this, this)

        // LayoutManager
        if (list != null) {
            list!!.layoutManager = SmoothScrollLinearLayoutManager(this)
            list!!.itemAnimator = DefaultItemAnimator()
            list!!.adapter = adapter

            // Setup Decorator
            list!!.addItemDecoration(FlexibleItemDecoration(this)
                    .addItemViewType(R.layout.view_notification_history_item, 4, 4, 4, 4)
                    .addItemViewType(R.layout.view_notification_history_group, 4, 4, 4, 4).withTopEdge(true))

            // Bottom padding leaves room for the large button below the list
            setPaddings(list!!, list!!.paddingLeft, Res.dpToPx(5), list!!.paddingRight,
                    list!!.resources.getDimensionPixelSize(R.dimen.height_layout_below_large_button))
            // With clipping off, items scroll through the bottom padding instead of being cut at
            // its edge, so the last item can still be moved clear of the button.
            list!!.clipToPadding = false
        }

        noListDataView?.setEmptyMessageText(getString(R.string.text_empty_list))
        noListDataView?.canShowLoadingView = true
        // Starts in LOADING so the loading view stays up until the first onNotificationsLoaded
        // call sets EMPTY or ALL_READY.
        noListDataView?.state = ItemListState.LOADING
    }

    override fun onLoadFromExtras() {
        // Intents built by createIntent always carry TYPE_NOTIFICATION, so they pass this check;
        // an intent with no extras never loads.
        if (intent.extras != null) {
            presenter.loadNotifications()
        }
    }

    override fun onNotificationsLoaded(list: List<NotificationInfo>) {
        adapter?.updateDataSet(list)

        if (list.isEmpty()) {
            btnClean.hide()
            // Example: after an empty result, an existing adapter reports 0 and the view shows
            // EMPTY; if the adapter is null, null == 0 is false and the state becomes ALL_READY.
            if (adapter?.getItemCount() == 0) {
                noListDataView?.state = ItemListState.EMPTY
            } else {
                noListDataView?.state = ItemListState.ALL_READY
            }
        } else {
            btnClean.show()
            noListDataView?.state = ItemListState.ALL_READY
        }
    }

    override fun onCloseGroup() {
        // The broadcast goes out before finish so receivers learn the group was cleared; it
        // carries no extras.
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("ACTION_CLOSE_GROUP_NOTIFICATION"))
        finish()
    }

    override fun onOpenNotification(model: NotificationItemInfo) {
        val intent = Intent("ACTION_OPEN_APP_NOTIFICATION")
        // Receivers get the id and package of the item that was just deleted from the database.
        intent.putExtra("EXTRA_NOTIFICATION_ID", model.notificationId)
        intent.putExtra("EXTRA_PACKAGE_NAME", model.packageName)
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    // Handles actions coming from the views of the list models
    override fun onModelAction(action: Int, model: Any?) {
        Tools.Static.logDebug(TAG, "onModelAction($action)")
        when (action) {
            // Only action 17 with a NotificationItemInfo model is handled, by deleting it through
            // the presenter; other actions and model types are only logged.
            17 -> {
                if (model is NotificationItemInfo) {
                    presenter.deleteNotification(model)
                }
            }
        }
    }

    override fun onError() {
        // Retry calls loadNotifications again, which adds one more subscription to the presenter's
        // set.
        showSnackbar(getString(R.string.message_error_and_retry), actionText = getString(R.string.btn_retry),
                actionCallback = { presenter.loadNotifications() })
    }

    companion object {
        /**
         * Stores the enum constant's name under TYPE_NOTIFICATION; that extra also makes
         * intent.extras non-null for onLoadFromExtras.
         */
        fun createIntent(ctx: Context, typeNotification: LocalNotificationManager.NotificationObject): Intent {
            with(Intent(ctx, ClearNotificationsActivity::class.java)) {
                putExtra("TYPE_NOTIFICATION", typeNotification.name)
                return this
            }
        }
    }
}
