/*
 * Builds spotlight tutorial targets for drawer-menu items and passes each list to showTargets.
 * Every show method returns early on a null owner; otherwise it builds a target list and shows it.
 * Each target inflates a tooltip layout and places it by comparing the anchor's Y to half the
 * screen height. It then registers the tooltip against the anchor view with the owner's target
 * radius. Some targets carry an end callback that writes "tutorial shown" flags to Preferences.
 * The full drawer sequence chains several items, and the VPN item is added only when remote config
 * allows it.
 */
package code.ui.tutorial.drawerMenu

import android.view.Gravity
import android.view.View

import code.ui.tutorial.TutorialBase
import code.utils.Preferences
import code.utils.RemoteConfUtils
import code.utils.Res
import code.utils.interfaces.ITagImpl
import code.utils.tools.Tools

import com.belreren.R
import com.takusemba.spotlight.target.Target

/**
 * Implementation of Tutorial for Drawer Menu
 *
 */

class DrawerMenuTutorialImpl : TutorialBase(), TutorialDrawerMenuContract.TutorialImpl, ITagImpl {

    /**
     * A null owner ends the call without showing anything, because createWallpapersTargets itself
     * never returns null.
     */
    override fun showWallpapersTutorial(viewOwner: TutorialDrawerMenuContract.ViewOwner?) {
        val targets = viewOwner?.run { createWallpapersTargets(this) } ?: return

        showTargets(viewOwner, targets)
    }

    /**
     * Returns true both after showing and when the owner is null. It returns false only when
     * building or showing the targets throws, and logs the error first.
     */
    override fun showBlockNotificationTutorial(viewOwner: TutorialDrawerMenuContract.ViewOwner?): Boolean {
        try {
            val targets = viewOwner?.run { createBlockNotificationTargets(this) } ?: return true

            showTargets(viewOwner, targets)
        } catch (ex: Throwable) {
            Tools.Static.logErrorWithThrowable(TAG, "!!ERROR showBlockNotificationInDrawerMenuTutorial($viewOwner)", ex)
            return false
        }
        return true
    }

    /**
     * Shows the single VPN target. A null owner returns without doing anything.
     */
    override fun showVpnTutorial(viewOwner: TutorialDrawerMenuContract.ViewOwner?) {
        val targets = viewOwner?.run { createVpnTargets(this) } ?: return

        showTargets(viewOwner, targets)
    }

    /**
     * Shows the chained drawer-menu sequence. A null owner returns without doing anything.
     */
    override fun showDrawerMenuTutorial(viewOwner: TutorialDrawerMenuContract.ViewOwner?) {
        val targets = viewOwner?.run { createDrawerMenuTargets(this) } ?: return

        showTargets(viewOwner, targets)
    }

    /**
     * Builds one target for the wallpapers item. The tooltip is always placed below the anchor,
     * with no check of screen half.
     */
    private fun createWallpapersTargets(viewOwner: TutorialDrawerMenuContract.ViewOwner): ArrayList<Target> {
        val iconGravity = Gravity.START
        val wallpapersTitle = R.string.text_wallpapers
        val wallpapersMessage = R.string.tutorial_bottom_message_two
        val targets = ArrayList<Target>()

        val activity = viewOwner.getActivity2()
        viewOwner.run {
            // The offset is two target radii plus 20, converted from dp. With a radius of 30 this
            // is dpToPx(80), added to the anchor's Y to give the top padding.
            val offsetWallpapers = Res.statics.dpToPx(getTargetRadius() * 2 + 20)
            val targetWallpapers = createTutorialView(inflater = inflateView(activity, R.layout.tutorial_item_base), paddingTop = offsetWallpapers + getViewY(getWallpapersView()),
                    layoutGravity = iconGravity, titleId = wallpapersTitle, messageId = wallpapersMessage)

            // When this target ends, the lambda marks the wallpapers tutorial as shown.
            addTarget(activity = activity, targets = targets, anchor = getWallpapersView(), targetView = targetWallpapers, radius = getTargetRadius(),
                    end = {
                        resetWallpapersPreference()
                    })

            targetWallpapers.visibility = View.VISIBLE
        }

        return targets
    }

    /**
     * Builds one target for the notification-blocker item and picks the tooltip side from the
     * anchor's position. Returns an empty list when the owner has no Activity.
     */
    private fun createBlockNotificationTargets(viewOwner: TutorialDrawerMenuContract.ViewOwner): ArrayList<Target> {
        val iconGravity = Gravity.START
        val notificationsTitle = R.string.text_notification_blocker
        val notificationsMessage = R.string.tutorial_description_notifications_manager
        val targets = ArrayList<Target>()

        val activity = viewOwner.getActivity2() ?: return targets
        viewOwner.run {
            // The top-branch offset is two target radii in dp, without the extra 20 used for
            // wallpapers. If the anchor's Y is past half the screen, the bottom layout is padded
            // up from the screen bottom so the text sits above the item. Otherwise the base layout
            // is padded down below it.
            val offsetNotificationBlocker = Res.statics.dpToPx(getTargetRadius() * 2)
            //check the position of the element on the screen(depending on the size of the screen)
            val position = if (getViewY(getNotificationsView()) > Tools.Static.getScreenHeight() / 2) {

                val title = notificationsTitle
                val message = notificationsMessage
                val drawerPaddingBottom = Res.statics.dpToPx(40)
                val rootItem = inflateView(activity, R.layout.tutorial_item_bottom)
                // On a 2000 px screen with the anchor at Y 1400, paddingBottom is 600 plus
                // dpToPx(40).
                val paddingBottom = (Tools.Static.getScreenHeight() - getViewY(getNotificationsView())) + drawerPaddingBottom

                createTutorialView(inflater = rootItem, paddingBottom = paddingBottom,
                        layoutGravity = iconGravity, titleId = title, messageId = message)
            } else {
                val contentItem = inflateView(activity, R.layout.tutorial_item_base)
                // Upper-half case: the anchor at Y 300 gives paddingTop of dpToPx(radius * 2) +
                // 300.
                val paddingTop = offsetNotificationBlocker + getViewY(getNotificationsView())

                createTutorialView(inflater = contentItem, paddingTop = paddingTop,
                        layoutGravity = iconGravity, titleId = notificationsTitle, messageId = notificationsMessage)
            }

            // When this target ends, the lambda marks the notification-blocker tutorial as shown.
            addTarget(activity = activity, targets = targets, anchor = getNotificationsView(), targetView = position, radius = getTargetRadius(),
                    end = {
                        resetNotificationBlocker()
                    })
            position.visibility = View.VISIBLE
        }

        return targets
    }

    /**
     * Records that the notification-blocker tutorial was shown.
     */
    private fun resetNotificationBlocker() {
        Preferences.setNotificationBlockerTutorialShown()
    }

    /**
     * Records that the wallpapers tutorial was shown.
     */
    private fun resetWallpapersPreference() {
        Preferences.setWallpapersTutorialShown()
    }

    /**
     * Appends targets in a fixed order: apps usage, cleaner, battery usage, VPN (conditional),
     * manager, wallpapers, notifications. Each block repeats the same half-screen placement as
     * createBlockNotificationTargets, using the same shared top offset.
     */
    private fun createDrawerMenuTargets(viewOwner: TutorialDrawerMenuContract.ViewOwner): ArrayList<Target> {
        val iconGravity = Gravity.START

        val appsUsageTitle = R.string.text_apps_usage
        val appsUsageMessage = R.string.tutorial_apps_usage_message

        val cleanerTitle = R.string.text_clear_memory
        val cleanerMessage = R.string.tutorial_cleaner_message_two

        val vpnTitle = R.string.vpn
        val vpnMessage = R.string.tutorial_message_vpn

        val managerTitle = R.string.text_manager
        val managerMessage = R.string.tutorial_bottom_message_three

        val wallpapersTitle = R.string.text_wallpapers
        val wallpapersMessage = R.string.tutorial_bottom_message_two

        val notificationsTitle = R.string.text_notification_blocker
        val notificationsMessage = R.string.tutorial_description_notifications_manager

        val batteryTitle = R.string.text_battery_usage
        val batteryMessage = R.string.tutorial_description_battery_usage_menu

        val targets = ArrayList<Target>()

        // The activity is used as returned, including null. This differs from
        // createBlockNotificationTargets, which returns early on a null activity.
        val activity = viewOwner.getActivity2()

        viewOwner.run {
            // One top offset, two target radii in dp, is shared by every block placed in the upper
            // half.
            val offsetNotificationBlocker = Res.statics.dpToPx(getTargetRadius() * 2)
            //check the position of the element on the screen(depending on the size of the screen)
            run {
                val position = if (getViewY(getAppsUsageView()) > Tools.Static.getScreenHeight() / 2) {

                    val title = appsUsageTitle
                    val message = appsUsageMessage
                    val drawerPaddingBottom = Res.statics.dpToPx(40)
                    val rootItem = inflateView(activity, R.layout.tutorial_item_bottom)
                    val paddingBottom = (Tools.Static.getScreenHeight() - getViewY(getAppsUsageView())) + drawerPaddingBottom

                    createTutorialView(inflater = rootItem, paddingBottom = paddingBottom,
                            layoutGravity = iconGravity, titleId = title, messageId = message)
                } else {
                    val contentItem = inflateView(activity, R.layout.tutorial_item_base)
                    val paddingTop = offsetNotificationBlocker + getViewY(getAppsUsageView())

                    createTutorialView(inflater = contentItem, paddingTop = paddingTop,
                            layoutGravity = iconGravity, titleId = appsUsageTitle, messageId = appsUsageMessage)
                }

                // No end callback here. Only the final notifications block writes preferences for
                // the whole sequence.
                addTarget(activity = activity, targets = targets, anchor = getAppsUsageView(), targetView = position, radius = getTargetRadius())
                // The apps usage tooltip is left visible after it is added, as are the cleaner and
                // VPN tooltips.
                position.visibility = View.VISIBLE
            }

            run {
                val position = if (getViewY(getCleanerView()) > Tools.Static.getScreenHeight() / 2) {

                    val title = cleanerTitle
                    val message = cleanerMessage
                    val drawerPaddingBottom = Res.statics.dpToPx(40)
                    val rootItem = inflateView(activity, R.layout.tutorial_item_bottom)
                    val paddingBottom = (Tools.Static.getScreenHeight() - getViewY(getCleanerView())) + drawerPaddingBottom

                    createTutorialView(inflater = rootItem, paddingBottom = paddingBottom,
                            layoutGravity = iconGravity, titleId = title, messageId = message)
                } else {
                    val contentItem = inflateView(activity, R.layout.tutorial_item_base)
                    val paddingTop = offsetNotificationBlocker + getViewY(getCleanerView())

                    createTutorialView(inflater = contentItem, paddingTop = paddingTop,
                            layoutGravity = iconGravity, titleId = cleanerTitle, messageId = cleanerMessage)
                }

                // Same placement and registration as the apps usage block, anchored on the cleaner
                // view.
                addTarget(activity = activity, targets = targets, anchor = getCleanerView(), targetView = position, radius = getTargetRadius())
                position.visibility = View.VISIBLE
            }

            run {
                val position = if (getViewY(getBatteryUsageView()) > Tools.Static.getScreenHeight() / 2) {

                    val title = batteryTitle
                    val message = batteryMessage
                    val drawerPaddingBottom = Res.statics.dpToPx(40)
                    val rootItem = inflateView(activity, R.layout.tutorial_item_bottom)
                    val paddingBottom = (Tools.Static.getScreenHeight() - getViewY(getBatteryUsageView())) + drawerPaddingBottom

                    createTutorialView(inflater = rootItem, paddingBottom = paddingBottom,
                            layoutGravity = iconGravity, titleId = title, messageId = message)
                } else {
                    val contentItem = inflateView(activity, R.layout.tutorial_item_base)
                    val paddingTop = offsetNotificationBlocker + getViewY(getBatteryUsageView())

                    createTutorialView(inflater = contentItem, paddingTop = paddingTop,
                            layoutGravity = iconGravity, titleId = batteryTitle, messageId = batteryMessage)
                }

                // The battery usage target is registered like the others, in third place.
                addTarget(activity = activity, targets = targets, anchor = getBatteryUsageView(), targetView = position, radius = getTargetRadius())
                // The battery usage tooltip is set to GONE here, as are the manager, wallpapers
                // and notifications tooltips.
                position.visibility = View.GONE
            }

            //show vpn item in tutorial if this is available
            if (RemoteConfUtils.isVpnAvailable()) {

                // Reached only when RemoteConfUtils.isVpnAvailable() is true. Otherwise this whole
                // block is skipped and manager follows battery usage directly.
                val position = if (getViewY(getVpnView()) > Tools.Static.getScreenHeight() / 2) {

                    val title = vpnTitle
                    val message = vpnMessage
                    val drawerPaddingBottom = Res.statics.dpToPx(40)
                    val rootItem = inflateView(activity, R.layout.tutorial_item_bottom)
                    val paddingBottom = (Tools.Static.getScreenHeight() - getViewY(getVpnView())) + drawerPaddingBottom

                    createTutorialView(inflater = rootItem, paddingBottom = paddingBottom,
                            layoutGravity = iconGravity, titleId = title, messageId = message)
                } else {
                    val contentItem = inflateView(activity, R.layout.tutorial_item_base)
                    val paddingTop = offsetNotificationBlocker + getViewY(getVpnView())

                    createTutorialView(inflater = contentItem, paddingTop = paddingTop,
                            layoutGravity = iconGravity, titleId = vpnTitle, messageId = vpnMessage)
                }

                // Registered without an end callback, unlike the standalone VPN tutorial, which
                // marks the VPN flag itself.
                addTarget(activity = activity, targets = targets, anchor = getVpnView(), targetView = position, radius = getTargetRadius())
                position.visibility = View.VISIBLE
            }

            run {
                val position = if (getViewY(getManagerView()) > Tools.Static.getScreenHeight() / 2) {

                    val title = managerTitle
                    val message = managerMessage
                    val drawerPaddingBottom = Res.statics.dpToPx(40)
                    val rootItem = inflateView(activity, R.layout.tutorial_item_bottom)
                    val paddingBottom = (Tools.Static.getScreenHeight() - getViewY(getManagerView())) + drawerPaddingBottom

                    createTutorialView(inflater = rootItem, paddingBottom = paddingBottom,
                            layoutGravity = iconGravity, titleId = title, messageId = message)
                } else {
                    val contentItem = inflateView(activity, R.layout.tutorial_item_base)
                    val paddingTop = offsetNotificationBlocker + getViewY(getManagerView())

                    createTutorialView(inflater = contentItem, paddingTop = paddingTop,
                            layoutGravity = iconGravity, titleId = managerTitle, messageId = managerMessage)
                }

                // The manager target goes in after the optional VPN entry.
                addTarget(activity = activity, targets = targets, anchor = getManagerView(), targetView = position, radius = getTargetRadius())
                position.visibility = View.GONE
            }

            run {
                val position = if (getViewY(getWallpapersView()) > Tools.Static.getScreenHeight() / 2) {

                    val title = wallpapersTitle
                    val message = wallpapersMessage
                    val drawerPaddingBottom = Res.statics.dpToPx(40)
                    val rootItem = inflateView(activity, R.layout.tutorial_item_bottom)
                    val paddingBottom = (Tools.Static.getScreenHeight() - getViewY(getWallpapersView())) + drawerPaddingBottom

                    createTutorialView(inflater = rootItem, paddingBottom = paddingBottom,
                            layoutGravity = iconGravity, titleId = title, messageId = message)
                } else {
                    val contentItem = inflateView(activity, R.layout.tutorial_item_base)
                    val paddingTop = offsetNotificationBlocker + getViewY(getWallpapersView())

                    createTutorialView(inflater = contentItem, paddingTop = paddingTop,
                            layoutGravity = iconGravity, titleId = wallpapersTitle, messageId = wallpapersMessage)
                }

                // The wallpapers target in the sequence has no end callback of its own. Its flag
                // is set by the final notifications target.
                addTarget(activity = activity, targets = targets, anchor = getWallpapersView(), targetView = position, radius = getTargetRadius())
                position.visibility = View.GONE
            }

            run {
                val position = if (getViewY(getNotificationsView()) > Tools.Static.getScreenHeight() / 2) {

                    val title = notificationsTitle
                    val message = notificationsMessage
                    val drawerPaddingBottom = Res.statics.dpToPx(40)
                    val rootItem = inflateView(activity, R.layout.tutorial_item_bottom)
                    val paddingBottom = (Tools.Static.getScreenHeight() - getViewY(getNotificationsView())) + drawerPaddingBottom

                    createTutorialView(inflater = rootItem, paddingBottom = paddingBottom,
                            layoutGravity = iconGravity, titleId = title, messageId = message)
                } else {
                    val contentItem = inflateView(activity, R.layout.tutorial_item_base)
                    val paddingTop = offsetNotificationBlocker + getViewY(getNotificationsView())

                    createTutorialView(inflater = contentItem, paddingTop = paddingTop,
                            layoutGravity = iconGravity, titleId = notificationsTitle, messageId = notificationsMessage)
                }

                // This last block alone carries an end callback. The lambda calls
                // resetDrawerMenuPreferences.
                addTarget(activity = activity, targets = targets, anchor = getNotificationsView(), targetView = position, radius = getTargetRadius(),
                        end = {
                            resetDrawerMenuPreferences()
                        })
                position.visibility = View.GONE
            }
        }
        return targets
    }

    /**
     * Sets four flags at once: drawer menu, wallpapers, VPN and notification blocker. Finishing
     * the sequence therefore records the standalone VPN, wallpapers and notification-blocker
     * tutorials as shown too.
     */
    private fun resetDrawerMenuPreferences() {
        Preferences.setDrawerMenuTutorialShown()
        Preferences.setWallpapersTutorialShown()
        Preferences.setVpnTutorialShown()
        Preferences.setNotificationBlockerTutorialShown()
    }

    /**
     * Records that the VPN tutorial was shown.
     */
    private fun resetVpnPreference() {
        Preferences.setVpnTutorialShown()
    }

    /**
     * Builds one VPN target, always placed below the anchor at two target radii in dp past its Y.
     * There is no half-screen check and no early return on a null activity.
     */
    private fun createVpnTargets(viewOwner: TutorialDrawerMenuContract.ViewOwner): ArrayList<Target> {
        val targets = ArrayList<Target>()

        val activity = viewOwner.getActivity2()

        viewOwner.run {
            val offsetNotificationBlocker = Res.statics.dpToPx(getTargetRadius() * 2)
            val targetNotificationBlocker = createTutorialView(inflater = inflateView(activity, R.layout.tutorial_item_base),
                    paddingTop = offsetNotificationBlocker + getViewY(getVpnView()), layoutGravity = Gravity.START, titleId = R.string.vpn,
                    messageId = R.string.tutorial_message_vpn)

            // When this target ends, the lambda marks the VPN tutorial as shown.
            addTarget(activity = activity, targets = targets, anchor = getVpnView(), targetView = targetNotificationBlocker, radius = getTargetRadius(),
                    end = {
                        resetVpnPreference()
                    })

            targetNotificationBlocker.visibility = View.VISIBLE
        }
        return targets
    }

}
