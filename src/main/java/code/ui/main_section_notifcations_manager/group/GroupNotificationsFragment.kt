package code.ui.main_section_notifcations_manager.group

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
import code.utils.Preferences
import code.utils.Res
import code.utils.bindView
import code.utils.consts.Action
import code.utils.consts.Category
import code.utils.consts.ScreenName
import code.utils.gone
import code.utils.interfaces.IModelView
import code.utils.interfaces.ItemListState
import code.utils.setPaddings
import code.utils.show
import code.utils.tools.Tools
import com.belreren.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager
import javax.inject.Inject

/**
 * Displays installed apps in a flexible list, each row carrying a per-app grouping switch,
 * together with a global grouping switch, a permission notice and a dismissible info header. The
 * fragment attaches itself to the injected presenter, which pushes state back through the view
 * methods; user actions in rows arrive in onModelAction and are forwarded to the presenter. Every
 * list refresh also reports to the parent fragment whether all apps are selected. The adapter is
 * created in setupViews, so view methods touching it do nothing before the view is ready.
 */
@SuppressLint("ValidFragment")
class GroupNotificationsFragment : PresenterFragment(),
        GroupNotificationsContract.View,
        IModelView.Listener {

    @Inject
    lateinit var presenter: GroupNotificationsContract.Presenter
    /**
     * Set in onViewReady from the parent fragment; showApps calls it unconditionally, so the
     * presenter must not deliver apps before the view is ready.
     */
    private lateinit var onFragmentDataChangeListener: SectionNotificationsManagerContract.OnFragmentDataChangeListener

    /**
     * Null until setupViews builds it; holds the app rows plus any scrollable info header.
     */
    private var adapter: FlexibleAdapter<AppListInfo>? = null

    //------------------------------------------------------------------------------------------//

    override fun getLayoutResId(): Int = R.layout.fragment_group_notifications

    private val noDataView by bindView<NoListDataView>(R.id.listNoData)
    private val recyclerView by bindView<RecyclerView>(R.id.list)
    private val permissionInfoView by bindView<FrameLayout>(R.id.flPermissionInfo)
    private val mainContainer by bindView<RelativeLayout>(R.id.rlMainContainer)
    private val groupSwitch by bindView<SwitchCompat>(R.id.scGroupNotifications)
    private val statusText by bindView<AppCompatTextView>(R.id.tvGroupNotificationStatus)
    private val disabledView by bindView<View>(R.id.disabledView)

    override fun getContext(): FragmentActivity = requireActivity()

    //------------------------------------------------------------------------------------------//

    override fun injectDependencies(presenterComponent: PresenterComponent) {
        presenterComponent.injectGroupNotificationsFragment(this)
    }

    companion object {
        fun newInstance(): GroupNotificationsFragment = GroupNotificationsFragment()
    }

    override fun initViews() {
        presenter.attachView(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // Hands the injected presenter to the base fragment once the base view has been created.
        setPresenter(presenter)
        return view
    }

    private fun logScreenOpened() {
        Tools.trackAction(Action.OPEN_SCREEN, Bundle().apply {
            putString("screen_name", ScreenName.GROUP_NOTIFICATIONS)
            putString("category", Category.SCREEN)
            putString("label", ScreenName.GROUP_NOTIFICATIONS)
        })
    }

    override fun onViewReady(view: View, savedInstanceState: Bundle?) {
        super.onViewReady(view, savedInstanceState)
        // Throws if this fragment is hosted anywhere but inside a
        // SectionNotificationsManagerFragment.
        onFragmentDataChangeListener = parentFragment as SectionNotificationsManagerFragment
        logScreenOpened()
        setupViews()
    }

    private fun setupViews() {
        adapter = FlexibleModelAdapter(mutableListOf<AppListInfo>(), this, this)
        recyclerView?.apply {
            layoutManager = SmoothScrollLinearLayoutManager(context)
            // Keeps the existing side padding, adds 10 dp on top and a bottom gap the height of
            // the layout below the large button; clipToPadding false lets rows scroll through that
            // gap.
            setPaddings(paddingLeft, Res.dpToPx(10), paddingRight, resources.getDimensionPixelSize(R.dimen.height_layout_below_large_button))
            clipToPadding = false
            adapter = this@GroupNotificationsFragment.adapter
            itemAnimator = DefaultItemAnimator()
        }

        noDataView?.setEmptyMessageText(getString(R.string.text_empty_list))
        noDataView?.canShowLoadingView = true
        // Shows a loading state until the first showApps call replaces it.
        noDataView?.state = (ItemListState.LOADING)
    }

    private fun setDisabledVisible(isVisible: Boolean) {
        disabledView.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    fun onSelectAllChanged(isSelectAll: Boolean) {
        presenter.selectAllApps(isSelectAll)
    }

    /**
     * The flag is not passed on: loadApps reads the show-system-apps preference itself when it
     * rebuilds the list.
     */
    fun onShowSystemAppsChanged(isShowSystemApps: Boolean) {
        presenter.loadApps()
    }

    override fun showApps(list: List<AppListInfo>, isAllAppsSelected: Boolean) {
        adapter?.updateDataSet(list)
        onFragmentDataChangeListener.onGroupSelectionChanged(isAllAppsSelected)

        // The adapter count is checked after the update, so the empty message appears only when
        // the adapter holds nothing at all, not merely when no apps were passed.
        if (list.isEmpty() && adapter?.itemCount == 0) {
            noDataView?.state = ItemListState.EMPTY
        } else {
            noDataView?.state = ItemListState.ALL_READY
        }
    }

    override fun showLoadError() {
        // Clears the list and reports not-all-selected before offering a retry that reruns
        // loadApps.
        showApps(ArrayList(), false)

        showSnack(getString(R.string.message_error_and_retry),
                getString(R.string.btn_retry), {
            presenter.loadApps()
        })
    }

    override fun showGroupNotificationsState(isEnabled: Boolean) {
        // The listener is removed while isChecked is set, so this programmatic change does not
        // call setGroupNotificationsByApps, which itself calls back into this method.
        groupSwitch?.setOnCheckedChangeListener(null)
        groupSwitch?.isChecked = isEnabled
        groupSwitch?.setOnCheckedChangeListener { _, isChecked -> presenter.setGroupNotificationsByApps(isChecked) }

        if (isEnabled) {
            statusText.text = getString(R.string.on)
        } else {
            statusText.text = getString(R.string.off)
        }

        // The overlay covers the list while grouping is off.
        setDisabledVisible(isEnabled.not())
    }

    override fun showPermissionState(isEnabled: Boolean) {
        if (isEnabled) {
            gone(permissionInfoView)
            show(mainContainer)
        } else {
            show(permissionInfoView)
            gone(mainContainer)
        }
    }

    /**
     * The flag means the info has been closed: true removes the header, false inserts it as a
     * scrollable header.
     */
    override fun showInfoHeader(isEnabled: Boolean) {
        if (isEnabled) {
            adapter?.removeAllScrollableHeaders()
        } else {
            // Header rows are wrapped with 1, app rows with 0 in the presenter.
            adapter?.addScrollableHeader(AppListInfo(HeaderItem(getString(R.string.text_group), getString(R.string.text_group_notification_info)), 1))
        }
    }

    override fun onModelAction(action: Int, model: Any?) {
        when (action) {
            // App switch changed
            9 -> {
                if (model is AppItem) {
                    // Only a warning: when hiding by apps is on and the app was just selected
                    // while already marked hidden, a toast says so, but the grouping flag is still
                    // saved below.
                    if (Preferences.isHideNotificationsByAppsEnabled() && model.isSelected) { // If was check
                        if (model.blockedApp?.isHidden == true) {
                            Tools.showToastL(Res.getStringFormatted(R.string.text_app_already_selected, Res.getStringById(R.string.text_hide)))
                        }
                    }

                    presenter.saveGroupNotificationsByApp(model, model.isSelected)
                }
            }
            // Info header closed
            15 -> {
                if (model is HeaderItem) {
                    presenter.setInfoClosed(true)
                }
            }
        }
    }
}
