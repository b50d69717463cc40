/*
 * Builds a navigation menu from fixed layout rows, each tagged with an integer, and reports taps
 * to the listener. prepareView puts the rows into viewsByTag, gives each its key as a tag and a
 * shared click handler, then sets up the VPN row from RemoteConfUtils, which adds or removes key 9
 * in the same map. Each click goes through dispatchAction, which forwards the row's tag to
 * listener along with the constant 2. updateSelection reads viewsByTag to highlight one row, the
 * manager arrow opens and closes an animated submenu, and getViewByTag maps section tags to their
 * icon views.
 */
package code.ui.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import code.utils.bindView
import code.utils.RemoteConfUtils
import code.utils.interfaces.IModelView
import code.utils.tools.StorageTools
import com.belreren.R

/**
 * The only constructor requires a non-null AttributeSet.
 */
class MainMenuView constructor(
    context: Context,
    attrs: AttributeSet
) : BaseLinearLayout(context, attrs), IModelView<Int> {

    override var model: Int? = null
    override var listener: IModelView.Listener? = null

    override val layoutToInflate = R.layout.view_menu

    // Menu item views keyed by their action tag
    private val viewsByTag = mutableMapOf<Int, View?>()

    // Use unified setupViews for all menu items
    private fun setupViews(viewsWithTag: Map<Int, View?>) {
        // The map key is stored on the view as its tag, so a click handler can recover the action
        // from the view alone; null entries are skipped by the safe calls.
        viewsWithTag.forEach { (tag, view) ->
            view?.tag = tag
            view?.setOnClickListener { onMenuItemClick(it) }
        }
    }

    private val rlSectionAppsUsageDeviceNav by bindView<RelativeLayout>(R.id.rlSectionAppsUsageDeviceNav)
    private val rlSectionAccelerationDeviceNav by bindView<RelativeLayout>(R.id.rlSectionAccelerationDeviceNav)
    private val rlSectionClearMemoryNav by bindView<RelativeLayout>(R.id.rlSectionClearMemoryNav)
    private val rlSectionManagerNav by bindView<RelativeLayout>(R.id.rlSectionManagerNav)
    private val rlSectionVpnNav by bindView<RelativeLayout>(R.id.rlSectionVpnNav)
    private val rlSectionWallpaperNav by bindView<RelativeLayout>(R.id.rlSectionWallpaperNav)
    private val rlItemSettingsNav by bindView<RelativeLayout>(R.id.rlItemSettingsNav)
    private val rlItemShareApp by bindView<RelativeLayout>(R.id.rlItemShareApp)
    private val rlItemRateAppNav by bindView<RelativeLayout>(R.id.rlItemRateAppNav)

    private val rlManagerSMInternalStorage by bindView<RelativeLayout>(R.id.rlManagerSMInternalStorage)
    private val rlManagerSMSdCard by bindView<RelativeLayout>(R.id.rlManagerSMSdCard)
    private val rlSectionNotificationsManagerNav by bindView<RelativeLayout>(R.id.rlSectionNotificationsManagerNav)
    private val rlManagerSMMusic by bindView<RelativeLayout>(R.id.rlManagerSMMusic)
    private val rlManagerSMVideo by bindView<RelativeLayout>(R.id.rlManagerSMVideo)
    private val rlManagerSMApps by bindView<RelativeLayout>(R.id.rlManagerSMApps)

    private val rlManagerSMImages by bindView<RelativeLayout>(R.id.rlManagerSMImages)
    private val rlManagerSMCloud by bindView<RelativeLayout>(R.id.rlManagerSMCloud)
    private val rlManagerSMFilesPC by bindView<RelativeLayout>(R.id.rlManagerSMFilesPC)
    private val rlManagerSMDownloadedWallpapers by bindView<RelativeLayout>(R.id.rlManagerSMDownloadedWallpapers)

    private val rlSectionCPUCoolerNav by bindView<RelativeLayout>(R.id.rlSectionCPUCoolerNav)
    private val rlSectionBatteryOptimizerNav by bindView<RelativeLayout>(R.id.rlSectionBatteryOptimizerNav)

    private val tvSectionVpnNav by bindView<AppCompatTextView>(R.id.tv_section_vpn_nav)

    private val tvVpnSoon by bindView<AppCompatTextView>(R.id.tvVpnSoon)

    private val ivVpnPremium by bindView<AppCompatImageView>(R.id.ivVpnPremium)

    private val ivSectionVpnNav by bindView<AppCompatImageView>(R.id.iv_section_vpn_nav)

    private val ivSectionManagerArrowNav by bindView<AppCompatImageView>(R.id.ivSectionManagerArrowNav)

    private val llSectionManagerSubMenu by bindView<LinearLayoutCompat>(R.id.llSectionManagerSubMenu)

    private val ivSectionAppsUsageDeviceNav by bindView<AppCompatImageView>(R.id.iv_section_apps_usage_device_nav)
    private val ivSectionAccelerationDeviceNav by bindView<AppCompatImageView>(R.id.iv_section_acceleration_device_nav)
    private val ivSectionClearMemoryNav by bindView<AppCompatImageView>(R.id.iv_section_clear_memory_nav)
    private val ivSectionManagerNav by bindView<AppCompatImageView>(R.id.iv_section_manager_nav)
    private val ivSectionWallpaperNav by bindView<AppCompatImageView>(R.id.iv_section_wallpaper_nav)
    private val ivSectionCpuCoolerNav by bindView<AppCompatImageView>(R.id.iv_section_cpu_cooler_nav)
    private val ivSectionBatteryOptimizerNav by bindView<AppCompatImageView>(R.id.iv_section_battery_optimizer_nav)
    private val ivSectionNotificationsManagerNav by bindView<AppCompatImageView>(R.id.iv_section_notifications_manager_nav)

    /**
     * These private accessors return the bound views unchanged; getViewByTag and the submenu code
     * read the views through them.
     */
    private val ivSectionWallpaperNavView: AppCompatImageView?
        get() = ivSectionWallpaperNav

    private val ivSectionAppsUsageDeviceNavView: AppCompatImageView?
        get() = ivSectionAppsUsageDeviceNav

    private val ivSectionAccelerationDeviceNavView: AppCompatImageView?
        get() = ivSectionAccelerationDeviceNav

    private val ivSectionBatteryOptimizerNavView: AppCompatImageView?
        get() = ivSectionBatteryOptimizerNav

    private val ivSectionClearMemoryNavView: AppCompatImageView?
        get() = ivSectionClearMemoryNav

    private val ivSectionManagerNavView: AppCompatImageView?
        get() = ivSectionManagerNav

    private val ivSectionCpuCoolerNavView: AppCompatImageView?
        get() = ivSectionCpuCoolerNav

    private val ivSectionManagerArrowNavView: AppCompatImageView?
        get() = ivSectionManagerArrowNav

    private val ivSectionVpnNavView: AppCompatImageView?
        get() = ivSectionVpnNav

    private val ivSectionNotificationsManagerNavView: AppCompatImageView?
        get() = ivSectionNotificationsManagerNav

    fun updateSelection(selectedTag: Int) {
        // Only rows currently in viewsByTag are touched: the tagged row becomes selected and every
        // other registered row is cleared. For example, updateSelection(3) selects the manager
        // row. The VPN row while disabled and the SD card row without a card are left as they are,
        // and a tag with no row clears all of them.
        viewsByTag.forEach { (_, view) ->
            view?.isSelected = view?.tag == selectedTag
        }
    }

    fun setupOptionalViews() { }

    private fun onMenuItemClick(v: View) {
        dispatchAction(v.tag)
    }

    /**
     * Every menu click, the VPN row included, ends here and passes the clicked view's tag to
     * listener; with no listener set, the tap does nothing.
     */
    private fun dispatchAction(v: Any) {
        listener?.onModelAction(2, v)
    }

    // Update VPN view visibility and state
    fun updateVpnSection() {
        // Each call recomputes the row from RemoteConfUtils, so it can be called again to refresh
        // the row; key 9 is the value getViewByTag uses for the VPN icon.
        val VPN_TAG = 9
        val vpnEnabled = code.utils.RemoteConfUtils.isVpnEnabled()
        // The row stays visible either way; when disabled, its text and icon are disabled, the
        // icon is dimmed to 0.4 alpha and the "soon" label is shown.
        rlSectionVpnNav?.visibility = View.VISIBLE
        tvSectionVpnNav?.isEnabled = vpnEnabled
        ivSectionVpnNav?.isEnabled = vpnEnabled
        ivSectionVpnNav?.alpha = if (vpnEnabled) 1f else 0.4f
        tvVpnSoon?.visibility = if (vpnEnabled) View.GONE else View.VISIBLE
        // The premium badge depends only on the premium restriction, not on whether VPN is
        // enabled.
        ivVpnPremium?.visibility = if (RemoteConfUtils.isPremiumRestricted()) View.VISIBLE else View.GONE
        if (vpnEnabled) {
            // The row is registered here, not in prepareView, so updateSelection sees it only
            // while VPN is enabled; the tag must equal the key because updateSelection compares
            // the two.
            viewsByTag[VPN_TAG] = rlSectionVpnNav
            rlSectionVpnNav?.tag = VPN_TAG
            rlSectionVpnNav?.setOnClickListener { onVpnItemClick(it) }
        } else {
            viewsByTag.remove(VPN_TAG)
            // Clearing the listener leaves the view clickable, so clickable is switched off
            // explicitly afterwards.
            rlSectionVpnNav?.setOnClickListener(null)
            rlSectionVpnNav?.isClickable = false
        }
    }

    private fun onVpnItemClick(v: View) {
        dispatchAction(v.tag)
    }

    override fun prepareView() {
        // In the layout editor preview, no rows are registered and neither StorageTools nor
        // RemoteConfUtils is called.
        if (isInEditMode) return
        // Register main menu items
        viewsByTag[24] = rlSectionAppsUsageDeviceNav
        viewsByTag[22] = rlSectionAccelerationDeviceNav
        viewsByTag[21] = rlSectionClearMemoryNav
        viewsByTag[3] = rlSectionManagerNav
        viewsByTag[2] = rlSectionWallpaperNav
        viewsByTag[4] = rlItemSettingsNav
        viewsByTag[8] = rlItemShareApp
        viewsByTag[7] = rlItemRateAppNav
        viewsByTag[10] = rlManagerSMInternalStorage
        // The SD card row is made visible and clickable only when an external card is found;
        // otherwise it gets no tag or listener.
        if (StorageTools.hasExternalSDCard()) {
            rlManagerSMSdCard?.visibility = View.VISIBLE
            viewsByTag[11] = rlManagerSMSdCard
        }
        viewsByTag[23] = rlSectionNotificationsManagerNav
        viewsByTag[12] = rlManagerSMMusic
        viewsByTag[13] = rlManagerSMVideo
        viewsByTag[14] = rlManagerSMApps
        viewsByTag[15] = rlManagerSMImages
        viewsByTag[16] = rlManagerSMCloud
        viewsByTag[17] = rlManagerSMFilesPC
        viewsByTag[18] = rlManagerSMDownloadedWallpapers
        viewsByTag[19] = rlSectionCPUCoolerNav
        viewsByTag[20] = rlSectionBatteryOptimizerNav
        // setupViews runs before updateVpnSection, so the VPN row is never given the shared
        // handler and gets only its own listener when enabled.
        setupViews(viewsByTag)
        updateVpnSection()
        setupOptionalViews()
        // Only the arrow icon toggles the submenu; tapping the manager row itself dispatches tag
        // 3.
        ivSectionManagerArrowNavView?.setOnClickListener { v: View -> toggleManagerSubMenu(v) }
    }

    private fun toggleManagerSubMenu(v: View) {
        // The branch is chosen from the current visibility, which changes only when the animation
        // ends.
        if (llSectionManagerSubMenuView?.visibility == View.VISIBLE) {
            collapseView(llSectionManagerSubMenuView)
        } else {
            expandView(llSectionManagerSubMenuView)
        }
    }

    /**
     * Hiding the view and rotating the arrow both wait for the 50 ms translation to finish.
     * rotationBy adds 180 degrees on every call, so a collapse followed by an expand brings the
     * arrow back to its starting angle.
     */
    private fun collapseView(view: View?) {
        view?.animate()?.translationY(0f)?.setDuration(50)?.setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                view.visibility = View.GONE
                managerArrowView?.animate()?.setDuration(150)?.rotationBy(180f)?.start()
            }
        })
    }

    /**
     * This mirrors collapseView: the submenu becomes visible only after the translation ends, and
     * then the arrow turns another 180 degrees.
     */
    private fun expandView(view: View?) {
        view?.animate()?.translationY(1f)?.setDuration(50)?.setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                view.visibility = View.VISIBLE
                managerArrowView?.animate()?.setDuration(150)?.rotationBy(180f)?.start()
            }
        })
    }

    private val managerArrowView: AppCompatImageView?
        get() = ivSectionManagerArrowNavView

    private val llSectionManagerSubMenuView: LinearLayoutCompat?
        get() = llSectionManagerSubMenu

    /**
     * This returns the icon, not the row, for section tags. Tags for settings, share, rate and the
     * manager submenu entries (4, 7, 8 and 10–18) give null. Tag 9 returns the VPN icon even while
     * VPN is disabled.
     */
    fun getViewByTag(tag: Int): View? {
        return when (tag) {
            2 -> ivSectionWallpaperNavView
            3 -> ivSectionManagerNavView
            9 -> ivSectionVpnNavView
            19 -> ivSectionCpuCoolerNavView
            20 -> ivSectionBatteryOptimizerNavView
            21 -> ivSectionClearMemoryNavView
            22 -> ivSectionAccelerationDeviceNavView
            23 -> ivSectionNotificationsManagerNavView
            24 -> ivSectionAppsUsageDeviceNavView
            else -> null
        }
    }
}
