/*
 * Declares the per-screen Dagger subgraph that fills dependencies into framework-created objects:
 * activities, picture-in-picture activities, dialog fragments, fragments, broadcast receivers and
 * services. A PresenterComponent instance is created from the application graph with a
 * PresenterModule, so it can also draw on every application-scoped binding. Each method performs
 * members injection on the object it receives, writing its @Inject fields and calling its @Inject
 * methods. The object must be injected before any of those members is read, and every new instance
 * the system creates needs its own call.
 */
package code.di

import code.jobs.receivers.AccelerationRamNotificationReceiver
import code.jobs.receivers.AutoCancelTimerUseVPNReceiver
import code.jobs.receivers.AutoDismissNotificationReceiver
import code.jobs.receivers.AutoStopVpnExpiredTimeReceiver
import code.jobs.receivers.BaseReceiver
import code.jobs.receivers.DeleteApkFileNotificationReceiver
import code.jobs.receivers.EndingUseFreeVPNTimerReceiver
import code.jobs.receivers.NotificationDismissNotificationReceiver
import code.jobs.receivers.RetentionNotificationReceiver
import code.jobs.receivers.UpdateAppOpenAdReceiver
import code.jobs.services.BaseIntentService
import code.jobs.services.NotificationListener
import code.ui.container_activity.ContainerActivity
import code.ui.dialogs.PermissionDialog
import code.ui.few_space._self.FewSpaceActivity
import code.ui.few_space.detail.FewSpaceCleanMemoryActivity
import code.ui.ignored_apps_list.IgnoredAppsListActivity
import code.ui.main.MainActivity
import code.ui.main_section_acceleration.acceleration_detail.AccelerationDetailActivity
import code.ui.main_section_acceleration._self.SectionAccelerationFragment
import code.ui.main_section_apps_usage._self.SectionAppsUsageFragment
import code.ui.main_section_cooler._self.SectionCoolerFragment
import code.ui.main_section_apps_usage.apps_usage_detail.AppsUsageDetailActivity
import code.ui.main_section_battery_optimizer._self.SectionBatteryOptimizerFragment
import code.ui.main_section_battery_optimizer.detail.BatteryOptimizerDetailActivity
import code.ui.main_section_clear_memory._self.SectionCleanerMemoryFragment
import code.ui.main_section_clear_memory.memory_detail.CleanerMemoryDetailActivity
import code.ui.main_section_cooler.detail.CoolerDetailActivity
import code.ui.main_section_manager._self.SectionManagerFragment
import code.ui.main_section_manager.filesTransferOnPC.FilesPCActivity
import code.ui.main_section_manager.imageViewer.ImageViewerActivity
import code.ui.main_section_manager.item.MultimediaFragment
import code.ui.main_section_manager.workWithFile._self.FileWorkActivity
import code.ui.main_section_manager.workWithFile.compress.CompressDialogFragment
import code.ui.main_section_manager.workWithFile.copy.CopyDialogFragment
import code.ui.main_section_manager.workWithFile.copy_from.CopyFromDialogFragment
import code.ui.main_section_manager.workWithFile.delete.DeleteDialogFragment
import code.ui.main_section_manager.workWithFile.details.DetailsFragment
import code.ui.main_section_manager.workWithFile.extract.ExtractDialogFragment
import code.ui.main_section_manager.workWithFile.move.MoveDialogFragment
import code.ui.main_section_manager.workWithFile.rename.RenameDialogFragment
import code.ui.main_section_notifcations_manager._self.SectionNotificationsManagerFragment
import code.ui.main_section_notifcations_manager.clear_notifications.ClearNotificationsActivity
import code.ui.main_section_notifcations_manager.group.GroupNotificationsFragment
import code.ui.main_section_notifcations_manager.hide.HideNotificationsFragment
import code.ui.main_section_notifcations_manager.history.NotificationsHistoryFragment
import code.ui.main_section_notifcations_manager.history.details.NotificationHistoryDetailsActivity
import code.ui.main_section_notifcations_manager.ignored_apps.IgnoredAppsActivity
import code.ui.main_section_setting._self.SectionSettingFragment
import code.ui.main_section_disable_ads._self.SectionDisableAdsFragment
import code.ui.main_section_setting.acceleration.AccelerationSettingFragment
import code.ui.main_section_setting.clear_memory.ClearMemorySettingFragment
import code.ui.main_section_setting.general.GeneralFragment
import code.ui.main_section_setting.language.LanguageFragment
import code.ui.main_section_setting.notifications.NotificationsFragment
import code.ui.main_section_setting.smart_control_panel.SmartControlPanelSettingFragment
import code.ui.main_section_vpn._self.SectionVPNFragment
import code.ui.main_section_vpn.chooseServer.ChooseVPNServerActivity
import code.ui.main_section_wallpaper._self.SectionWallpaperFragment
import code.ui.main_section_wallpaper.best.WallpaperBestItemFragment
import code.ui.main_section_wallpaper.category.WallpaperCategoryItemFragment
import code.ui.main_section_wallpaper.category_detail.DetailCategoryActivity
import code.ui.main_section_wallpaper.favorite.WallpaperFavoriteItemFragment
import code.ui.main_section_wallpaper.history.WallpaperHistoryItemFragment
import code.ui.main_section_wallpaper.new_wallpapers.WallpaperNewItemFragment
import code.ui.main_section_wallpaper.random.WallpaperRandomItemFragment
import code.ui.main_section_wallpaper.wallpaper_detail.DetailImageActivity
import code.ui.main_section_wallpaper.wallpaper_installer.ImageInstallerActivity
import code.ui.main_section_wallpaper.wallpaper_search.SearchWallpaperActivity
import code.ui.pip_activities.battery_optimization.PipBatteryOptimizationActivity
import code.ui.pip_activities.cooling.PipCoolingActivity
import code.ui.pip_activities.progress_accessibility.PipProgressAccessibilityActivity
import dagger.Subcomponent

@PresenterScope
@Subcomponent(
    modules = [
        PresenterModule::class
    ]
)
/**
 * The Android framework constructs all of these types itself, so constructor injection is
 * unavailable and each type needs an explicit inject method taking its exact class.
 */
interface PresenterComponent {

    //region ========================== Activity =========================
    fun injectMainActivity(activity: MainActivity)
    fun injectFilesPCActivity(activity: FilesPCActivity)
    fun injectIgnoredAppsActivity(activity: IgnoredAppsActivity)
    fun injectIgnoredAppsListActivity(activity: IgnoredAppsListActivity)
    fun injectNotificationHistoryDetailsActivity(activity: NotificationHistoryDetailsActivity)
    /**
     * Dagger matches these methods on the parameter type, not the method name, so renaming a
     * method changes only its callers.
     */
    fun injectCoolerDetailActivity(activity: CoolerDetailActivity)
    fun injectImageInstallerActivity(activity: ImageInstallerActivity)
    fun injectDetailImageActivity(activity: DetailImageActivity)
    fun injectDetailCategoryActivity(activity: DetailCategoryActivity)
    fun injectSearchWallpaperActivity(activity: SearchWallpaperActivity)
    fun injectClearNotificationsActivity(activity: ClearNotificationsActivity)
    /**
     * Calling an inject method twice on the same activity writes its fields again; with unscoped
     * bindings this replaces the earlier objects with fresh ones.
     */
    fun injectFewSpaceActivity(activity: FewSpaceActivity)
    fun injectFewSpaceCleanMemoryActivity(activity: FewSpaceCleanMemoryActivity)
    fun injectChooseVPNServerActivity(activity: ChooseVPNServerActivity)
    fun injectAppsUsageDetailActivity(activity: AppsUsageDetailActivity)
    fun injectBatteryOptimizerDetailActivity(activity: BatteryOptimizerDetailActivity)
    fun injectCleanerMemoryDetailActivity(activity: CleanerMemoryDetailActivity)
    fun injectImageViewerActivity(activity: ImageViewerActivity)
    fun injectAccelerationDetailActivity(activity: AccelerationDetailActivity)
    fun injectFileWorkActivity(activity: FileWorkActivity)
    /**
     * An Activity recreated after a configuration change is a new object, so its members are empty
     * until it is injected again.
     */
    fun injectContainerActivity(activity: ContainerActivity)
    //endregion

    //region ========================== PIP Activity =========================
    fun injectPipBatteryOptimizationActivity(activity: PipBatteryOptimizationActivity)
    /**
     * The picture-in-picture activities follow the same rules as the activities above; each is a
     * separate Activity class, so each needs its own method typed to it.
     */
    fun injectPipCoolingActivity(activity: PipCoolingActivity)
    fun injectPipProgressAccessibilityActivity(activity: PipProgressAccessibilityActivity)
    //endregion


    //region ========================== Dialog fragment =========================

    fun injectCompressDialogFragment(fragment: CompressDialogFragment)
    /**
     * The FragmentManager restores dialog fragments after rotation or process death through their
     * no-argument constructor, which is why their dependencies arrive through this method and not
     * the constructor.
     */
    fun injectCopyDialogFragment(fragment: CopyDialogFragment)
    fun injectCopyFromDialogFragment(fragment: CopyFromDialogFragment)
    fun injectDeleteDialogFragment(fragment: DeleteDialogFragment)
    fun injectExtractDialogFragment(fragment: ExtractDialogFragment)
    fun injectMoveDialogFragment(fragment: MoveDialogFragment)
    fun injectRenameDialogFragment(fragment: RenameDialogFragment)
    //endregion

    //region ========================== Fragment =========================

    fun injectSectionVPNFragment(fragment: SectionVPNFragment)
    /**
     * A fragment and its host activity may be injected through different PresenterComponent
     * instances; presenter-scoped objects are shared between them only when the same instance
     * injects both.
     */
    fun injectSectionWallpaperFragment(fragment: SectionWallpaperFragment)
    fun injectSectionManagerFragment(fragment: SectionManagerFragment)
    fun injectSectionNotificationsManagerFragment(fragment: SectionNotificationsManagerFragment)
    fun injectSectionSettingFragment(fragment: SectionSettingFragment)
    fun injectSectionDisableAdsFragment(fragment: SectionDisableAdsFragment)
    fun injectSmartControlPanelSettingFragment(fragment: SmartControlPanelSettingFragment)
    fun injectSectionAppsUsageFragment(fragment: SectionAppsUsageFragment)
    fun injectSectionBatteryOptimizerFragment(fragment: SectionBatteryOptimizerFragment)
    fun injectSectionAccelerationFragment(fragment: SectionAccelerationFragment)
    fun injectSectionCoolerFragment(fragment: SectionCoolerFragment)
    fun injectSectionCleanerMemoryFragment(fragment: SectionCleanerMemoryFragment)
    fun injectHideNotificationsFragment(fragment: HideNotificationsFragment)
    fun injectGroupNotificationsFragment(fragment: GroupNotificationsFragment)
    fun injectNotificationsHistoryFragment(fragment: NotificationsHistoryFragment)
    fun injectGeneralFragment(fragment: GeneralFragment)
    fun injectLanguageFragment(fragment: LanguageFragment)
    fun injectClearMemorySettingFragment(fragment: ClearMemorySettingFragment)
    fun injectAccelerationSettingFragment(fragment: AccelerationSettingFragment)
    fun injectNotificationsFragment(fragment: NotificationsFragment)
    /**
     * PermissionDialog sits in the fragment region but follows the same members-injection rule:
     * its parameter type alone decides what is injected.
     */
    fun injectPermissionDialog(fragment: PermissionDialog)
    /**
     * Each wallpaper tab fragment has its own method because members injection does not cover
     * sibling types, and a method typed to a supertype would write only that supertype's members.
     */
    fun injectWallpaperRandomItemFragment(fragment: WallpaperRandomItemFragment)
    fun injectWallpaperBestItemFragment(fragment: WallpaperBestItemFragment)
    fun injectWallpaperNewItemFragment(fragment: WallpaperNewItemFragment)
    fun injectWallpaperCategoryItemFragment(fragment: WallpaperCategoryItemFragment)
    fun injectWallpaperFavoriteItemFragment(fragment: WallpaperFavoriteItemFragment)
    fun injectWallpaperHistoryItemFragment(fragment: WallpaperHistoryItemFragment)
    fun injectMultimediaFragment(fragment: MultimediaFragment)
    fun injectDetailsFragment(fragment: DetailsFragment)
    //endregion

    //region ========================== Receiver =========================

    fun injectAccelerationRamNotificationReceiver(receiver: AccelerationRamNotificationReceiver)
    /**
     * A manifest-declared BroadcastReceiver is instantiated for each broadcast, so each instance
     * starts with no dependencies until it is passed here.
     */
    fun injectAutoCancelTimerUseVPNReceiver(receiver: AutoCancelTimerUseVPNReceiver)
    fun injectAutoDismissNotificationReceiver(receiver: AutoDismissNotificationReceiver)
    fun injectAutoStopVpnExpiredTimeReceiver(receiver: AutoStopVpnExpiredTimeReceiver)
    /**
     * Dagger injects by the declared parameter type. A receiver subclass passed here gets only the
     * members declared on BaseReceiver and its supertypes, not those the subclass adds.
     */
    fun injectBaseReceiver(receiver: BaseReceiver)
    fun injectDeleteApkFileNotificationReceiver(receiver: DeleteApkFileNotificationReceiver)
    fun injectNotificationDismissNotificationReceiver(receiver: NotificationDismissNotificationReceiver)
    fun injectRetentionNotificationReceiver(receiver: RetentionNotificationReceiver)
    fun injectUpdateAppOpenAdReceiver(receiver: UpdateAppOpenAdReceiver)
    fun injectEndingUseFreeVPNTimerReceiver(receiver: EndingUseFreeVPNTimerReceiver)
    //endregion

    //region ========================== Service =========================

    fun injectBaseIntentService(service: BaseIntentService)
    /**
     * NotificationListener, like BaseIntentService above it, is created by the system when the
     * service starts or binds, so its members are empty until this call runs.
     * injectBaseIntentService follows the same supertype rule as injectBaseReceiver.
     */
    fun injectNotificationListener(service: NotificationListener)
    //endregion
}
