/*
 * Pairs a view owner with a tutorial implementation. The owner exposes the host Activity and each
 * drawer-menu item view, any of which may be null. The implementation has show methods that accept
 * a nullable owner; DrawerMenuTutorialImpl implements it.
 */
package code.ui.tutorial.drawerMenu

import android.view.View

import code.ui.tutorial.TutorialViewsOwner

interface TutorialDrawerMenuContract {
    interface ViewOwner: TutorialViewsOwner {
        fun getNotificationsView(): View?
        fun getManagerView(): View?
        fun getCleanerView(): View?
        fun getVpnView(): View?
        fun getAppsUsageView(): View?
        fun getWallpapersView(): View?
        fun getBatteryUsageView(): View?
    }

    interface TutorialImpl {
        fun showWallpapersTutorial(viewOwner: ViewOwner?)
        fun showBlockNotificationTutorial(viewOwner: ViewOwner?): Boolean
        fun showVpnTutorial(viewOwner: ViewOwner?)
        fun showDrawerMenuTutorial(viewOwner: ViewOwner?)
    }
}
