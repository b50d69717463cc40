/*
 * Shows the global settings screen for the smart control panel: a toolbar switch that turns the
 * panel on or off, one switch per panel action (VPN, clear memory, notification blocker, files
 * manager) and a live preview of the panel. A tap on a row is forwarded to its switch. The
 * switch's click goes through presenter.switchWithConfirmation, whose callback writes the choice
 * to Preferences and rebuilds the preview from SmartControlPanelNotificationManager.
 * setControlsEnabled and showDialogLimitActiveSections are the contract's View calls and are not
 * called from this class. The presenter must be injected before onCreateView passes it to the base
 * class and before initViews attaches this fragment to it.
 */
package code.ui.main_section_setting.smart_control_panel

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.SwitchCompat
import androidx.cardview.widget.CardView

import code.data.adapters.itemtop.ItemTop
import code.data.adapters.itemtop.ItemTopView
import code.di.PresenterComponent
import code.ui.base.PresenterFragment
import code.ui.container_activity.ContainerActivity
import code.ui.dialogs.SimpleDialog
import code.utils.PhUtils
import code.utils.Preferences
import code.utils.RemoteConfUtils
import code.utils.Res
import code.utils.consts.Action
import code.utils.consts.Category
import code.utils.consts.Label
import code.utils.consts.ScreenName
import code.utils.lazyFragmentView
import code.utils.setHeight
import code.utils.managers.LocalNotificationManager
import code.utils.managers.SmartControlPanelNotificationManager
import code.utils.permissions.PermissionTools
import code.utils.tools.Tools

import com.belreren.R

import javax.inject.Inject

//Глобальная настройка для отображения элементов панели уведомлений
class SmartControlPanelSettingFragment : PresenterFragment(), SmartControlPanelSettingContract.View {

    // region ===================== Constants =====================
    // Layout
    override fun getLayoutResId(): Int = R.layout.fragment_smart_control_panel_settings
    // endregion

    // ---------------------------
    // Header
    // ---------------------------
    private val viewTop: ItemTopView? by lazyFragmentView(R.id.viewTop)

    // ---------------------------
    // Actions (rows/switches)
    // ---------------------------
    private val vpnRow: RelativeLayout? by lazyFragmentView(R.id.rlVPN)
    /**
     * Action rows; a click on a row is forwarded to the matching switch, so both tap targets share
     * one save path.
     */
    private val clearMemoryRow: RelativeLayout? by lazyFragmentView(R.id.rlClearMemory)
    private val notificationBlockerRow: RelativeLayout? by lazyFragmentView(R.id.rlNotificationBlocker)
    private val filesManagerRow: RelativeLayout? by lazyFragmentView(R.id.rlFilesManager)

    /**
     * Switches holding each action's saved state; saving starts from their click listeners, not
     * checked-change listeners, so setting isChecked in code never saves anything.
     */
    private val vpnSwitch: SwitchCompat? by lazyFragmentView(R.id.scVPN)
    private val clearMemorySwitch: SwitchCompat? by lazyFragmentView(R.id.scClearMemory)
    private val notificationBlockerSwitch: SwitchCompat? by lazyFragmentView(R.id.scNotificationBlocker)
    private val filesManagerSwitch: SwitchCompat? by lazyFragmentView(R.id.scFilesManager)

    // ---------------------------
    // Notification preview/overlay
    // ---------------------------
    private val overlay: View? by lazyFragmentView(R.id.vOverlay)

    // ---------------------------
    // Labels
    // ---------------------------
    // Actions
    private val vpnSettingIcon: AppCompatImageView? by lazyFragmentView(R.id.ivVPNSetting)
    private val clearMemorySettingIcon: AppCompatImageView? by lazyFragmentView(R.id.ivClearMemorySetting)

    /**
     * Hidden or shown together with the VPN icon and switch in setControlsEnabled.
     */
    private val vpnSettingLayout: LinearLayoutCompat? by lazyFragmentView(R.id.llVPNSetting)

    private val clearMemoryTitle: AppCompatTextView? by lazyFragmentView(R.id.tvTitleClearMemory)
    private val clearMemoryDescription: AppCompatTextView? by lazyFragmentView(R.id.tvDescriptionClearMemory)

    private val notificationBlockerTitle: AppCompatTextView? by lazyFragmentView(R.id.tvTitleNotificationBlocker)
    private val notificationBlockerDescription: AppCompatTextView? by lazyFragmentView(R.id.tvDescriptionNotificationBlocker)

    private val filesManagerTitle: AppCompatTextView? by lazyFragmentView(R.id.tvTitleFilesManager)
    private val filesManagerDescription: AppCompatTextView? by lazyFragmentView(R.id.tvDescriptionFilesManager)

    // Sections
    private val componentsTitle: AppCompatTextView? by lazyFragmentView(R.id.tvTitleComponents)
    private val vpnTitle: AppCompatTextView? by lazyFragmentView(R.id.tvTitleVPN)
    private val vpnDescription: AppCompatTextView? by lazyFragmentView(R.id.tvDescriptionVPN)
    private val notificationBlockerSettingIcon: AppCompatImageView? by lazyFragmentView(R.id.ivNotificationBlockerSetting)
    private val filesManagerSettingIcon: AppCompatImageView? by lazyFragmentView(R.id.ivFilesManagerSetting)

    // Cards
    private val componentsCard: CardView? by lazyFragmentView(R.id.cvComponents)

    // Notification container (preview)
    private val panelViewContainer: FrameLayout by lazyFragmentView(R.id.flPanelView)

    /**
     * Switch found in the options menu's action view; it stays null until onPrepareOptionsMenu
     * finds the R.id.action_switch item, and it is looked up again on each prepare.
     */
    private var actionSwitch: SwitchCompat? = null
    // endregion

    @Inject
    lateinit var presenter: SmartControlPanelSettingContract.Presenter

    // region ===================== Init =====================
    override fun injectDependencies(presenterComponent: PresenterComponent) {
        presenterComponent.injectSmartControlPanelSettingFragment(this)
    }

    override fun initViews() {
        // Lets the View calls of the contract reach this fragment; reading presenter before
        // injection throws, because it is an unset lateinit property.
        presenter.attachView(this)
    }
    // endregion

    // region ===================== UI lifecycle =====================
    @SuppressLint("ClickableViewAccessibility")
    override fun onViewReady(view: View, savedInstanceState: Bundle?) {
        super.onViewReady(view, savedInstanceState)

        logSettingsOpened()

        // Header text
        viewTop?.model = ItemTop(
            R.drawable.ic_menu_terms_of_us,
            Res.getStringById(R.string.label_item_description_smart_control_panel_setting),
        )

        // VPN block is only wired when it is available
        if (RemoteConfUtils.isEnabled()) {
            // Only under this check do the VPN row and switch get listeners and a saved checked
            // state; otherwise they keep their layout defaults and setControlsEnabled hides them.
            vpnRow?.setOnClickListener { performVpnClick() }
            vpnSwitch?.isChecked = Preferences.getVpnSetting()
            vpnSwitch?.setOnClickListener { onVpnRowClick() }
        }

        clearMemoryRow?.setOnClickListener { performClearMemoryClick() }
        clearMemorySwitch?.isChecked = Preferences.getClearMemorySetting()
        clearMemorySwitch?.setOnClickListener { onClearMemoryRowClick() }


        notificationBlockerRow?.setOnClickListener { performNotificationBlockerClick() }
        notificationBlockerSwitch?.isChecked = Preferences.getNotificationBlockerSetting()
        notificationBlockerSwitch?.setOnClickListener { onNotificationBlockerRowClick() }

        filesManagerRow?.setOnClickListener { performFilesManagerClick() }
        filesManagerSwitch?.isChecked = Preferences.getFilesManagerSetting()
        filesManagerSwitch?.setOnClickListener { onFilesManagerRowClick() }

        // Swallows clicks on the preview
        overlay?.setOnClickListener { }

        // Draws the preview once at start; each later save calls this again.
        updatePanelNotificationView()

        // Enable menu
        setHasOptionsMenu(true)
    }
    // endregion

    // region ===================== Menu =====================
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        Tools.logDebug(TAG, "onCreateOptionsMenu()")
        inflater.inflate(R.menu.menu_switch, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // Runs after super.onCreateView and reads the lateinit presenter, so injection has to be
        // done by now.
        setPresenter(presenter)
        return view
    }

    @SuppressLint("NewApi")
    override fun onPrepareOptionsMenu(menu: Menu) {
        Tools.logDebug(TAG, "onPrepareOptionsMenu()")
        // If the inflated menu lacks action_switch, findItem returns null, no listener is set and
        // actionSwitch keeps whatever it held before.
        val itemSwitch = menu.findItem(R.id.action_switch)
        if (itemSwitch != null) {
            actionSwitch = itemSwitch.actionView?.findViewById(R.id.scEnable)
            // Shown as on only when SMART_PANEL reports enabled and notifications are allowed; for
            // example, enabled but with notifications blocked shows off.
            actionSwitch?.let { compat ->
                val isEnabled =
                    if (LocalNotificationManager.NotificationObject.SMART_PANEL.isEnable()) {
                        PermissionTools.isNotificationEnabled(requireContext())
                    } else {
                        false
                    }

                // Assigned before setOnCheckedChangeListener below, so this initial state cannot
                // reach the listener set there.
                compat.isChecked = isEnabled
                compat.setOnCheckedChangeListener { _, isChecked ->
                    val ctx = requireContext()
                    // Turning off, or turning on with notifications already allowed, goes straight
                    // to the presenter; only turning on without the permission asks for it first.
                    if (PermissionTools.isNotificationEnabled(ctx) || !isChecked) {
                        presenter.setSmartPanelEnabled(isChecked)
                    } else {
                        // The host must be a ContainerActivity for its permission requester; any
                        // other host makes this cast throw ClassCastException.
                        val containerActivity = requireActivity() as ContainerActivity
                        // The first callback passes the original isChecked to the presenter. The
                        // second unchecks the switch; because this listener is still attached,
                        // that change comes back through it with isChecked false, which goes
                        // directly to setSmartPanelEnabled(false).
                        PhUtils.requestPermission(
                            containerActivity,
                            containerActivity.getPermissionRequester(),
                            { presenter.setSmartPanelEnabled(isChecked) },
                            { compat.isChecked = false },
                        )
                    }
                }
            }
        }
        super.onPrepareOptionsMenu(menu)
    }
    // endregion

    // region ===================== MvpView =====================
    override fun getTitle(): String = Res.getStringById(R.string.label_item_smart_control_panel_general_setting)
    // endregion

    // region ===================== Logic =====================
    private fun logSettingsOpened() {
        // Sends the screen-open analytics event; the screen name fills both screen_name and label.
        Tools.trackAction(
            Action.getActionName(),
            Bundle()
                .apply {
                    putString("screen_name", ScreenName.getScreenName())
                    putString("category", Category.getCategoryName())
                    putString("label", ScreenName.getScreenName())
                },
        )
    }

    private fun updatePanelNotificationView() {
        Tools.logDebug(TAG, "updatePanelNotificationView")
        // RemoteViews.apply inflates the built layout into an ordinary view, with
        // panelViewContainer as its parent, so it can be shown on screen.
        val contentView = SmartControlPanelNotificationManager.buildRemoteViews(Res.getContext())
        val applyPreview = contentView.apply(Res.getContext(), panelViewContainer)
        // The old preview is removed before adding, so repeated rebuilds after each save leave
        // exactly one child.
        panelViewContainer.removeAllViews()
        panelViewContainer.addView(applyPreview)
        panelViewContainer.invalidate()
        /* Match the overlay height to the rendered preview */
        overlay?.post {
            // Posted because the new child has not been measured right after addView; on the next
            // loop pass the measured height is available and the overlay covers the whole preview.
            overlay?.setHeight(applyPreview.measuredHeight)
        }
    }


    //region ===================== VPN =====================
    private fun performVpnClick() {
        // performClick on a CompoundButton toggles the checked state and then runs its
        // OnClickListener, so a row tap acts exactly like a tap on the switch.
        vpnSwitch?.performClick()
    }

    private fun onVpnRowClick() {
        // The switch already shows the new state here; saving happens only through the presenter's
        // callback, using the Boolean the presenter passes in.
        presenter.switchWithConfirmation(vpnSwitch) {
            saveVpnSetting(it)
        }
    }

    private fun saveVpnSetting(isEnable: Boolean) {
        Preferences.setVpnSetting(isEnable)
        // Each save is followed by a full preview rebuild, so the preview follows every toggle.
        updatePanelNotificationView()
    }
    // endregion

    //region ===================== Clear Memory =====================
    private fun performClearMemoryClick() {
        // Same row-to-switch forwarding as performVpnClick.
        clearMemorySwitch?.performClick()
    }

    private fun onClearMemoryRowClick() {
        // Same confirmation path as onVpnRowClick; the presenter's Boolean is what gets saved.
        presenter.switchWithConfirmation(clearMemorySwitch) {
            saveClearMemorySetting(it)
        }
    }

    private fun saveClearMemorySetting(isEnable: Boolean) {
        Preferences.setClearMemorySetting(isEnable)
        updatePanelNotificationView()
    }
    // endregion

    //region ===================== Notification Blocker =====================
    private fun performNotificationBlockerClick() {
        // Same row-to-switch forwarding as performVpnClick.
        notificationBlockerSwitch?.performClick()
    }

    private fun onNotificationBlockerRowClick() {
        // Same confirmation path as onVpnRowClick.
        presenter.switchWithConfirmation(notificationBlockerSwitch) {
            saveNotificationBlockerSetting(it)
        }
    }

    private fun saveNotificationBlockerSetting(isEnable: Boolean) {
        Preferences.setNotificationBlockerSetting(isEnable)
        updatePanelNotificationView()
    }
    // endregion

    //region ===================== Files Manager =====================
    private fun performFilesManagerClick() {
        // Same row-to-switch forwarding as performVpnClick.
        filesManagerSwitch?.performClick()
    }

    private fun onFilesManagerRowClick() {
        // Same confirmation path as onVpnRowClick.
        presenter.switchWithConfirmation(filesManagerSwitch) {
            saveFilesManagerSetting(it)
        }
    }

    private fun saveFilesManagerSetting(isEnable: Boolean) {
        Preferences.setFilesManagerSetting(isEnable)
        updatePanelNotificationView()
    }
    // endregion

    override fun setControlsEnabled(enables: Boolean) {
        // Makes the system run onPrepareOptionsMenu again, so the toolbar switch re-reads the
        // panel and permission state.
        activity?.invalidateOptionsMenu()

        // One tint is used for every action icon; for example, enables = false tints them all with
        // R.color.text_disable.
        val iconTint = if (enables) R.color.text else R.color.text_disable

        // Row, icon, title, description and switch change together for each action, so a disabled
        // action can be tapped through neither its row nor its switch.
        clearMemoryRow?.isEnabled = enables
        Tools.tintImageView(clearMemorySettingIcon, iconTint)
        clearMemoryTitle?.isEnabled = enables
        clearMemoryDescription?.isEnabled = enables
        clearMemorySwitch?.isEnabled = enables

        notificationBlockerRow?.isEnabled = enables
        Tools.tintImageView(notificationBlockerSettingIcon, iconTint)
        notificationBlockerTitle?.isEnabled = enables
        notificationBlockerDescription?.isEnabled = enables
        notificationBlockerSwitch?.isEnabled = enables

        filesManagerRow?.isEnabled = enables
        Tools.tintImageView(filesManagerSettingIcon, iconTint)
        filesManagerTitle?.isEnabled = enables
        filesManagerDescription?.isEnabled = enables
        filesManagerSwitch?.isEnabled = enables

        // The VPN block follows enables only while RemoteConfUtils.isEnabled() is true; otherwise
        // it is disabled and hidden whatever enables is, matching onViewReady, which wires it
        // under the same check.
        if (RemoteConfUtils.isEnabled()) {
            vpnSettingIcon?.visibility = View.VISIBLE
            vpnSettingLayout?.visibility = View.VISIBLE
            vpnSwitch?.visibility = View.VISIBLE

            vpnRow?.isEnabled = enables
            Tools.tintImageView(vpnSettingIcon, iconTint)
            vpnTitle?.isEnabled = enables
            vpnDescription?.isEnabled = enables
            vpnSwitch?.isEnabled = enables
        } else {
            vpnRow?.isEnabled = false
            Tools.tintImageView(vpnSettingIcon, R.color.text_disable)
            vpnTitle?.isEnabled = false
            vpnDescription?.isEnabled = false
            vpnSwitch?.isEnabled = false
            vpnSettingIcon?.visibility = View.GONE
            vpnSettingLayout?.visibility = View.GONE
            vpnSwitch?.visibility = View.GONE
        }

        // The overlay keeps its empty click listener either way; a clickable view that is disabled
        // still consumes touches, so the preview stays non-interactive in both states.
        overlay?.isEnabled = enables

        componentsTitle?.isEnabled = enables
        componentsCard?.isEnabled = enables
    }

    /**
     * tooManyItems picks the message: true shows text_info_limit_active_sections_dialog, false
     * shows text_info_limit_less_active_sections_dialog.
     */
    override fun showDialogLimitActiveSections(tooManyItems: Boolean) {
        val title = getString(R.string.attention).uppercase()
        val message =
            getString(
                if (tooManyItems) {
                    R.string.text_info_limit_active_sections_dialog
                } else {
                    R.string.text_info_limit_less_active_sections_dialog
                },
            )
        val confirm = resources.getString(R.string.btn_ok)
        val cancel = ""

        // The callback object overrides none of SimpleDialog.Callback's members, so this fragment
        // takes no action of its own on the dialog's buttons.
        SimpleDialog.show(
            transaction = getTransaction(),
            title = title,
            message = message,
            btnOk = confirm,
            btnSecond = cancel,
            clickCallback = object : SimpleDialog.Callback {},
            textGA = Label.getLabel(),
        )
    }
    // endregion
}
