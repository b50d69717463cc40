/*
 * Shows stored notification history in a RecyclerView and hands every decision to an injected
 * presenter. onCreateView passes the presenter to the base class, initViews attaches this view,
 * and onViewReady builds the adapter and empty-state view and then logs a screen-open event. The
 * presenter pushes state back through the View methods, which update the adapter, the empty-state
 * view, the info header and the history switch. Taps on list items arrive in onModelAction as
 * numeric action codes, and the switch is wired so that only user changes reach setHistoryEnabled.
 */
package code.ui.main_section_notifcations_manager.history

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

import code.data.NotificationItemInfo
import code.data.NotificationsGroupInfo
import code.data.adapters.apps.HeaderItem
import code.data.adapters.base.FlexibleModelAdapter
import code.data.adapters.notification_history.NotificationInfo
import code.di.PresenterComponent
import code.ui.base.PresenterFragment
import code.ui.dialogs.NotificationHistoryBottomSheetDialog
import code.ui.main_section_notifcations_manager.history.details.NotificationHistoryDetailsActivity
import code.ui.widget.NoListDataView
import code.utils.Res
import code.utils.bindView
import code.utils.consts.Action
import code.utils.consts.Category
import code.utils.consts.ScreenName
import code.utils.hide
import code.utils.interfaces.IModelView
import code.utils.interfaces.ItemListState
import code.utils.setPaddings
import code.utils.show
import code.utils.tools.Tools

import com.belreren.R

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.common.FlexibleItemDecoration
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager

import javax.inject.Inject

class NotificationsHistoryFragment : PresenterFragment(), NotificationsHistoryContract.View, IModelView.Listener {

    /**
     * Filled by injectDependencies. Because it is lateinit, reading it in onCreateView or
     * initViews before injection throws, so injection must happen first.
     */
    @Inject
    lateinit var presenter: NotificationsHistoryContract.Presenter

    /**
     * The nullable bindings are reached through safe calls, while statusTextView and disabledView
     * are used directly.
     */
    private val historySwitch: SwitchCompat? by bindView(R.id.scNotificationsHistory)
    private val statusTextView: AppCompatTextView by bindView(R.id.tvNotificationsHistoryStatus)
    private val recyclerView: RecyclerView? by bindView(R.id.list)
    private val noListDataView: NoListDataView? by bindView(R.id.listNoData)
    private val permissionLayout: FrameLayout? by bindView(R.id.flPermissionInfo)
    private val mainContainer: RelativeLayout? by bindView(R.id.rlMainContainer)
    private val disabledView: View by bindView(R.id.disabledView)

    /**
     * Created in setupViews. Until then it is null, so View calls arriving earlier are dropped by
     * the safe calls.
     */
    private var adapter: FlexibleAdapter<NotificationInfo>? = null

    companion object {

        fun newInstance(): NotificationsHistoryFragment {
            return NotificationsHistoryFragment()
        }
    }

    override fun getContext(): FragmentActivity {
        // requireActivity throws if the fragment is not attached, so this is only usable while
        // attached.
        return requireActivity()
    }

    override fun getLayoutResId(): Int = R.layout.fragment_notifications_history

    override fun onViewReady(view: View, savedInstanceState: Bundle?) {
        super.onViewReady(view, savedInstanceState)
        // The adapter and empty-state view must exist before the presenter starts pushing data
        // into them.
        setupViews()
        trackScreen()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = super.onCreateView(inflater, container, savedInstanceState)
        // Done after super.onCreateView so the base class has built its view before it receives
        // the presenter.
        setPresenter(presenter)
        return rootView
    }

    override fun injectDependencies(presenterComponent: PresenterComponent) {
        presenterComponent.injectNotificationsHistoryFragment(this)
    }

    override fun initViews() {
        presenter.attachView(this)
    }

    private fun retryLoad() {
        presenter.loadNotifications()
    }

    //tracker
    private fun trackScreen() {
        val bundle = Bundle()
        bundle.putString("screen_name", ScreenName.notificationsHistory())
        bundle.putString("category", Category.notifications())
        bundle.putString("label", ScreenName.notificationsHistory())
        Tools.Static.trackEvent(Action.openScreen(), bundle)
    }

    /**
     * Action codes come from the adapter items: 15 closes the header, 16 opens delete options and
     * 17 opens an entry. Any other code is ignored.
     */
    override fun onModelAction(action: Int, model: Any?) {
        Tools.Static.logDebug(TAG, "onModelAction($action)")
        when (action) {
            // info header closed
            15 -> {
                // Other models sent with code 15 are ignored.
                if (model is HeaderItem) {
                    presenter.setInfoHeaderClosed(true)
                }
            }
            // delete options for an item or a group
            16 -> {
                when (model) {
                    is NotificationItemInfo ->
                        showOptionsDialog(object : NotificationHistoryBottomSheetDialog.Callback {
                            override fun onIgnore() {
                                // For both items and groups, "ignore" deletes everything from the
                                // app's package. Nothing happens when packageName is null.
                                model.packageName?.run {
                                    presenter.deleteAppNotifications(this)
                                }
                            }

                            override fun onRemove() {
                                // Removes only this one entry, identified by its database id.
                                presenter.deleteNotification(model.notificationIdInDB)
                            }
                        })
                    is NotificationsGroupInfo ->
                        showOptionsDialog(object : NotificationHistoryBottomSheetDialog.Callback {
                            override fun onIgnore() {
                                model.packageName?.run {
                                    presenter.deleteAppNotifications(this)
                                }
                            }

                            override fun onRemove() {
                                // A group's remove deletes its package's group through the
                                // presenter. It is skipped when packageName is null.
                                model.packageName?.run {
                                    presenter.deleteGroupNotifications(this)
                                }
                            }
                        })
                }
            }
            // open an item or a group
            17 -> {
                when (model) {
                    is NotificationItemInfo -> {
                        // Sent only inside this process through LocalBroadcastManager, with the id
                        // and package as extras for the local receiver of this action.
                        val intent = Intent("ACTION_OPEN_APP_NOTIFICATION")
                        intent.putExtra("EXTRA_NOTIFICATION_ID", model.notificationId)
                        intent.putExtra("EXTRA_PACKAGE_NAME", model.packageName)
                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent)
                    }
                    is NotificationsGroupInfo -> {
                        // Groups open a separate details screen for their package. A null
                        // packageName opens nothing.
                        model.packageName?.let { NotificationHistoryDetailsActivity.open(getContext(), it) }
                    }
                }
            }
        }
    }

    private fun setupViews() {
        // Starts with an empty list, so the LOADING state set below stays visible until
        // setNotifications supplies data.
        adapter = FlexibleModelAdapter(ArrayList(), this, this)
        recyclerView?.run {
            layoutManager = SmoothScrollLinearLayoutManager(requireActivity())
            itemAnimator = DefaultItemAnimator()
            // The qualified this is needed because inside run, a bare adapter would resolve to the
            // RecyclerView's own adapter property.
            adapter = this@NotificationsHistoryFragment.adapter
            // Gives both history item layouts an offset of 4 on every side. withTopEdge adds the
            // same spacing above the first row.
            addItemDecoration(FlexibleItemDecoration(activity as Activity)
                    .addItemViewType(R.layout.view_notification_history_item, 4, 4, 4, 4)
                    .addItemViewType(R.layout.view_notification_history_group, 4, 4, 4, 4)
                    .withTopEdge(true))
            // Keeps the side padding, sets 10dp at the top and adds bottom room so the last rows
            // can scroll clear of the large button. clipToPadding false lets rows draw inside that
            // padding.
            setPaddings(this, paddingLeft, Res.dp(10), paddingRight, resources.getDimensionPixelSize(R.dimen.height_layout_below_large_button))
            clipToPadding = false
        }
        noListDataView?.run {
            setEmptyMessageText(getString(R.string.text_empty_list))
            canShowLoadingView = true
            state = ItemListState.LOADING
        }
    }

    override fun setPermissionGranted(isPermissionGranded: Boolean) {
        if (isPermissionGranded) {
            hide(permissionLayout)
            show(mainContainer)
        } else {
            show(permissionLayout)
            hide(mainContainer)
        }
    }

    override fun setNotifications(notifications: List<NotificationInfo>) {
        adapter?.updateDataSet(notifications)
        // The list counts as empty when no notifications came and the adapter holds nothing or
        // only one scrollable header. For example, an empty list with the info header shown gives
        // itemCount 1 and headers size 1, so the state is EMPTY. If adapter is null, both
        // comparisons are false and the state is ALL_READY.
        if (notifications.isEmpty() && ((adapter?.itemCount == 0)||(adapter?.scrollableHeaders?.size == 1))) {
            noListDataView?.state = ItemListState.EMPTY
        } else {
            noListDataView?.state = ItemListState.ALL_READY
        }
    }

    override fun setInfoHeaderVisible(notificationsHistoryInfoClosed: Boolean) {
        if (notificationsHistoryInfoClosed)
            // Removes every scrollable header, not only the info header.
            adapter?.removeAllScrollableHeaders()
        else
            adapter?.addScrollableHeader(NotificationInfo(HeaderItem(getString(R.string.text_history), getString(R.string.text_notification_history_info)), 2))
    }

    override fun setHistoryChecked(checked: Boolean) {
        // Detaches the listener first so that setting isChecked from presenter state does not call
        // setHistoryEnabled back. The listener is reattached afterwards.
        historySwitch?.setOnCheckedChangeListener(null)
        historySwitch?.isChecked = checked
        historySwitch?.setOnCheckedChangeListener { buttonView, isChecked -> onHistorySwitchChanged(buttonView, isChecked) }
        if (checked) {
            statusTextView.text = getString(R.string.on)
        } else {
            statusTextView.text = getString(R.string.off)
        }
        // The disabled overlay is visible exactly when history is off.
        setDisabledViewVisible(!checked)
    }

    override fun showErrorWithRetry() {
        // Clears the list, which sets the empty or ready state through the same rule as a normal
        // load.
        setNotifications(arrayListOf())
        // Retry reloads through the presenter, which reports success or failure again.
        showSnackbar(getString(R.string.message_error_and_retry), getString(R.string.btn_retry), {
            retryLoad()
        })
    }

    private fun onHistorySwitchChanged(button: CompoundButton, isChecked: Boolean) {
        presenter.setHistoryEnabled(isChecked)
    }

    /**
     * Any change of grouping mode reloads the whole list through the presenter.
     */
    fun onGroupByAppChanged(isGroupNotificationsByApp: Boolean?) {
        presenter.loadNotifications()
    }

    private fun setDisabledViewVisible(isShow: Boolean) {
        // Uses GONE rather than INVISIBLE, so a hidden overlay takes no layout space.
        disabledView.setVisibility(if (isShow) View.VISIBLE else View.GONE)
    }

    private fun showOptionsDialog(callback: NotificationHistoryBottomSheetDialog.Callback) {
        val dialog = NotificationHistoryBottomSheetDialog()
        dialog.setCallback(callback)
        // Shown on childFragmentManager, so the sheet belongs to this fragment rather than the
        // activity.
        dialog.show(childFragmentManager, NotificationHistoryBottomSheetDialog.getTagName())
    }
}
