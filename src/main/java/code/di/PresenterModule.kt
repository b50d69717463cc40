/*
 * Tells Dagger which concrete presenter and tutorial class to supply when a screen, dialog,
 * receiver or service asks for one of the contract interfaces. A module instance is built around
 * one host (an activity, fragment, dialog, receiver, service or intent service) and hands it to
 * BasePresenterModule. Each provider takes the implementation as a parameter, lets Dagger build it
 * from the graph, and returns that same object typed as its Contract.Presenter or
 * Contract.TutorialImpl interface. Consumers therefore depend only on interfaces. Pointing a
 * contract at another implementation means changing only the parameter type of its provider.
 */
package code.di

import android.app.Service
import code.di.base.BasePresenterModule
import code.jobs.receivers.BaseReceiver
import code.jobs.services.BaseIntentService
import code.ui.base.PresenterActivity
import code.ui.base.PresenterFragment
import code.ui.dialogs.BaseDialog
import code.ui.few_space._self.FewSpaceContract
import code.ui.few_space._self.FewSpacePresenter
import code.ui.few_space.detail.FewSpaceCleanMemoryContract
import code.ui.few_space.detail.FewSpaceCleanMemoryPresenter
import code.ui.ignored_apps_list.IgnoredAppsListContract
import code.ui.ignored_apps_list.IgnoredAppsListPresenter
import code.ui.main.MainContract
import code.ui.main.MainPresenter
import code.ui.main_section_acceleration._self.SectionAccelerationContract
import code.ui.main_section_acceleration._self.SectionAccelerationPresenter
import code.ui.main_section_acceleration.acceleration_detail.AccelerationDetailContract
import code.ui.main_section_acceleration.acceleration_detail.AccelerationDetailPresenter
import code.ui.main_section_apps_usage._self.SectionAppsUsageContract
import code.ui.main_section_apps_usage._self.SectionAppsUsagePresenter
import code.ui.main_section_apps_usage.apps_usage_detail.AppsUsageDetailContract
import code.ui.main_section_apps_usage.apps_usage_detail.AppsUsageDetailPresenter
import code.ui.main_section_battery_optimizer._self.SectionBatteryOptimizerContract
import code.ui.main_section_battery_optimizer._self.SectionBatteryOptimizerPresenter
import code.ui.main_section_battery_optimizer.detail.BatteryOptimizerDetailContract
import code.ui.main_section_battery_optimizer.detail.BatteryOptimizerDetailPresenter
import code.ui.main_section_clear_memory._self.SectionCleanerMemoryContract
import code.ui.main_section_clear_memory._self.SectionCleanerMemoryPresenter
import code.ui.main_section_clear_memory.memory_detail.CleanerMemoryDetailContract
import code.ui.main_section_clear_memory.memory_detail.CleanerMemoryDetailPresenter
import code.ui.main_section_cooler._self.SectionCoolerContract
import code.ui.main_section_cooler._self.SectionCoolerPresenter
import code.ui.main_section_cooler.detail.CoolerDetailContract
import code.ui.main_section_cooler.detail.CoolerDetailPresenter
import code.ui.main_section_manager._self.SectionManagerContract
import code.ui.main_section_manager._self.SectionManagerPresenter
import code.ui.main_section_manager.filesTransferOnPC.FilesPCContract
import code.ui.main_section_manager.filesTransferOnPC.FilesPCPresenter
import code.ui.main_section_manager.imageViewer.ImageViewerContract
import code.ui.main_section_manager.imageViewer.ImageViewerPresenter
import code.ui.main_section_manager.item.MultimediaContract
import code.ui.main_section_manager.item.MultimediaPresenter
import code.ui.main_section_manager.workWithFile._self.FileWorkContract
import code.ui.main_section_manager.workWithFile._self.FileWorkPresenter
import code.ui.main_section_manager.workWithFile.compress.CompressDialogContract
import code.ui.main_section_manager.workWithFile.compress.CompressDialogPresenter
import code.ui.main_section_manager.workWithFile.copy.CopyDialogContract
import code.ui.main_section_manager.workWithFile.copy.CopyDialogPresenter
import code.ui.main_section_manager.workWithFile.copy_from.CopyFromDialogContract
import code.ui.main_section_manager.workWithFile.copy_from.CopyFromDialogPresenter
import code.ui.main_section_manager.workWithFile.delete.DeleteDialogContract
import code.ui.main_section_manager.workWithFile.delete.DeleteDialogPresenter
import code.ui.main_section_manager.workWithFile.details.DetailsContract
import code.ui.main_section_manager.workWithFile.details.DetailsPresenter
import code.ui.main_section_manager.workWithFile.extract.ExtractDialogContract
import code.ui.main_section_manager.workWithFile.extract.ExtractDialogPresenter
import code.ui.main_section_manager.workWithFile.move.MoveDialogContract
import code.ui.main_section_manager.workWithFile.move.MoveDialogPresenter
import code.ui.main_section_manager.workWithFile.rename.RenameDialogContract
import code.ui.main_section_manager.workWithFile.rename.RenameDialogPresenter
import code.ui.main_section_notifcations_manager._self.SectionNotificationsManagerContract
import code.ui.main_section_notifcations_manager._self.SectionNotificationsManagerPresenter
import code.ui.main_section_notifcations_manager.clear_notifications.ClearNotificationsContract
import code.ui.main_section_notifcations_manager.clear_notifications.ClearNotificationsPresenter
import code.ui.main_section_notifcations_manager.group.GroupNotificationsContract
import code.ui.main_section_notifcations_manager.group.GroupNotificationsPresenter
import code.ui.main_section_notifcations_manager.hide.HideNotificationsContract
import code.ui.main_section_notifcations_manager.hide.HideNotificationsPresenter
import code.ui.main_section_notifcations_manager.history.NotificationsHistoryContract
import code.ui.main_section_notifcations_manager.history.NotificationsHistoryPresenter
import code.ui.main_section_notifcations_manager.history.details.NotificationHistoryDetailsContract
import code.ui.main_section_notifcations_manager.history.details.NotificationHistoryDetailsPresenter
import code.ui.main_section_notifcations_manager.ignored_apps.IgnoredAppsContract
import code.ui.main_section_notifcations_manager.ignored_apps.IgnoredAppsPresenter
import code.ui.main_section_disable_ads._self.SectionDisableAdsContract
import code.ui.main_section_disable_ads._self.SectionDisableAdsPresenter
import code.ui.main_section_setting._self.SectionSettingContract
import code.ui.main_section_setting._self.SectionSettingPresenter
import code.ui.main_section_setting.acceleration.AccelerationSettingContract
import code.ui.main_section_setting.acceleration.AccelerationSettingPresenter
import code.ui.main_section_setting.clear_memory.ClearMemorySettingContract
import code.ui.main_section_setting.clear_memory.ClearMemorySettingPresenter
import code.ui.main_section_setting.general.GeneralContract
import code.ui.main_section_setting.general.GeneralPresenter
import code.ui.main_section_setting.language.LanguageContract
import code.ui.main_section_setting.language.LanguagePresenter
import code.ui.main_section_setting.notifications.NotificationsContract
import code.ui.main_section_setting.notifications.NotificationsPresenter
import code.ui.main_section_setting.smart_control_panel.SmartControlPanelSettingContract
import code.ui.main_section_setting.smart_control_panel.SmartControlPanelSettingPresenter
import code.ui.main_section_vpn._self.SectionVPNContract
import code.ui.main_section_vpn._self.SectionVPNPresenter
import code.ui.main_section_wallpaper._self.SectionWallpaperContract
import code.ui.main_section_wallpaper._self.SectionWallpaperPresenter
import code.ui.main_section_wallpaper.best.WallpaperBestItemContract
import code.ui.main_section_wallpaper.best.WallpaperBestItemPresenter
import code.ui.main_section_wallpaper.category.WallpaperCategoryItemContract
import code.ui.main_section_wallpaper.category.WallpaperCategoryItemPresenter
import code.ui.main_section_wallpaper.double_wallpaper.WallpaperDoubleItemContract
import code.ui.main_section_wallpaper.double_wallpaper.WallpaperDoubleItemPresenter
import code.ui.main_section_wallpaper.favorite.WallpaperFavoriteItemContract
import code.ui.main_section_wallpaper.favorite.WallpaperFavoriteItemPresenter
import code.ui.main_section_wallpaper.history.WallpaperHistoryItemContract
import code.ui.main_section_wallpaper.history.WallpaperHistoryItemPresenter
import code.ui.main_section_wallpaper.new_wallpapers.WallpaperNewItemContract
import code.ui.main_section_wallpaper.new_wallpapers.WallpaperNewItemPresenter
import code.ui.main_section_wallpaper.random.WallpaperRandomItemContract
import code.ui.main_section_wallpaper.random.WallpaperRandomItemPresenter
import code.ui.main_section_wallpaper.stream.WallpaperStreamItemContract
import code.ui.main_section_wallpaper.stream.WallpaperStreamItemPresenter
import code.ui.tutorial.drawerMenu.DrawerMenuTutorialImpl
import code.ui.tutorial.drawerMenu.TutorialDrawerMenuContract
import code.ui.tutorial.wallpaperDetails.TutorialWallpaperDetailsContract
import code.ui.tutorial.wallpaperDetails.WallpaperDetailsTutorialImpl
import code.ui.tutorial.wallpaperInstall.TutorialWallpaperInstallContract
import code.ui.tutorial.wallpaperInstall.WallpaperInstallTutorialImpl
import code.ui.tutorial.wallpaperMain.TutorialWallpaperMainContract
import code.ui.tutorial.wallpaperMain.WallpaperMainTutorialImpl
import dagger.Module
import dagger.Provides

/**
 * Declared as a class with constructor arguments rather than as an object, so Dagger cannot create
 * it on its own. The component that includes it must be handed an instance built around the
 * current host. The seven type arguments fix the host kinds BasePresenterModule is specialised
 * for, with Any in the sixth slot and BaseReceiver in the seventh.
 */
@Module
class PresenterModule: BasePresenterModule<PresenterActivity, PresenterFragment, BaseDialog<*>,
        Service, BaseIntentService, Any, BaseReceiver> {

    /**
     * Each constructor takes one host kind and forwards it unchanged to the matching superclass
     * constructor. Kotlin chooses among these six overloads at compile time from the argument's
     * static type, picking the most specific match. An argument typed more broadly than all of
     * them does not compile.
     */
    constructor(activity: PresenterActivity) : super(activity)
    constructor(fragment: PresenterFragment) : super(fragment)
    constructor(dialog: BaseDialog<*>) : super(dialog)
    /**
     * Receivers get their own overload, so a BaseReceiver host reaches the superclass through its
     * receiver constructor rather than through any of the component-based ones.
     */
    constructor(bReceiver: BaseReceiver) : super(bReceiver)
    /**
     * When an argument's static type is assignable to both Service and BaseIntentService, the
     * narrower parameter type wins. If neither parameter type is narrower, the call is ambiguous
     * and must be resolved with a cast.
     */
    constructor(service: Service) : super(service)
    constructor(intentService: BaseIntentService) : super(intentService)

    ////////////////////////////////////////////////////////////////
    /// Bind Presenters ////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////

    @Provides @Presenter fun bindMain(impl: MainPresenter): MainContract.Presenter {
        // Dagger resolves the parameter itself, so MainPresenter must be providable by the
        // component or code generation fails. The same object comes back unchanged, seen by
        // consumers only as MainContract.Presenter.
        return impl
    }

    /**
     * From here on every provider repeats one shape: concrete presenter in, its contract interface
     * out. Two providers returning the same contract type would clash as a duplicate binding when
     * Dagger generates the component.
     */
    @Provides @Presenter fun bindFileWork(impl: FileWorkPresenter): FileWorkContract.Presenter {
        return impl
    }

    @Provides @Presenter fun bindImageViewer(impl: ImageViewerPresenter): ImageViewerContract.Presenter {
        return impl
    }

    /**
     * The parameter is not something a caller passes. Dagger obtains it from the graph, so
     * MultimediaPresenter's own dependencies must also be satisfiable by the component that
     * installs this module.
     */
    @Provides @Presenter fun bindMultimedia(impl: MultimediaPresenter): MultimediaContract.Presenter {
        return impl
    }

    @Provides @Presenter fun bindDetails(impl: DetailsPresenter): DetailsContract.Presenter {
        return impl
    }

    /**
     * Dagger keys bindings by return type and annotations, never by method name. Renaming any of
     * these methods changes nothing about what gets injected.
     */
    @Provides @Presenter fun bindRenameDialog(impl: RenameDialogPresenter): RenameDialogContract.Presenter {
        return impl
    }

    @Provides @Presenter fun bindCopyDialog(impl: CopyDialogPresenter): CopyDialogContract.Presenter {
        return impl
    }

    @Provides @Presenter fun bindCopyFromDialog(impl: CopyFromDialogPresenter): CopyFromDialogContract.Presenter {
        return impl
    }

    @Provides @Presenter fun bindMoveDialog(impl: MoveDialogPresenter): MoveDialogContract.Presenter {
        return impl
    }

    @Provides @Presenter fun bindDeleteDialog(impl: DeleteDialogPresenter): DeleteDialogContract.Presenter {
        return impl
    }

    /**
     * Removing a provider leaves every injection site that asks for its contract unsatisfied.
     * Dagger reports that at compile time, not at runtime.
     */
    @Provides @Presenter fun bindSectionManager(impl: SectionManagerPresenter): SectionManagerContract.Presenter {
        return impl
    }

    @Provides @Presenter fun bindFilesPC(impl: FilesPCPresenter): FilesPCContract.Presenter {
        return impl
    }

    /**
     * The eight Wallpaper*Item providers after this one each return a distinct contract type. For
     * example, a request for WallpaperBestItemContract.Presenter always yields a
     * WallpaperBestItemPresenter and never one of the other item presenters.
     */
    @Provides @Presenter fun bindSectionWallpaper(impl: SectionWallpaperPresenter): SectionWallpaperContract.Presenter {
        return impl
    }

    @Provides @Presenter fun bindWallpaperBestItem(impl: WallpaperBestItemPresenter): WallpaperBestItemContract.Presenter {
        return impl
    }

    @Provides @Presenter fun bindWallpaperHistoryItem(impl: WallpaperHistoryItemPresenter): WallpaperHistoryItemContract.Presenter {
        return impl
    }

    @Provides @Presenter fun bindWallpaperCategoryItem(impl: WallpaperCategoryItemPresenter): WallpaperCategoryItemContract.Presenter {
        return impl
    }

    @Provides @Presenter fun bindWallpaperFavoriteItem(impl: WallpaperFavoriteItemPresenter): WallpaperFavoriteItemContract.Presenter {
        return impl
    }

    @Provides @Presenter fun bindWallpaperNewItem(impl: WallpaperNewItemPresenter): WallpaperNewItemContract.Presenter {
        return impl
    }

    @Provides @Presenter fun bindWallpaperRandomItem(impl: WallpaperRandomItemPresenter): WallpaperRandomItemContract.Presenter {
        return impl
    }

    @Provides @Presenter fun bindWallpaperDoubleItem(impl: WallpaperDoubleItemPresenter): WallpaperDoubleItemContract.Presenter {
        return impl
    }

    @Provides @Presenter fun bindWallpaperStreamItem(impl: WallpaperStreamItemPresenter): WallpaperStreamItemContract.Presenter {
        return impl
    }

    /**
     * Each Section* contract gets its own provider. A screen that needs two presenters, for
     * example a section and its detail, requests two separate contract types, each resolved
     * independently.
     */
    @Provides @Presenter fun bindSectionAcceleration(impl: SectionAccelerationPresenter): SectionAccelerationContract.Presenter {
        return impl
    }

    @Provides @Presenter fun bindSectionAppsUsage(impl: SectionAppsUsagePresenter): SectionAppsUsageContract.Presenter {
        return impl
    }

    @Provides @Presenter fun bindSectionCooler(impl: SectionCoolerPresenter): SectionCoolerContract.Presenter {
        return impl
    }

    @Provides @Presenter fun bindSectionCleanerMemory(impl: SectionCleanerMemoryPresenter): SectionCleanerMemoryContract.Presenter {
        return impl
    }

    @Provides @Presenter fun bindSectionBatteryOptimizer(impl: SectionBatteryOptimizerPresenter): SectionBatteryOptimizerContract.Presenter {
        return impl
    }

    @Provides @Presenter fun bindSectionVPN(impl: SectionVPNPresenter): SectionVPNContract.Presenter {
        return impl
    }

    /**
     * The notification-related providers are spread through this block (here, then clear, history,
     * hide, and later ignored apps, history details and group). Grouping them together would not
     * change the graph.
     */
    @Provides @Presenter fun bindSectionNotificationsManager(impl: SectionNotificationsManagerPresenter): SectionNotificationsManagerContract.Presenter {
        return impl
    }

    @Provides @Presenter fun bindClearNotifications(impl: ClearNotificationsPresenter): ClearNotificationsContract.Presenter {
        return impl
    }

    @Provides @Presenter fun bindNotificationsHistory(impl: NotificationsHistoryPresenter): NotificationsHistoryContract.Presenter {
        return impl
    }

    @Provides @Presenter fun bindHideNotifications(impl: HideNotificationsPresenter): HideNotificationsContract.Presenter {
        return impl
    }

    @Provides @Presenter fun bindSectionSetting(impl: SectionSettingPresenter): SectionSettingContract.Presenter {
        return impl
    }

    /**
     * Unlike its neighbours, this method lacks the bind prefix. Dagger ignores the name, so the
     * binding behaves identically, but a search for bind methods will miss it.
     */
    @Provides @Presenter fun sectionDisableAds(impl: SectionDisableAdsPresenter): SectionDisableAdsContract.Presenter {
        return impl
    }

    /**
     * For `return impl` to compile, the contract type named in the return position must be a
     * supertype of the parameter type. A presenter that stops implementing its contract breaks
     * this module first.
     */
    @Provides @Presenter fun bindCompressDialog(impl: CompressDialogPresenter): CompressDialogContract.Presenter {
        return impl
    }

    @Provides @Presenter fun bindExtractDialog(impl: ExtractDialogPresenter): ExtractDialogContract.Presenter {
        return impl
    }

    @Provides @Presenter fun bindAccelerationSetting(impl: AccelerationSettingPresenter): AccelerationSettingContract.Presenter {
        return impl
    }

    @Provides @Presenter fun bindClearMemorySetting(impl: ClearMemorySettingPresenter): ClearMemorySettingContract.Presenter {
        return impl
    }

    @Provides @Presenter fun bindGeneral(impl: GeneralPresenter): GeneralContract.Presenter {
        return impl
    }

    @Provides @Presenter fun bindLanguage(impl: LanguagePresenter): LanguageContract.Presenter {
        return impl
    }

    @Provides @Presenter fun bindNotifications(impl: NotificationsPresenter): NotificationsContract.Presenter {
        return impl
    }

    /**
     * FewSpacePresenter and FewSpaceCleanMemoryPresenter further down are bound to different
     * contracts. Each must be requested by its own contract type; neither satisfies the other's
     * injection sites.
     */
    @Provides @Presenter fun bindFewSpace(impl: FewSpacePresenter): FewSpaceContract.Presenter {
        return impl
    }

    @Provides @Presenter fun bindSmartControlPanelSetting(impl: SmartControlPanelSettingPresenter): SmartControlPanelSettingContract.Presenter {
        return impl
    }

    @Provides @Presenter fun bindIgnoredApps(impl: IgnoredAppsPresenter): IgnoredAppsContract.Presenter {
        return impl
    }

    /**
     * A presenter in a nested package still needs its own explicit provider. Dagger does not infer
     * interface bindings from packages or from class hierarchies.
     */
    @Provides @Presenter fun bindNotificationHistoryDetails(impl: NotificationHistoryDetailsPresenter): NotificationHistoryDetailsContract.Presenter {
        return impl
    }

    @Provides @Presenter fun bindGroupNotifications(impl: GroupNotificationsPresenter): GroupNotificationsContract.Presenter {
        return impl
    }

    @Provides @Presenter fun bindCoolerDetail(impl: CoolerDetailPresenter): CoolerDetailContract.Presenter {
        return impl
    }

    @Provides @Presenter fun bindFewSpaceCleanMemory(impl: FewSpaceCleanMemoryPresenter): FewSpaceCleanMemoryContract.Presenter {
        return impl
    }

    @Provides @Presenter fun bindCleanerMemoryDetail(impl: CleanerMemoryDetailPresenter): CleanerMemoryDetailContract.Presenter {
        return impl
    }

    @Provides @Presenter fun bindAppsUsageDetail(impl: AppsUsageDetailPresenter): AppsUsageDetailContract.Presenter {
        return impl
    }

    @Provides @Presenter fun bindBatteryOptimizerDetail(impl: BatteryOptimizerDetailPresenter): BatteryOptimizerDetailContract.Presenter {
        return impl
    }

    @Provides @Presenter fun bindAccelerationDetail(impl: AccelerationDetailPresenter): AccelerationDetailContract.Presenter {
        return impl
    }

    /**
     * To add a screen, write one more provider in this form with its imports. The concrete class
     * must be constructible by Dagger, and its contract type must not already be bound elsewhere
     * in the same component.
     */
    @Provides @Presenter fun bindIgnoredAppsList(impl: IgnoredAppsListPresenter): IgnoredAppsListContract.Presenter {
        return impl
    }

    ////////////////////////////////////////////////////////////////
    /// Bind Tutorial //////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////

    @Provides fun bindDrawerMenuTutorial(impl: DrawerMenuTutorialImpl): TutorialDrawerMenuContract.TutorialImpl = impl
    @Provides fun bindWallpaperDetailsTutorial(impl: WallpaperDetailsTutorialImpl): TutorialWallpaperDetailsContract.TutorialImpl = impl
    @Provides fun bindWallpaperInstallTutorial(impl: WallpaperInstallTutorialImpl): TutorialWallpaperInstallContract.TutorialImpl = impl
    /**
     * Same identity pattern as the other three tutorial providers. Dagger builds
     * WallpaperMainTutorialImpl from the graph and exposes it only through
     * TutorialWallpaperMainContract.TutorialImpl.
     */
    @Provides fun bindWallpaperMainTutorial(impl: WallpaperMainTutorialImpl): TutorialWallpaperMainContract.TutorialImpl = impl


}
