/*
 * Shows the installed apps whose notifications can be hidden, with a global on/off switch, a
 * closable info header and a permission notice. Switch and list-row actions go to the injected
 * presenter, which answers through the contract's view methods to fill the adapter, set the switch
 * and toggle panels. After each list update the parent section fragment is told whether every app
 * is selected, so this fragment must be hosted inside that parent. The list stays in a loading
 * state until showApps first runs.
 */
package code.ui.main_section_notifcations_manager.hide

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

import code.data.adapters.apps.AppItem
import code.data.adapters.apps.AppListInfo
import code.data.adapters.apps.HeaderItem
import code.data.adapters.base.FlexibleModelAdapter
import code.di.PresenterComponent
import code.ui.base.PresenterFragment
import code.ui.main_section_notifcations_manager._self.SectionNotificationsManagerContract
import code.ui.main_section_notifcations_manager._self.SectionNotificationsManagerFragment
import code.ui.widget.NoListDataView
import code.utils.bindView
import code.utils.hide
import code.utils.setPaddings
import code.utils.show
import code.utils.PhUtils
import code.utils.Preferences
import code.utils.Res
import code.utils.consts.Action
import code.utils.consts.Category
import code.utils.consts.ScreenName
import code.utils.interfaces.IModelView
import code.utils.interfaces.ItemListState
import code.utils.tools.Tools

import com.belreren.R

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager

import javax.inject.Inject

@SuppressLint("ValidFragment")
class HideNotificationsFragment : PresenterFragment(), HideNotificationsContract.View, IModelView.Listener {

    /**
     * Holds the app rows and any scrollable header; it is null until setupViews creates it, hence
     * the safe calls.
     */
    private var adapter: FlexibleAdapter<AppListInfo>? = null
    // Find views ids
    override fun getLayoutResId(): Int = R.layout.fragment_hide_notifications
    private val recyclerView by bindView<RecyclerView>(R.id.list)
    private val noListDataView by bindView<NoListDataView>(R.id.listNoData)
    private val permissionInfoLayout: FrameLayout by bindView(R.id.flPermissionInfo)
    private val mainContainer: RelativeLayout by bindView(R.id.rlMainContainer)
    private val disabledView: View by bindView(R.id.disabledView)
    private val hideSwitch: SwitchCompat by bindView(R.id.scHideNotifications)
    private val statusTextView: AppCompatTextView by bindView(R.id.tvHideNotificationsStatus)

    @Inject
    lateinit var presenter: HideNotificationsContract.Presenter

    /**
     * Assigned in onViewReady from the parent fragment and read in showApps, so showApps needs
     * onViewReady to have run first.
     */
    private lateinit var onFragmentDataChangeListener: SectionNotificationsManagerContract.OnFragmentDataChangeListener

    override fun injectDependencies(presenterComponent: PresenterComponent) {
        presenterComponent.injectHideNotificationsFragment(this)
    }

    override fun getContext(): FragmentActivity = requireActivity()

    private fun logScreenEvent() {
        Tools.trackAction(Action.openScreen(), Bundle().apply {
            putString("screen_name", ScreenName.hideNotifications())
            putString("category", Category.screen())
            putString("label", ScreenName.hideNotifications())
        })
    }

    /**
     * Wires the RecyclerView to the adapter and puts the empty-state view into LOADING. The bottom
     * padding together with clipToPadding = false lets the last rows scroll into the padded area
     * instead of being clipped at it.
     */
    private fun setupViews() {
        adapter = FlexibleModelAdapter(ArrayList(), this, this)
        recyclerView?.run {
            layoutManager = SmoothScrollLinearLayoutManager(context)
            val paddingAfterLastItem =
                    resources.getDimensionPixelSize(R.dimen.height_layout_below_large_button)
            setPaddings(
                    paddingLeft,
                    Res.dpToPx(10),
                    paddingRight,
                    paddingAfterLastItem)
            clipToPadding = false
            adapter = this@HideNotificationsFragment.adapter
            itemAnimator = DefaultItemAnimator()
        }
        noListDataView?.setEmptyMessageText(getString(R.string.text_empty_list))
        noListDataView?.canShowLoadingView = true
        noListDataView?.state = ItemListState.LOADING
    }

    override fun setHideNotificationsChecked(isChecked: Boolean) {
        // The listener is removed before setting isChecked because it calls
        // changeHideAppNotifications, which calls back into this method; if it stayed attached,
        // every programmatic update would trigger the presenter again in an endless loop.
        hideSwitch?.setOnCheckedChangeListener(null)
        hideSwitch?.isChecked = isChecked
        hideSwitch?.setOnCheckedChangeListener { _, isPressed ->
            PhUtils.logEvent(if(isPressed) "notification_blocker_on" else "notification_blocker_off")
            presenter.changeHideAppNotifications(isPressed)
        }
        if(isChecked) {
            statusTextView.text = getString(R.string.on)
        } else {
            statusTextView.text = getString(R.string.off)
        }
        // The overlay is visible while blocking is off, so the list is covered whenever the switch
        // is unchecked.
        setDisabledViewVisible(!isChecked)
    }

    private fun setDisabledViewVisible(isShow: Boolean) {
        disabledView.visibility =
                if (isShow) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
    }

    fun selectAllApps(isSelectAll: Boolean){
        presenter.selectAllApps(isSelectAll)
    }

    /**
     * The presenter rereads the show-system-apps preference when it builds the list, so a reload
     * picks up the current value.
     */
    fun reloadApps(isShowSystemApps: Boolean) {
        presenter.loadApps()
    }

    override fun showApps(list: List<AppListInfo>, stateAllSwitches: Boolean) {
        adapter?.updateDataSet(list)
        onFragmentDataChangeListener.onHideSelectionChanged(stateAllSwitches)

        // updateDataSet has already run, so itemCount still counts any scrollable header such as
        // the info header: an empty app list with the header showing gives ALL_READY, and only a
        // completely empty adapter gives EMPTY.
        if (list.isEmpty() && !(adapter?.itemCount == 0)) {
            noListDataView?.state = ItemListState.ALL_READY
        } else if(list.isEmpty() && adapter?.itemCount == 0) {
            noListDataView?.state = ItemListState.EMPTY
        }
        else{
            noListDataView?.state = ItemListState.ALL_READY
        }
    }

    override fun showLoadError() {
        // Clears the list and reports not-all-selected to the parent, then offers a retry that
        // runs loadApps again.
        showApps(ArrayList(), false)
        showSnack(getString(R.string.message_error_and_retry), getString(R.string.btn_retry),
                { presenter.loadApps() })
    }

    // call HideNotificationsPresenter.onCreate2()
    override fun updateInfoHeader(isClose: Boolean) {
        if (isClose) {
            // Closing removes every scrollable header, and opening adds the info header built from
            // the two string resources.
            adapter?.removeAllScrollableHeaders()
        } else {
            adapter?.addScrollableHeader(AppListInfo(HeaderItem(getString(R.string.text_hide), getString(R.string.text_hide_notification_info)), 1))
        }
    }

    // call HideNotificationsPresenter.onCreate2()
    override fun showPermissionInfo(isGranded: Boolean) {
        // Exactly one of the permission notice and the main content is visible at a time.
        if (isGranded) {
            permissionInfoLayout.hide()
            mainContainer.show()
        } else {
            permissionInfoLayout.show()
            mainContainer.hide()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view =  super.onCreateView(inflater, container, savedInstanceState)
        setPresenter(presenter)
        return view
    }

    // call updateInfoHeader(isClose: Boolean)
    override fun onModelAction(actionId: Int, model: Any?) {
        when (actionId) {
            // CLOSE INFO HEADER
            15 -> {
                if (model is HeaderItem) {
                    presenter.setCloseHideNotificationsByAppInfo(true)
                }
            }
            // SAVE APP... AFTER CHANGE APP ENABLED/DISABLED CHECKBOX
            9 -> {
                if (model is AppItem) {
                    // Only the toast depends on this check. It fires when grouping is enabled and
                    // the app is being selected while its stored row is already grouped. The save
                    // below runs for every AppItem either way.
                    if(Preferences.isNotificationsGroupingEnabled() && model.isSelected && model.blockedApp?.isGrouped == true)
                    Tools.showToast(Res.getStringFormatted(R.string.text_app_already_selected, Res.getStringById(R.string.text_group)))
                    presenter.saveHideAppNotifications(model, model.isSelected)
                }
            }
        }
    }

    override fun onViewReady(view: View, savedInstanceState: Bundle?) {
        super.onViewReady(view, savedInstanceState)
        // The cast throws if the parent is anything other than
        // SectionNotificationsManagerFragment.
        onFragmentDataChangeListener = parentFragment as SectionNotificationsManagerFragment
        setupViews()
        logScreenEvent()
    }

    override fun initViews() {
        presenter.attachView(this)
    }

    companion object {
        fun newInstance(): HideNotificationsFragment {
            return HideNotificationsFragment()
        }
    }
}
