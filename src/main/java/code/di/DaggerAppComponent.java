/*
 * Builds the app's object graph from Dagger provider wrappers. A root component holds the app-wide
 * database, network, cloud and threading providers, and two kinds of child component read those
 * fields directly. A child for workers is made once per WorkerParameters through the cached
 * AppWorkerFactory. A child for screens comes from createPresenterComponent, caches one presenter
 * per type and sets it on activities, fragments and dialogs. The root constructor wires its
 * providers in three steps, and the presenter child in five; each step reads fields set by the
 * steps before it, so the order matters.
 */
package code.di;

import android.content.Context;

import androidx.lifecycle.ViewModel;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import code.data.adapters.ignoredAppsList.IgnoredAppsListInfo;
import code.data.database.AppDatabase;
import code.data.database.app.AppDBDao;
import code.data.database.app.AppDBRepository;
import code.data.database.app.AppDBRepository_Factory;
import code.data.database.app.BlockedNotificationsAppDBDao;
import code.data.database.app.BlockedNotificationsAppDBRepository;
import code.data.database.app.BlockedNotificationsAppDBRepository_Factory;
import code.data.database.app.ClearedCacheAppDBDao;
import code.data.database.app.ClearedCacheAppDBRepository;
import code.data.database.app.ClearedCacheAppDBRepository_Factory;
import code.data.database.app.ClearedTrashAppDBDao;
import code.data.database.app.ClearedTrashAppDBRepository;
import code.data.database.app.ClearedTrashAppDBRepository_Factory;
import code.data.database.app.IgnoredAppDBDao;
import code.data.database.app.IgnoredAppDBRepository;
import code.data.database.app.IgnoredAppDBRepository_Factory;
import code.data.database.app.IgnoredListAppDBDao;
import code.data.database.app.IgnoredListAppDBRepository;
import code.data.database.app.IgnoredListAppDBRepository_Factory;
import code.data.database.app.StoppedAppDBDao;
import code.data.database.app.StoppedAppDBRepository;
import code.data.database.app.StoppedAppDBRepository_Factory;
import code.data.database.category.ImageCategoryDao;
import code.data.database.category.ImageCategoryRepository;
import code.data.database.category.ImageCategoryRepository_Factory;
import code.data.database.category.ImageCategoryViewModel;
import code.data.database.category.ImageCategoryViewModel_Factory;
import code.data.database.file.FileDBDao;
import code.data.database.file.FileDBRepository;
import code.data.database.file.FileDBRepository_Factory;
import code.data.database.folder.FolderDBDao;
import code.data.database.folder.FolderDBRepository;
import code.data.database.folder.FolderDBRepository_Factory;
import code.data.database.historyWallpaper.HistoryDao;
import code.data.database.historyWallpaper.HistoryRepository;
import code.data.database.historyWallpaper.HistoryRepository_Factory;
import code.data.database.historyWallpaper.ImageViewModel;
import code.data.database.historyWallpaper.ImageViewModel_Factory;
import code.data.database.notification.LastNotificationsDBDao;
import code.data.database.notification.LastNotificationsDBRepository;
import code.data.database.notification.LastNotificationsDBRepository_Factory;
import code.data.database.notification.NotificationsHistoryDBDao;
import code.data.database.notification.NotificationsHistoryDBRepository;
import code.data.database.notification.NotificationsHistoryDBRepository_Factory;
import code.di.base.BaseAppModule_ProvideContextFactory;
import code.di.base.BaseAppModule_ProvideExecutorFactory;
import code.di.base.BaseAppModule_ProvideMainThreadFactory;
import code.di.base.BaseAppModule_ProvideSerializerFactory;
import code.jobs.other.cloud.Cloud;
import code.jobs.other.cloud.CloudHelper;
import code.jobs.other.cloud.CloudHelperImpl;
import code.jobs.other.cloud.CloudHelperImpl_Factory;
import code.jobs.other.cloud.dropBox.DropBoxImpl;
import code.jobs.other.cloud.dropBox.DropBoxImpl_Factory;
import code.jobs.other.cloud.oneDrive.OneDriveImpl;
import code.jobs.other.cloud.oneDrive.OneDriveImpl_Factory;
import code.jobs.receivers.AccelerationRamNotificationReceiver;
import code.jobs.receivers.AutoCancelTimerUseVPNReceiver;
import code.jobs.receivers.AutoDismissNotificationReceiver;
import code.jobs.receivers.AutoStopVpnExpiredTimeReceiver;
import code.jobs.receivers.BaseReceiver;
import code.jobs.receivers.DeleteApkFileNotificationReceiver;
import code.jobs.receivers.EndingUseFreeVPNTimerReceiver;
import code.jobs.receivers.NotificationDismissNotificationReceiver;
import code.jobs.receivers.RetentionNotificationReceiver;
import code.jobs.receivers.UpdateAppOpenAdReceiver;
import code.jobs.services.BaseIntentService;
import code.jobs.services.NotificationListener;
import code.jobs.services.NotificationListener_MembersInjector;
import code.jobs.services.workers.FreeSpaceFollowWorker;
import code.jobs.services.workers.FreeSpaceFollowWorker_Factory;
import code.jobs.services.workers.ManagerBackgroundJobsWorker;
import code.jobs.services.workers.ManagerBackgroundJobsWorker_Factory;
import code.jobs.services.workers.NotificationWorker;
import code.jobs.services.workers.NotificationWorker_Factory;
import code.jobs.services.workers.NotificationWorker_MembersInjector;
import code.jobs.services.workers.OnInstallAppNotificationWorker;
import code.jobs.services.workers.OnInstallAppNotificationWorker_Factory;
import code.jobs.services.workers.OnUninstallAppNotificationWorker;
import code.jobs.services.workers.OnUninstallAppNotificationWorker_Factory;
import code.jobs.services.workers.OnUninstallAppNotificationWorker_MembersInjector;
import code.jobs.services.workers.ScannerAllAppsWorker;
import code.jobs.services.workers.ScannerAllAppsWorker_Factory;
import code.jobs.services.workers.ScannerAllAppsWorker_MembersInjector;
import code.jobs.services.workers.ScannerHierarchyFilesWorker;
import code.jobs.services.workers.ScannerHierarchyFilesWorker_Factory;
import code.jobs.services.workers.ScannerHierarchyFilesWorker_MembersInjector;
import code.jobs.services.workers.SmartPanelRefreshWorker;
import code.jobs.services.workers.SmartPanelRefreshWorker_Factory;
import code.jobs.task.base.MainThread;
import code.jobs.task.battery.BatteryAnalyzingTask;
import code.jobs.task.battery.BatteryAnalyzingTask_Factory;
import code.jobs.task.battery.BatteryOptimizationTask;
import code.jobs.task.battery.BatteryOptimizationTask_Factory;
import code.jobs.task.cleaner.CalculationSizeTrashTask;
import code.jobs.task.cleaner.CalculationSizeTrashTask_Factory;
import code.jobs.task.cleaner.ClearCacheAppsTask;
import code.jobs.task.cleaner.ClearCacheAppsTask_Factory;
import code.jobs.task.cleaner.FindAccelerationTask;
import code.jobs.task.cleaner.FindAccelerationTask_Factory;
import code.jobs.task.cleaner.FindNewTrashTask;
import code.jobs.task.cleaner.FindNewTrashTask_Factory;
import code.jobs.task.cleaner.FindTrashTask;
import code.jobs.task.cleaner.FindTrashTask_Factory;
import code.jobs.task.cleaner.KillRunningProcessesTask;
import code.jobs.task.cleaner.KillRunningProcessesTask_Factory;
import code.jobs.task.cooler.CoolerAnalyzingTask;
import code.jobs.task.cooler.CoolerAnalyzingTask_Factory;
import code.jobs.task.cooler.CoolingTask;
import code.jobs.task.cooler.CoolingTask_Factory;
import code.jobs.task.manager.CopyMoveTask;
import code.jobs.task.manager.CopyMoveTask_Factory;
import code.jobs.task.manager.FindNextActionTask;
import code.jobs.task.manager.FindNextActionTask_Factory;
import code.jobs.task.manager.GetAlbumsTask;
import code.jobs.task.manager.GetAlbumsTask_Factory;
import code.jobs.task.manager.GetAppsIconTask;
import code.jobs.task.manager.GetAppsIconTask_Factory;
import code.jobs.task.manager.GetAppsWithIgnoreTask;
import code.jobs.task.manager.GetAppsWithIgnoreTask_Factory;
import code.jobs.task.manager.GetFilesTask;
import code.jobs.task.manager.GetFilesTask_Factory;
import code.jobs.task.manager.GetImagesTask;
import code.jobs.task.manager.GetImagesTask_Factory;
import code.jobs.task.manager.GetLastPlayedFilesTask;
import code.jobs.task.manager.GetLastPlayedFilesTask_Factory;
import code.jobs.task.manager.GetMusicTask;
import code.jobs.task.manager.GetMusicTask_Factory;
import code.jobs.task.manager.GetVideoTask;
import code.jobs.task.manager.GetVideoTask_Factory;
import code.jobs.task.manager.ScanAllForIgnoreListTask;
import code.jobs.task.manager.ScanAllForIgnoreListTask_Factory;
import code.jobs.task.manager.dropbox.DropBoxCopyTask;
import code.jobs.task.manager.dropbox.DropBoxCopyTask_Factory;
import code.jobs.task.manager.dropbox.DropBoxCreateFolderTask;
import code.jobs.task.manager.dropbox.DropBoxCreateFolderTask_Factory;
import code.jobs.task.manager.dropbox.DropBoxDeleteTask;
import code.jobs.task.manager.dropbox.DropBoxDeleteTask_Factory;
import code.jobs.task.manager.dropbox.DropBoxDownloadFileTask;
import code.jobs.task.manager.dropbox.DropBoxDownloadFileTask_Factory;
import code.jobs.task.manager.dropbox.DropBoxGetSharingLink;
import code.jobs.task.manager.dropbox.DropBoxGetSharingLink_Factory;
import code.jobs.task.manager.dropbox.DropBoxGetThumbnailTask;
import code.jobs.task.manager.dropbox.DropBoxGetThumbnailTask_Factory;
import code.jobs.task.manager.dropbox.DropBoxLoadFilesTask;
import code.jobs.task.manager.dropbox.DropBoxLoadFilesTask_Factory;
import code.jobs.task.manager.dropbox.DropBoxMoveTask;
import code.jobs.task.manager.dropbox.DropBoxMoveTask_Factory;
import code.jobs.task.manager.dropbox.DropBoxUploadTask;
import code.jobs.task.manager.dropbox.DropBoxUploadTask_Factory;
import code.network.api.Api;
import code.network.api.ApiClient;
import code.network.api.RestClient_Factory;
import code.network.serialization.GsonSerializer_Factory;
import code.network.serialization.Serializer;
import code.ui.container_activity.ContainerActivity;
import code.ui.main_section_disable_ads._self.SectionDisableAdsContract;
import code.ui.main_section_disable_ads._self.SectionDisableAdsFragment;
import code.ui.main_section_disable_ads._self.SectionDisableAdsFragment_MembersInjector;
import code.ui.main_section_disable_ads._self.SectionDisableAdsPresenter_Factory;
import code.ui.container_activity.ContainerActivity_MembersInjector;
import code.ui.container_activity.ContainerPresenter;
import code.ui.dialogs.PermissionDialog;
import code.ui.few_space._self.FewSpaceActivity;
import code.ui.few_space._self.FewSpaceActivity_MembersInjector;
import code.ui.few_space._self.FewSpaceContract;
import code.ui.few_space._self.FewSpacePresenter;
import code.ui.few_space._self.FewSpacePresenter_Factory;
import code.ui.few_space.detail.FewSpaceCleanMemoryActivity;
import code.ui.few_space.detail.FewSpaceCleanMemoryActivity_MembersInjector;
import code.ui.few_space.detail.FewSpaceCleanMemoryContract;
import code.ui.few_space.detail.FewSpaceCleanMemoryPresenter;
import code.ui.few_space.detail.FewSpaceCleanMemoryPresenter_Factory;
import code.ui.ignored_apps_list.IgnoredAppsListActivity;
import code.ui.ignored_apps_list.IgnoredAppsListActivity_MembersInjector;
import code.ui.ignored_apps_list.IgnoredAppsListContract;
import code.ui.ignored_apps_list.IgnoredAppsListPresenter;
import code.ui.ignored_apps_list.IgnoredAppsListPresenter_Factory;
import code.ui.main.MainActivity;
import code.ui.main.MainActivity_MembersInjector;
import code.ui.main.MainContract;
import code.ui.main.MainPresenter;
import code.ui.main.MainPresenter_Factory;
import code.ui.main_section_acceleration._self.SectionAccelerationContract;
import code.ui.main_section_acceleration._self.SectionAccelerationPresenter;
import code.ui.main_section_acceleration._self.SectionAccelerationPresenter_Factory;
import code.ui.main_section_acceleration.acceleration_detail.AccelerationDetailActivity;
import code.ui.main_section_acceleration.acceleration_detail.AccelerationDetailActivity_MembersInjector;
import code.ui.main_section_acceleration.acceleration_detail.AccelerationDetailContract;
import code.ui.main_section_acceleration.acceleration_detail.AccelerationDetailPresenter;
import code.ui.main_section_acceleration.acceleration_detail.AccelerationDetailPresenter_Factory;
import code.ui.main_section_apps_usage._self.SectionAppsUsageContract;
import code.ui.main_section_acceleration._self.SectionAccelerationFragment;
import code.ui.main_section_acceleration._self.SectionAccelerationFragment_MembersInjector;
import code.ui.main_section_apps_usage._self.SectionAppsUsageFragment;
import code.ui.main_section_apps_usage._self.SectionAppsUsageFragment_MembersInjector;
import code.ui.main_section_cooler._self.SectionCoolerFragment;
import code.ui.main_section_cooler._self.SectionCoolerFragment_MembersInjector;
import code.ui.main_section_apps_usage._self.SectionAppsUsagePresenter;
import code.ui.main_section_apps_usage._self.SectionAppsUsagePresenter_Factory;
import code.ui.main_section_apps_usage.apps_usage_detail.AppsUsageDetailActivity;
import code.ui.main_section_apps_usage.apps_usage_detail.AppsUsageDetailActivity_MembersInjector;
import code.ui.main_section_apps_usage.apps_usage_detail.AppsUsageDetailContract;
import code.ui.main_section_apps_usage.apps_usage_detail.AppsUsageDetailPresenter;
import code.ui.main_section_apps_usage.apps_usage_detail.AppsUsageDetailPresenter_Factory;
import code.ui.main_section_battery_optimizer._self.SectionBatteryOptimizerContract;
import code.ui.main_section_battery_optimizer._self.SectionBatteryOptimizerFragment;
import code.ui.main_section_battery_optimizer._self.SectionBatteryOptimizerFragment_MembersInjector;
import code.ui.main_section_battery_optimizer._self.SectionBatteryOptimizerPresenter;
import code.ui.main_section_battery_optimizer._self.SectionBatteryOptimizerPresenter_Factory;
import code.ui.main_section_battery_optimizer.detail.BatteryOptimizerDetailActivity;
import code.ui.main_section_battery_optimizer.detail.BatteryOptimizerDetailActivity_MembersInjector;
import code.ui.main_section_battery_optimizer.detail.BatteryOptimizerDetailContract;
import code.ui.main_section_battery_optimizer.detail.BatteryOptimizerDetailPresenter;
import code.ui.main_section_battery_optimizer.detail.BatteryOptimizerDetailPresenter_Factory;
import code.ui.main_section_clear_memory._self.SectionCleanerMemoryContract;
import code.ui.main_section_clear_memory._self.SectionCleanerMemoryFragment;
import code.ui.main_section_clear_memory._self.SectionCleanerMemoryFragment_MembersInjector;
import code.ui.main_section_clear_memory._self.SectionCleanerMemoryPresenter;
import code.ui.main_section_clear_memory._self.SectionCleanerMemoryPresenter_Factory;
import code.ui.main_section_clear_memory.memory_detail.CleanerMemoryDetailActivity;
import code.ui.main_section_clear_memory.memory_detail.CleanerMemoryDetailActivity_MembersInjector;
import code.ui.main_section_clear_memory.memory_detail.CleanerMemoryDetailContract;
import code.ui.main_section_clear_memory.memory_detail.CleanerMemoryDetailPresenter;
import code.ui.main_section_clear_memory.memory_detail.CleanerMemoryDetailPresenter_Factory;
import code.ui.main_section_cooler._self.SectionCoolerContract;
import code.ui.main_section_cooler._self.SectionCoolerPresenter;
import code.ui.main_section_cooler._self.SectionCoolerPresenter_Factory;
import code.ui.main_section_cooler.detail.CoolerDetailActivity;
import code.ui.main_section_cooler.detail.CoolerDetailActivity_MembersInjector;
import code.ui.main_section_cooler.detail.CoolerDetailContract;
import code.ui.main_section_cooler.detail.CoolerDetailPresenter;
import code.ui.main_section_cooler.detail.CoolerDetailPresenter_Factory;
import code.ui.main_section_manager._self.SectionManagerContract;
import code.ui.main_section_manager._self.SectionManagerFragment;
import code.ui.main_section_manager._self.SectionManagerFragment_MembersInjector;
import code.ui.main_section_manager._self.SectionManagerPresenter;
import code.ui.main_section_manager._self.SectionManagerPresenter_Factory;
import code.ui.main_section_manager.filesTransferOnPC.FilesPCActivity;
import code.ui.main_section_manager.filesTransferOnPC.FilesPCActivity_MembersInjector;
import code.ui.main_section_manager.filesTransferOnPC.FilesPCContract;
import code.ui.main_section_manager.filesTransferOnPC.FilesPCPresenter;
import code.ui.main_section_manager.filesTransferOnPC.FilesPCPresenter_Factory;
import code.ui.main_section_manager.imageViewer.ImageViewerActivity;
import code.ui.main_section_manager.imageViewer.ImageViewerActivity_MembersInjector;
import code.ui.main_section_manager.imageViewer.ImageViewerContract;
import code.ui.main_section_manager.imageViewer.ImageViewerPresenter_Factory;
import code.ui.main_section_manager.item.MultimediaContract;
import code.ui.main_section_manager.item.MultimediaFragment;
import code.ui.main_section_manager.item.MultimediaFragment_MembersInjector;
import code.ui.main_section_manager.item.MultimediaPresenter;
import code.ui.main_section_manager.item.MultimediaPresenter_Factory;
import code.ui.main_section_manager.workWithFile._self.FileWorkActivity;
import code.ui.main_section_manager.workWithFile._self.FileWorkActivity_MembersInjector;
import code.ui.main_section_manager.workWithFile._self.FileWorkContract;
import code.ui.main_section_manager.workWithFile._self.FileWorkPresenter;
import code.ui.main_section_manager.workWithFile._self.FileWorkPresenter_Factory;
import code.ui.main_section_manager.workWithFile.compress.CompressDialogContract;
import code.ui.main_section_manager.workWithFile.compress.CompressDialogFragment;
import code.ui.main_section_manager.workWithFile.compress.CompressDialogFragment_MembersInjector;
import code.ui.main_section_manager.workWithFile.compress.CompressDialogPresenter_Factory;
import code.ui.main_section_manager.workWithFile.copy.CopyDialogContract;
import code.ui.main_section_manager.workWithFile.copy.CopyDialogFragment;
import code.ui.main_section_manager.workWithFile.copy.CopyDialogFragment_MembersInjector;
import code.ui.main_section_manager.workWithFile.copy.CopyDialogPresenter;
import code.ui.main_section_manager.workWithFile.copy.CopyDialogPresenter_Factory;
import code.ui.main_section_manager.workWithFile.copy_from.CopyFromDialogContract;
import code.ui.main_section_manager.workWithFile.copy_from.CopyFromDialogFragment;
import code.ui.main_section_manager.workWithFile.copy_from.CopyFromDialogFragment_MembersInjector;
import code.ui.main_section_manager.workWithFile.copy_from.CopyFromDialogPresenter;
import code.ui.main_section_manager.workWithFile.copy_from.CopyFromDialogPresenter_Factory;
import code.ui.main_section_manager.workWithFile.delete.DeleteDialogContract;
import code.ui.main_section_manager.workWithFile.delete.DeleteDialogFragment;
import code.ui.main_section_manager.workWithFile.delete.DeleteDialogFragment_MembersInjector;
import code.ui.main_section_manager.workWithFile.delete.DeleteDialogPresenter;
import code.ui.main_section_manager.workWithFile.delete.DeleteDialogPresenter_Factory;
import code.ui.main_section_manager.workWithFile.details.DetailsContract;
import code.ui.main_section_manager.workWithFile.details.DetailsFragment;
import code.ui.main_section_manager.workWithFile.details.DetailsFragment_MembersInjector;
import code.ui.main_section_manager.workWithFile.details.DetailsPresenter_Factory;
import code.ui.main_section_manager.workWithFile.extract.ExtractDialogContract;
import code.ui.main_section_manager.workWithFile.extract.ExtractDialogFragment;
import code.ui.main_section_manager.workWithFile.extract.ExtractDialogFragment_MembersInjector;
import code.ui.main_section_manager.workWithFile.extract.ExtractDialogPresenter_Factory;
import code.ui.main_section_manager.workWithFile.move.MoveDialogContract;
import code.ui.main_section_manager.workWithFile.move.MoveDialogFragment;
import code.ui.main_section_manager.workWithFile.move.MoveDialogFragment_MembersInjector;
import code.ui.main_section_manager.workWithFile.move.MoveDialogPresenter;
import code.ui.main_section_manager.workWithFile.move.MoveDialogPresenter_Factory;
import code.ui.main_section_manager.workWithFile.rename.RenameDialogContract;
import code.ui.main_section_manager.workWithFile.rename.RenameDialogFragment;
import code.ui.main_section_manager.workWithFile.rename.RenameDialogFragment_MembersInjector;
import code.ui.main_section_manager.workWithFile.rename.RenameDialogPresenter;
import code.ui.main_section_manager.workWithFile.rename.RenameDialogPresenter_Factory;
import code.ui.main_section_notifcations_manager._self.SectionNotificationsManagerContract;
import code.ui.main_section_notifcations_manager._self.SectionNotificationsManagerFragment;
import code.ui.main_section_notifcations_manager._self.SectionNotificationsManagerFragment_MembersInjector;
import code.ui.main_section_notifcations_manager._self.SectionNotificationsManagerPresenter_Factory;
import code.ui.main_section_notifcations_manager.clear_notifications.ClearNotificationsActivity;
import code.ui.main_section_notifcations_manager.clear_notifications.ClearNotificationsActivity_MembersInjector;
import code.ui.main_section_notifcations_manager.clear_notifications.ClearNotificationsContract;
import code.ui.main_section_notifcations_manager.clear_notifications.ClearNotificationsPresenter;
import code.ui.main_section_notifcations_manager.clear_notifications.ClearNotificationsPresenter_Factory;
import code.ui.main_section_notifcations_manager.group.GroupNotificationsContract;
import code.ui.main_section_notifcations_manager.group.GroupNotificationsFragment;
import code.ui.main_section_notifcations_manager.group.GroupNotificationsFragment_MembersInjector;
import code.ui.main_section_notifcations_manager.group.GroupNotificationsPresenter;
import code.ui.main_section_notifcations_manager.group.GroupNotificationsPresenter_Factory;
import code.ui.main_section_notifcations_manager.hide.HideNotificationsContract;
import code.ui.main_section_notifcations_manager.hide.HideNotificationsFragment;
import code.ui.main_section_notifcations_manager.hide.HideNotificationsFragment_MembersInjector;
import code.ui.main_section_notifcations_manager.hide.HideNotificationsPresenter;
import code.ui.main_section_notifcations_manager.hide.HideNotificationsPresenter_Factory;
import code.ui.main_section_notifcations_manager.history.NotificationsHistoryContract;
import code.ui.main_section_notifcations_manager.history.NotificationsHistoryFragment;
import code.ui.main_section_notifcations_manager.history.NotificationsHistoryFragment_MembersInjector;
import code.ui.main_section_notifcations_manager.history.NotificationsHistoryPresenter;
import code.ui.main_section_notifcations_manager.history.NotificationsHistoryPresenter_Factory;
import code.ui.main_section_notifcations_manager.history.details.NotificationHistoryDetailsActivity;
import code.ui.main_section_notifcations_manager.history.details.NotificationHistoryDetailsActivity_MembersInjector;
import code.ui.main_section_notifcations_manager.history.details.NotificationHistoryDetailsContract;
import code.ui.main_section_notifcations_manager.history.details.NotificationHistoryDetailsPresenter;
import code.ui.main_section_notifcations_manager.history.details.NotificationHistoryDetailsPresenter_Factory;
import code.ui.main_section_notifcations_manager.ignored_apps.IgnoredAppsActivity;
import code.ui.main_section_notifcations_manager.ignored_apps.IgnoredAppsActivity_MembersInjector;
import code.ui.main_section_notifcations_manager.ignored_apps.IgnoredAppsContract;
import code.ui.main_section_notifcations_manager.ignored_apps.IgnoredAppsPresenter;
import code.ui.main_section_notifcations_manager.ignored_apps.IgnoredAppsPresenter_Factory;
import code.ui.main_section_setting._self.SectionSettingContract;
import code.ui.main_section_setting._self.SectionSettingFragment;
import code.ui.main_section_setting._self.SectionSettingFragment_MembersInjector;
import code.ui.main_section_setting._self.SectionSettingPresenter_Factory;
import code.ui.main_section_setting.acceleration.AccelerationSettingContract;
import code.ui.main_section_setting.acceleration.AccelerationSettingFragment;
import code.ui.main_section_setting.acceleration.AccelerationSettingFragment_MembersInjector;
import code.ui.main_section_setting.acceleration.AccelerationSettingPresenter_Factory;
import code.ui.main_section_setting.clear_memory.ClearMemorySettingContract;
import code.ui.main_section_setting.clear_memory.ClearMemorySettingFragment;
import code.ui.main_section_setting.clear_memory.ClearMemorySettingFragment_MembersInjector;
import code.ui.main_section_setting.clear_memory.ClearMemorySettingPresenter_Factory;
import code.ui.main_section_setting.general.GeneralContract;
import code.ui.main_section_setting.general.GeneralFragment;
import code.ui.main_section_setting.general.GeneralFragment_MembersInjector;
import code.ui.main_section_setting.general.GeneralPresenter_Factory;
import code.ui.main_section_setting.language.LanguageContract;
import code.ui.main_section_setting.language.LanguageFragment;
import code.ui.main_section_setting.language.LanguageFragment_MembersInjector;
import code.ui.main_section_setting.language.LanguagePresenter_Factory;
import code.ui.main_section_setting.notifications.NotificationsContract;
import code.ui.main_section_setting.notifications.NotificationsFragment;
import code.ui.main_section_setting.notifications.NotificationsFragment_MembersInjector;
import code.ui.main_section_setting.notifications.NotificationsPresenter_Factory;
import code.ui.main_section_setting.smart_control_panel.SmartControlPanelSettingContract;
import code.ui.main_section_setting.smart_control_panel.SmartControlPanelSettingFragment;
import code.ui.main_section_setting.smart_control_panel.SmartControlPanelSettingFragment_MembersInjector;
import code.ui.main_section_setting.smart_control_panel.SmartControlPanelSettingPresenter_Factory;
import code.ui.main_section_vpn._self.SectionVPNContract;
import code.ui.main_section_vpn._self.SectionVPNFragment;
import code.ui.main_section_vpn._self.SectionVPNFragment_MembersInjector;
import code.ui.main_section_vpn._self.SectionVPNPresenter;
import code.ui.main_section_vpn._self.SectionVPNPresenter_Factory;
import code.ui.main_section_vpn.chooseServer.ChooseVPNServerActivity;
import code.ui.main_section_vpn.chooseServer.ChooseVPNServerActivity_MembersInjector;
import code.ui.main_section_vpn.chooseServer.ChooseVPNServerPresenter;
import code.ui.main_section_wallpaper._self.SectionWallpaperContract;
import code.ui.main_section_wallpaper._self.SectionWallpaperFragment;
import code.ui.main_section_wallpaper._self.SectionWallpaperFragment_MembersInjector;
import code.ui.main_section_wallpaper._self.SectionWallpaperPresenter;
import code.ui.main_section_wallpaper._self.SectionWallpaperPresenter_Factory;
import code.ui.main_section_wallpaper.best.WallpaperBestItemContract;
import code.ui.main_section_wallpaper.best.WallpaperBestItemFragment;
import code.ui.main_section_wallpaper.best.WallpaperBestItemFragment_MembersInjector;
import code.ui.main_section_wallpaper.best.WallpaperBestItemPresenter;
import code.ui.main_section_wallpaper.best.WallpaperBestItemPresenter_Factory;
import code.ui.main_section_wallpaper.category.WallpaperCategoryItemContract;
import code.ui.main_section_wallpaper.category.WallpaperCategoryItemFragment;
import code.ui.main_section_wallpaper.category.WallpaperCategoryItemFragment_MembersInjector;
import code.ui.main_section_wallpaper.category.WallpaperCategoryItemPresenter;
import code.ui.main_section_wallpaper.category.WallpaperCategoryItemPresenter_Factory;
import code.ui.main_section_wallpaper.category_detail.DetailCategoryActivity;
import code.ui.main_section_wallpaper.category_detail.DetailCategoryActivity_MembersInjector;
import code.ui.main_section_wallpaper.category_detail.DetailCategoryPresenter;
import code.ui.main_section_wallpaper.double_wallpaper.WallpaperDoubleItemContract;
import code.ui.main_section_wallpaper.double_wallpaper.WallpaperDoubleItemPresenter;
import code.ui.main_section_wallpaper.double_wallpaper.WallpaperDoubleItemPresenter_Factory;
import code.ui.main_section_wallpaper.favorite.WallpaperFavoriteItemContract;
import code.ui.main_section_wallpaper.favorite.WallpaperFavoriteItemFragment;
import code.ui.main_section_wallpaper.favorite.WallpaperFavoriteItemFragment_MembersInjector;
import code.ui.main_section_wallpaper.favorite.WallpaperFavoriteItemPresenter;
import code.ui.main_section_wallpaper.favorite.WallpaperFavoriteItemPresenter_Factory;
import code.ui.main_section_wallpaper.history.WallpaperHistoryItemContract;
import code.ui.main_section_wallpaper.history.WallpaperHistoryItemFragment;
import code.ui.main_section_wallpaper.history.WallpaperHistoryItemFragment_MembersInjector;
import code.ui.main_section_wallpaper.history.WallpaperHistoryItemPresenter;
import code.ui.main_section_wallpaper.history.WallpaperHistoryItemPresenter_Factory;
import code.ui.main_section_wallpaper.new_wallpapers.WallpaperNewItemContract;
import code.ui.main_section_wallpaper.new_wallpapers.WallpaperNewItemFragment;
import code.ui.main_section_wallpaper.new_wallpapers.WallpaperNewItemFragment_MembersInjector;
import code.ui.main_section_wallpaper.new_wallpapers.WallpaperNewItemPresenter;
import code.ui.main_section_wallpaper.new_wallpapers.WallpaperNewItemPresenter_Factory;
import code.ui.main_section_wallpaper.random.WallpaperRandomItemContract;
import code.ui.main_section_wallpaper.random.WallpaperRandomItemFragment;
import code.ui.main_section_wallpaper.random.WallpaperRandomItemFragment_MembersInjector;
import code.ui.main_section_wallpaper.random.WallpaperRandomItemPresenter;
import code.ui.main_section_wallpaper.random.WallpaperRandomItemPresenter_Factory;
import code.ui.main_section_wallpaper.stream.WallpaperStreamItemContract;
import code.ui.main_section_wallpaper.stream.WallpaperStreamItemPresenter;
import code.ui.main_section_wallpaper.stream.WallpaperStreamItemPresenter_Factory;
import code.ui.main_section_wallpaper.wallpaper_detail.DetailImageActivity;
import code.ui.main_section_wallpaper.wallpaper_detail.DetailImageActivity_MembersInjector;
import code.ui.main_section_wallpaper.wallpaper_detail.DetailImagePresenter;
import code.ui.main_section_wallpaper.wallpaper_detail.DetailImagePresenter_Factory;
import code.ui.main_section_wallpaper.wallpaper_detail.DetailImagePresenter_MembersInjector;
import code.ui.main_section_wallpaper.wallpaper_installer.ImageInstallerActivity;
import code.ui.main_section_wallpaper.wallpaper_installer.ImageInstallerActivity_MembersInjector;
import code.ui.main_section_wallpaper.wallpaper_installer.ImageInstallerPresenter;
import code.ui.main_section_wallpaper.wallpaper_installer.ImageInstallerPresenter_Factory;
import code.ui.main_section_wallpaper.wallpaper_installer.ImageInstallerPresenter_MembersInjector;
import code.ui.main_section_wallpaper.wallpaper_search.SearchWallpaperActivity;
import code.ui.main_section_wallpaper.wallpaper_search.SearchWallpaperActivity_MembersInjector;
import code.ui.main_section_wallpaper.wallpaper_search.SearchWallpaperPresenter;
import code.ui.main_section_wallpaper.wallpaper_search.SearchWallpaperPresenter_Factory;
import code.ui.main_section_wallpaper.wallpaper_search.SearchWallpaperPresenter_MembersInjector;
import code.ui.pip_activities.battery_optimization.PipBatteryOptimizationActivity;
import code.ui.pip_activities.battery_optimization.PipBatteryOptimizationActivity_MembersInjector;
import code.ui.pip_activities.battery_optimization.PipBatteryOptimizationPresenter;
import code.ui.pip_activities.cooling.PipCoolingActivity;
import code.ui.pip_activities.cooling.PipCoolingActivity_MembersInjector;
import code.ui.pip_activities.cooling.PipCoolingPresenter;
import code.ui.pip_activities.progress_accessibility.PipProgressAccessibilityActivity;
import code.ui.pip_activities.progress_accessibility.PipProgressAccessibilityActivity_MembersInjector;
import code.ui.pip_activities.progress_accessibility.PipProgressAccessibilityPresenter;
import code.ui.tutorial.drawerMenu.DrawerMenuTutorialImpl_Factory;
import code.ui.tutorial.drawerMenu.TutorialDrawerMenuContract;
import code.ui.tutorial.wallpaperDetails.TutorialWallpaperDetailsContract;
import code.ui.tutorial.wallpaperDetails.WallpaperDetailsTutorialImpl_Factory;
import code.ui.tutorial.wallpaperInstall.TutorialWallpaperInstallContract;
import code.ui.tutorial.wallpaperInstall.WallpaperInstallTutorialImpl_Factory;
import code.ui.tutorial.wallpaperMain.TutorialWallpaperMainContract;
import code.ui.tutorial.wallpaperMain.WallpaperMainTutorialImpl_Factory;

import com.google.common.collect.ImmutableMap;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Turns off unchecked and raw-type warnings for the whole class. The raw Provider casts, the raw
 * viewModelMapProvider field and the raw ImmutableMap builder below all depend on this.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class DaggerAppComponent {
  // Returns a new Builder on each call. Two builds therefore give two separate roots, each with
  // its own DoubleCheck caches. Whether the two roots share any objects depends only on what the
  // AppModule methods return.
  public static Builder builder() {
    return new Builder();
  }

  // Builder for the app component. appModule must be called before build().
  public static final class Builder {
    /**
     * Stays null until appModule(...) is called; build() checks it before creating the root.
     */
    private AppModule appModule;

    /**
     * Private, so a builder can only be obtained through DaggerAppComponent.builder().
     */
    private Builder() {
    }

    /**
     * Preconditions.checkNotNull throws NullPointerException on a null module, so the failure
     * shows up here rather than later. Calling this a second time replaces the module stored by
     * the first call. It returns this so calls can be chained.
     */
    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    /**
     * checkBuilderRequirement throws IllegalStateException when appModule was never called.
     * Without it, a missing module would instead surface later, as a failure in a module-backed
     * provider.
     */
    public AppComponent build() {
      Preconditions.checkBuilderRequirement(appModule, AppModule.class);
      // Each call makes a new AppComponentImpl. Calling build() twice on one builder therefore
      // gives two roots built from the same module that share no cached providers.
      return new AppComponentImpl(appModule);
    }
  }

  // The root graph. Each Provider field is assigned in one of the three wiring methods run by the
  // constructor, not where it is declared, which is why the fields are not final. Both child
  // classes read the fields directly, for example appComponentImpl.fileDBRepositoryProvider. If a
  // field were read before its wiring step ran, null would be passed into the factory built from
  // it.
  private static final class AppComponentImpl implements AppComponent {
    /**
     * Cached history repository. tasksMethod builds it from provideHistoryDaoProvider, which
     * initialize assigns last, so initialize has to run first.
     */
    Provider<HistoryRepository> historyRepositoryProvider;

    /**
     * Unscoped: each get() builds a new ImageViewModel from the cached Api and history repository.
     * Callers reach it only through the view-model map.
     */
    Provider<ImageViewModel> imageViewModelProvider;

    /**
     * Raw-typed holder for the MapProviderFactory returned by createViewModelMap. It maps each
     * ViewModel class to that class's provider, not to an instance, and is the single input of
     * viewModelFactoryProvider.
     */
    Provider viewModelMapProvider;

    /**
     * Cached AppViewModelFactory. Every presenter that takes a view-model factory, in every
     * presenter component built from this root, receives this same provider and so the same
     * factory object.
     */
    Provider<AppViewModelFactory> viewModelFactoryProvider;

    /**
     * Cached main-thread handle from the base module. Every task factory in this class takes it as
     * its first argument, with provideExecutorProvider as its second.
     */
    Provider<MainThread> mainThreadProvider;

    /**
     * Cached Executor, built once per root on first use. Tasks started by workers and by screens
     * are all handed this same provider, so they get the same executor object.
     */
    Provider<Executor> provideExecutorProvider;

    Provider<IgnoredAppDBDao> provideIgnoredAppDBDaoProvider;

    /**
     * Cached ignored-app repository. IgnoredAppsPresenter, NotificationHistoryDetailsPresenter and
     * NotificationsHistoryPresenter all read it, so they work on one repository object.
     */
    Provider<IgnoredAppDBRepository> ignoredAppDBRepositoryProvider;

    Provider<NotificationsHistoryDBDao> provideNotificationsHistoryDBDaoProvider;

    /**
     * Cached notifications-history repository. It is set on NotificationListener and also given to
     * both history presenters, so the listener and the screens hold the same repository instance.
     */
    Provider<NotificationsHistoryDBRepository> notificationsHistoryDBRepositoryProvider;

    Provider<LastNotificationsDBDao> lastNotificationsDBDaoProvider;

    /**
     * Cached repository over the last-notifications DAO. It is shared by NotificationListener and
     * ClearNotificationsPresenter.
     */
    Provider<LastNotificationsDBRepository> lastNotificationsDBRepositoryProvider;

    /**
     * Unscoped OneDriveImpl factory built from the context. Its only reader is the cached
     * oneDriveProvider, so this factory is consulted only when that wrapper builds its value.
     */
    Provider<OneDriveImpl> oneDriveImplProvider;

    /**
     * Cached Cloud for OneDrive. CloudHelperImpl receives it together with the DropBox Cloud.
     */
    Provider<Cloud> oneDriveProvider;

    /**
     * The nine DropBox task providers below are all unscoped and built from the same main-thread
     * and executor pair. DropBoxImpl receives the providers themselves rather than task instances,
     * and with no DoubleCheck around them, each get() goes back to the task factory.
     */
    Provider<DropBoxLoadFilesTask> dropBoxLoadFilesTaskProvider;

    Provider<DropBoxDeleteTask> dropBoxDeleteTaskProvider;

    Provider<DropBoxMoveTask> dropBoxMoveTaskProvider;

    Provider<DropBoxCopyTask> dropBoxCopyTaskProvider;

    Provider<DropBoxGetSharingLink> dropBoxGetSharingLinkProvider;

    Provider<DropBoxDownloadFileTask> dropBoxDownloadFileTaskProvider;

    Provider<DropBoxUploadTask> dropBoxUploadTaskProvider;

    Provider<DropBoxCreateFolderTask> dropBoxCreateFolderTaskProvider;

    Provider<DropBoxGetThumbnailTask> dropBoxGetThumbnailTaskProvider;

    /**
     * Unscoped DropBoxImpl factory. Like the OneDrive factory, its only reader is a cached module
     * provider, provideDropBoxProvider.
     */
    Provider<DropBoxImpl> dropBoxImplProvider;

    /**
     * Cached Cloud for DropBox. CloudHelperImpl and MultimediaPresenter both read it, so they
     * share one DropBox object per root.
     */
    Provider<Cloud> provideDropBoxProvider;

    /**
     * Unscoped; combines the two cached Cloud providers, OneDrive first and DropBox second.
     */
    Provider<CloudHelperImpl> cloudHelperImplProvider;

    /**
     * Not wrapped in DoubleCheck. Each get() runs the module's cloud-helper method again, passing
     * it a fresh cloudHelperImplProvider.get(), so nothing is cached here; only the two Cloud
     * objects underneath are cached. Presenters for the manager section, the multimedia list and
     * the rename, delete, move, copy and copy-from dialogs are built from it.
     */
    Provider<CloudHelper> provideCloudHelperProvider;

    /**
     * Cached serializer. The module builds it from a GsonSerializer factory.
     */
    Provider<Serializer> provideSerializerProvider;

    Provider<BlockedNotificationsAppDBDao> provideBlockedNotificationsAppDBDaoProvider;

    /**
     * Not cached: each get() returns a new WorkerSubcomponentBuilder. Parameters set for one
     * worker are therefore never left in a builder that is handed out for the next worker.
     */
    Provider<WorkerSubcomponent.Builder> workerSubcomponentBuilderProvider;

    /**
     * Cached blocked-notifications repository. It is set on NotificationListener and given to both
     * GroupNotificationsPresenter and HideNotificationsPresenter.
     */
    Provider<BlockedNotificationsAppDBRepository> blockedNotificationsAppDBRepositoryProvider;

    /**
     * Cached AppWorkerFactory. It holds workerSubcomponentBuilderProvider, and getAppWorkerFactory
     * returns it.
     */
    Provider<AppWorkerFactory> appWorkerFactoryProvider;

    /**
     * Cached Context from the base module. The database and the OneDrive and DropBox
     * implementations are built from it, and so is every worker factory.
     */
    Provider<Context> provideContextProvider;

    /**
     * Single cached AppDatabase per root. Every DAO provider in this class is built from it, so
     * all DAOs come from the same database object.
     */
    Provider<AppDatabase> provideDbProvider;

    Provider<FileDBDao> provideFileDBDaoProvider;

    /**
     * Cached file repository, shared by four worker factories, three worker members injectors,
     * FindTrashTask (in both children), ClearCacheAppsTask, FindNextActionTask, FindNewTrashTask
     * and MultimediaPresenter.
     */
    Provider<FileDBRepository> fileDBRepositoryProvider;

    Provider<ClearedCacheAppDBDao> provideClearedCacheAppDBDaoProvider;

    Provider<ClearedCacheAppDBRepository> clearedCacheAppDBRepositoryProvider;

    Provider<ClearedTrashAppDBDao> provideClearedTrashAppDBDaoProvider;

    Provider<ClearedTrashAppDBRepository> clearedTrashAppDBRepositoryProvider;

    /**
     * Cached ApiClient, produced by the module from a RestClient factory. apiProvider is layered
     * on top of it.
     */
    Provider<ApiClient> apiClientProvider;

    /**
     * Cached Api. AppDBRepository and ImageCategoryRepository are built from it here, and many
     * presenters in the presenter component take it directly.
     */
    Provider<Api> apiProvider;

    Provider<AppDBDao> provideAppDBDaoProvider;

    /**
     * Cached app repository built from both the Api and the app DAO. Two worker factories and two
     * worker members injectors, as well as GetAppsWithIgnoreTask and MultimediaPresenter, use it.
     */
    Provider<AppDBRepository> appDBRepositoryProvider;

    Provider<FolderDBDao> provideFolderDBDaoProvider;

    Provider<FolderDBRepository> folderDBRepositoryProvider;

    Provider<StoppedAppDBDao> provideStoppedAppDBDaoProvider;

    /**
     * Cached stopped-app repository, used by the acceleration, cooling, battery and next-action
     * tasks and by several detail presenters.
     */
    Provider<StoppedAppDBRepository> stoppedAppDBRepositoryProvider;

    Provider<IgnoredListAppDBDao> provideIgnoredListAppDBDaoProvider;

    /**
     * Cached ignored-list repository, used by the analyzing tasks, the ignore-list tasks,
     * IgnoredAppsListPresenter and the smart-panel worker.
     */
    Provider<IgnoredListAppDBRepository> ignoredListAppDBRepositoryProvider;

    Provider<ImageCategoryDao> provideImageCategoryDaoProvider;

    Provider<ImageCategoryRepository> imageCategoryRepositoryProvider;

    /**
     * Unscoped: each get() makes a new ImageCategoryViewModel. It is stored only in the view-model
     * map.
     */
    Provider<ImageCategoryViewModel> imageCategoryViewModelProvider;

    /**
     * Cached history DAO. It is the last field set by initialize, and tasksMethod reads it first.
     */
    Provider<HistoryDao> provideHistoryDaoProvider;

    /**
     * Self reference set by a field initializer, which Java runs before the constructor body. The
     * anonymous worker-builder provider and both child components use it to reach this root's
     * provider fields.
     */
    private final AppComponentImpl appComponentImpl = this;

    /**
     * The three wiring calls must stay in this order. tasksMethod reads provideDbProvider,
     * provideContextProvider, apiProvider, imageCategoryViewModelProvider and
     * provideHistoryDaoProvider from initialize. tasksMethod2 reads oneDriveProvider and
     * provideDropBoxProvider from tasksMethod. Swapping the calls would pass null providers into
     * factories.
     */
    AppComponentImpl(AppModule appModuleParam) {

      initialize(appModuleParam);
      tasksMethod(appModuleParam);
      tasksMethod2(appModuleParam);
    }

    /**
     * First wiring step. Within it, order also matters: context before database, database before
     * each DAO, each DAO before its repository, and apiClientProvider before apiProvider before
     * the repositories that take the Api.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final AppModule appModuleParam) {
      // Nothing is built yet. create() and DoubleCheck.provider only record providers, and the
      // serializer is made on the first get(). If that first get() throws, nothing is stored and
      // the next get() tries again.
      this.provideSerializerProvider = DoubleCheck.provider(BaseAppModule_ProvideSerializerFactory.create(appModuleParam, GsonSerializer_Factory.create()));
      // Anonymous provider without DoubleCheck, so a new builder is returned on each request.
      this.workerSubcomponentBuilderProvider = new Provider<WorkerSubcomponent.Builder>() {
        @Override
        public WorkerSubcomponent.Builder get() {
          // Reads appComponentImpl when get() runs, so every builder it returns points back at
          // this same root's providers.
          return new WorkerSubcomponentBuilder(appComponentImpl);
        }
      };
      // DoubleCheck gives one AppWorkerFactory per root, created lazily on the first
      // getAppWorkerFactory() call.
      this.appWorkerFactoryProvider = DoubleCheck.provider(AppWorkerFactory_Factory.create(workerSubcomponentBuilderProvider));
      this.provideContextProvider = DoubleCheck.provider(BaseAppModule_ProvideContextFactory.create(appModuleParam));
      // The first get() on any repository walks this chain in order: repository get, then DAO get,
      // then database get, then context get. Each object in the chain is cached, so later calls
      // stop at the first cached link.
      this.provideDbProvider = DoubleCheck.provider(AppModule_ProvideDbFactory.create(appModuleParam, provideContextProvider));
      this.provideFileDBDaoProvider = DoubleCheck.provider(AppModule_ProvideFileDBDaoFactory.create(appModuleParam, provideDbProvider));
      this.fileDBRepositoryProvider = DoubleCheck.provider(FileDBRepository_Factory.create(provideFileDBDaoProvider));
      this.provideClearedCacheAppDBDaoProvider = DoubleCheck.provider(AppModule_ProvideClearedCacheAppDBDaoFactory.create(appModuleParam, provideDbProvider));
      this.clearedCacheAppDBRepositoryProvider = DoubleCheck.provider(ClearedCacheAppDBRepository_Factory.create(provideClearedCacheAppDBDaoProvider));
      this.provideClearedTrashAppDBDaoProvider = DoubleCheck.provider(AppModule_ProvideClearedTrashAppDBDaoFactory.create(appModuleParam, provideDbProvider));
      this.clearedTrashAppDBRepositoryProvider = DoubleCheck.provider(ClearedTrashAppDBRepository_Factory.create(provideClearedTrashAppDBDaoProvider));
      // The module combines the RestClient factory into the ApiClient. Once cached, the same
      // client backs apiProvider.
      this.apiClientProvider = DoubleCheck.provider(AppModule_ApiClientFactory.create(appModuleParam, RestClient_Factory.create()));
      // Api comes from the module, built over the cached client, so the root has one Api object.
      this.apiProvider = DoubleCheck.provider(AppModule_ApiFactory.create(appModuleParam, apiClientProvider));
      this.provideAppDBDaoProvider = DoubleCheck.provider(AppModule_ProvideAppDBDaoFactory.create(appModuleParam, provideDbProvider));
      // Assigned only after apiProvider and provideAppDBDaoProvider, because its factory captures
      // both of them.
      this.appDBRepositoryProvider = DoubleCheck.provider(AppDBRepository_Factory.create(apiProvider, provideAppDBDaoProvider));
      this.provideFolderDBDaoProvider = DoubleCheck.provider(AppModule_ProvideFolderDBDaoFactory.create(appModuleParam, provideDbProvider));
      this.folderDBRepositoryProvider = DoubleCheck.provider(FolderDBRepository_Factory.create(provideFolderDBDaoProvider));
      this.provideStoppedAppDBDaoProvider = DoubleCheck.provider(AppModule_ProvideStoppedAppDBDaoFactory.create(appModuleParam, provideDbProvider));
      this.stoppedAppDBRepositoryProvider = DoubleCheck.provider(StoppedAppDBRepository_Factory.create(provideStoppedAppDBDaoProvider));
      this.provideIgnoredListAppDBDaoProvider = DoubleCheck.provider(AppModule_ProvideIgnoredListAppDBDaoFactory.create(appModuleParam, provideDbProvider));
      this.ignoredListAppDBRepositoryProvider = DoubleCheck.provider(IgnoredListAppDBRepository_Factory.create(provideIgnoredListAppDBDaoProvider));
      this.provideImageCategoryDaoProvider = DoubleCheck.provider(AppModule_ProvideImageCategoryDaoFactory.create(appModuleParam, provideDbProvider));
      // Like the app repository, it takes the Api and a DAO, so both must be assigned above it.
      this.imageCategoryRepositoryProvider = DoubleCheck.provider(ImageCategoryRepository_Factory.create(apiProvider, provideImageCategoryDaoProvider));
      // Left unscoped so each lookup through the view-model map can create a new view model. The
      // repository it wraps is cached.
      this.imageCategoryViewModelProvider = ImageCategoryViewModel_Factory.create(imageCategoryRepositoryProvider);
      this.provideHistoryDaoProvider = DoubleCheck.provider(AppModule_ProvideHistoryDaoFactory.create(appModuleParam, provideDbProvider));
    }

    /**
     * Second wiring step. It finishes the view-model setup, sets the shared threading providers,
     * then builds the notification repositories and both cloud back ends.
     */
    private void tasksMethod(final AppModule appModuleParam) {
      this.historyRepositoryProvider = DoubleCheck.provider(HistoryRepository_Factory.create(provideHistoryDaoProvider));
      // Unscoped; it must be assigned before the next line, because createViewModelMap puts this
      // field into the map.
      this.imageViewModelProvider = ImageViewModel_Factory.create(apiProvider, historyRepositoryProvider);
      // If this ran before imageViewModelProvider was set, the map would hold a null provider for
      // ImageViewModel.
      this.viewModelMapProvider = createViewModelMap(appModuleParam);
      // Cached; every presenter that needs a view-model factory gets this single object.
      this.viewModelFactoryProvider = DoubleCheck.provider(AppViewModelFactory_Factory.create(viewModelMapProvider));
      // Threading providers come from the base module and are cached. Every task below and in the
      // children takes these two.
      this.mainThreadProvider = DoubleCheck.provider(BaseAppModule_ProvideMainThreadFactory.create(appModuleParam));
      this.provideExecutorProvider = DoubleCheck.provider(BaseAppModule_ProvideExecutorFactory.create(appModuleParam));
      this.provideIgnoredAppDBDaoProvider = DoubleCheck.provider(AppModule_ProvideIgnoredAppDBDaoFactory.create(appModuleParam, provideDbProvider));
      this.ignoredAppDBRepositoryProvider = DoubleCheck.provider(IgnoredAppDBRepository_Factory.create(provideIgnoredAppDBDaoProvider));
      this.provideNotificationsHistoryDBDaoProvider = DoubleCheck.provider(AppModule_ProvideNotificationsHistoryDBDaoFactory.create(appModuleParam, provideDbProvider));
      this.notificationsHistoryDBRepositoryProvider = DoubleCheck.provider(NotificationsHistoryDBRepository_Factory.create(provideNotificationsHistoryDBDaoProvider));
      // Same DAO-then-repository pattern as the others, built over the one cached database.
      this.lastNotificationsDBDaoProvider = DoubleCheck.provider(AppModule_LastNotificationsDBDaoFactory.create(appModuleParam, provideDbProvider));
      this.lastNotificationsDBRepositoryProvider = DoubleCheck.provider(LastNotificationsDBRepository_Factory.create(lastNotificationsDBDaoProvider));
      this.oneDriveImplProvider = OneDriveImpl_Factory.create(provideContextProvider);
      // Wrapping here makes the module method run at most once per root, after a successful first
      // get(). The unscoped oneDriveImplProvider underneath is reached only through this wrapper.
      this.oneDriveProvider = DoubleCheck.provider(AppModule_OneDriveFactory.create(appModuleParam, oneDriveImplProvider));
      // Each DropBox task factory captures only the main-thread and executor providers set just
      // above.
      this.dropBoxLoadFilesTaskProvider = DropBoxLoadFilesTask_Factory.create(mainThreadProvider, provideExecutorProvider);
      this.dropBoxDeleteTaskProvider = DropBoxDeleteTask_Factory.create(mainThreadProvider, provideExecutorProvider);
      this.dropBoxMoveTaskProvider = DropBoxMoveTask_Factory.create(mainThreadProvider, provideExecutorProvider);
      this.dropBoxCopyTaskProvider = DropBoxCopyTask_Factory.create(mainThreadProvider, provideExecutorProvider);
      this.dropBoxGetSharingLinkProvider = DropBoxGetSharingLink_Factory.create(mainThreadProvider, provideExecutorProvider);
      this.dropBoxDownloadFileTaskProvider = DropBoxDownloadFileTask_Factory.create(mainThreadProvider, provideExecutorProvider);
      this.dropBoxUploadTaskProvider = DropBoxUploadTask_Factory.create(mainThreadProvider, provideExecutorProvider);
      this.dropBoxCreateFolderTaskProvider = DropBoxCreateFolderTask_Factory.create(mainThreadProvider, provideExecutorProvider);
      this.dropBoxGetThumbnailTaskProvider = DropBoxGetThumbnailTask_Factory.create(mainThreadProvider, provideExecutorProvider);
      // DropBoxImpl takes the context and then the nine task providers in this fixed order. Adding
      // a task means adding a field, an assignment above and a new argument here, in the position
      // its factory expects.
      this.dropBoxImplProvider = DropBoxImpl_Factory.create(provideContextProvider, dropBoxLoadFilesTaskProvider, dropBoxDeleteTaskProvider, dropBoxMoveTaskProvider, dropBoxCopyTaskProvider, dropBoxGetSharingLinkProvider, dropBoxDownloadFileTaskProvider, dropBoxUploadTaskProvider, dropBoxCreateFolderTaskProvider, dropBoxGetThumbnailTaskProvider);
      // Cached DropBox Cloud. Later readers of this field, in tasksMethod2 and in the presenter
      // component, all get one object.
      this.provideDropBoxProvider = DoubleCheck.provider(AppModule_DropBoxFactory.create(appModuleParam, dropBoxImplProvider));
    }

    /**
     * Last wiring step. It needs both cached Cloud providers from tasksMethod and the database
     * provider from initialize.
     */
    @SuppressWarnings("unchecked")
    private void tasksMethod2(final AppModule appModuleParam) {
      this.cloudHelperImplProvider = CloudHelperImpl_Factory.create(oneDriveProvider, provideDropBoxProvider);
      // The module wraps the helper without DoubleCheck, so this provider is uncached.
      this.provideCloudHelperProvider = AppModule_CloudHelperFactory.create(appModuleParam, cloudHelperImplProvider);
      this.provideBlockedNotificationsAppDBDaoProvider = DoubleCheck.provider(AppModule_ProvideBlockedNotificationsAppDBDaoFactory.create(appModuleParam, provideDbProvider));
      // Cached; it is read by NotificationListener injection and by the group and hide
      // notification presenters.
      this.blockedNotificationsAppDBRepositoryProvider = DoubleCheck.provider(BlockedNotificationsAppDBRepository_Factory.create(provideBlockedNotificationsAppDBDaoProvider));
    }

    /**
     * Builds a provider map keyed by ViewModel class. It stores providers, not view models, so a
     * lookup can call get() and receive a new instance from the unscoped view-model factories.
     */
    MapProviderFactory<Class<? extends ViewModel>, ViewModel> createViewModelMap(AppModule module) {
      // The 2 is the expected size and matches the two put calls. A third view model needs another
      // put here and a provider assigned before tasksMethod calls this method.
      MapProviderFactory.Builder builder = MapProviderFactory.builder(2);
      builder.put(ImageCategoryViewModel.class, imageCategoryViewModelProvider);
      builder.put(ImageViewModel.class, imageViewModelProvider);
      return builder.build();
    }

    /**
     * Returns the same cached AppWorkerFactory on every call; the first call creates it.
     */
    @Override
    public AppWorkerFactory getAppWorkerFactory() {
      return appWorkerFactoryProvider.get();
    }

    /**
     * Each call builds a new PresenterComponentImpl with its own cached presenters. Only
     * root-level objects, such as the Api, repositories, executor and view-model factory, are
     * shared across presenter components. A null module throws NullPointerException before
     * anything is built.
     */
    @Override
    public PresenterComponent createPresenterComponent(PresenterModule mainPresenterModule) {
      Preconditions.checkNotNull(mainPresenterModule);
      return new PresenterComponentImpl(appComponentImpl, mainPresenterModule);
    }

    /**
     * Sets fields on an existing worker from the root's cached repositories. It does not go
     * through WorkerSubcomponent, so no WorkerParameters are involved.
     */
    @Override
    public void injectScannerAllAppsWorker(ScannerAllAppsWorker arg0) {
      injectScannerAllAppsWorkerMembers(arg0);
    }

    @Override
    public void injectNotificationWorker(NotificationWorker arg0) {
      injectNotificationWorkerMembers(arg0);
    }

    @Override
    public void injectOnUninstallAppNotificationWorker(OnUninstallAppNotificationWorker arg0) {
      injectOnUninstallWorkerMembers(arg0);
    }

    @Override
    public void injectScannerHierarchyFilesWorker(ScannerHierarchyFilesWorker arg0) {
      injectScannerHierarchyFilesWorkerMembers(arg0);
    }

    /**
     * Sets the app repository field on the given worker and returns that same instance.
     */
    private ScannerAllAppsWorker injectScannerAllAppsWorkerMembers(ScannerAllAppsWorker instance) {
      ScannerAllAppsWorker_MembersInjector.injectAppRepository(instance, appDBRepositoryProvider.get());
      return instance;
    }

    /**
     * Each get() returns the root's cached repository, so this worker holds the same file,
     * cleared-cache and cleared-trash objects as presenters and other workers.
     */
    private NotificationWorker injectNotificationWorkerMembers(NotificationWorker instance) {
      NotificationWorker_MembersInjector.injectFileRepository(instance, fileDBRepositoryProvider.get());
      NotificationWorker_MembersInjector.injectClearedCacheRepository(instance, clearedCacheAppDBRepositoryProvider.get());
      NotificationWorker_MembersInjector.injectClearedTrashRepository(instance, clearedTrashAppDBRepositoryProvider.get());
      return instance;
    }

    /**
     * Sets four repository fields. All of them come from cached root providers.
     */
    private OnUninstallAppNotificationWorker injectOnUninstallWorkerMembers(OnUninstallAppNotificationWorker instance) {
      OnUninstallAppNotificationWorker_MembersInjector.injectAppRepository(instance, appDBRepositoryProvider.get());
      OnUninstallAppNotificationWorker_MembersInjector.injectFileRepository(instance, fileDBRepositoryProvider.get());
      OnUninstallAppNotificationWorker_MembersInjector.injectClearedCacheRepository(instance, clearedCacheAppDBRepositoryProvider.get());
      OnUninstallAppNotificationWorker_MembersInjector.injectClearedTrashRepository(instance, clearedTrashAppDBRepositoryProvider.get());
      return instance;
    }

    /**
     * Sets the folder and file repositories, both cached at root level.
     */
    private ScannerHierarchyFilesWorker injectScannerHierarchyFilesWorkerMembers(ScannerHierarchyFilesWorker instance) {
      ScannerHierarchyFilesWorker_MembersInjector.injectFolderRepository(instance, folderDBRepositoryProvider.get());
      ScannerHierarchyFilesWorker_MembersInjector.injectFileRepository(instance, fileDBRepositoryProvider.get());
      return instance;
    }
  }

  // Collects the one required input, WorkerParameters, and then builds a worker child. A new
  // builder comes from each workerSubcomponentBuilderProvider.get(), so builders are not shared.
  private static final class WorkerSubcomponentBuilder implements WorkerSubcomponent.Builder {
    private final AppComponentImpl appComponentImpl;

    /**
     * Null until setWorkerParameters is called; build() checks it.
     */
    private WorkerParameters workerParameters;

    /**
     * Private; only the root's anonymous provider creates these builders.
     */
    private WorkerSubcomponentBuilder(AppComponentImpl appComponentImpl) {
      this.appComponentImpl = appComponentImpl;
    }

    /**
     * NullPointerException on null. A second call replaces the stored parameters. Returns this for
     * chaining.
     */
    @Override
    public WorkerSubcomponentBuilder setWorkerParameters(WorkerParameters workerParameters) {
      this.workerParameters = Preconditions.checkNotNull(workerParameters);
      return this;
    }

    @Override
    public WorkerSubcomponent build() {
      // Throws IllegalStateException if setWorkerParameters was never called, so a child never
      // exists without parameters.
      Preconditions.checkBuilderRequirement(workerParameters, WorkerParameters.class);
      return new WorkerSubcomponentImpl(appComponentImpl, workerParameters);
    }
  }

  // Per-worker child. It binds one WorkerParameters object and has one provider per worker class.
  // The worker providers are unscoped and read the root's provider fields directly, so
  // repositories are shared with the root while each get() on a worker provider asks the worker
  // factory again.
  private static final class WorkerSubcomponentImpl implements WorkerSubcomponent {
    private final AppComponentImpl appComponentImpl;

    private final WorkerSubcomponentImpl workerSubcomponentImpl = this;

    /**
     * InstanceFactory over the parameters given to build(); each get() returns that same object.
     */
    Provider<WorkerParameters> workerParametersProvider;

    Provider<OnUninstallAppNotificationWorker> onUninstallAppNotificationWorkerProvider;

    Provider<NotificationWorker> notificationWorkerProvider;

    Provider<OnInstallAppNotificationWorker> onInstallAppNotificationWorkerProvider;

    Provider<ScannerHierarchyFilesWorker> scannerHierarchyFilesWorkerProvider;

    Provider<ScannerAllAppsWorker> scannerAllAppsWorkerProvider;

    Provider<FreeSpaceFollowWorker> freeSpaceFollowWorkerProvider;

    Provider<SmartPanelRefreshWorker> smartPanelRefreshWorkerProvider;

    Provider<ManagerBackgroundJobsWorker> managerBackgroundJobsWorkerProvider;

    /**
     * Stores the root first, because initialize reads the root's provider fields through it.
     */
    WorkerSubcomponentImpl(AppComponentImpl appComponentImpl,
        WorkerParameters workerParametersParam) {
      this.appComponentImpl = appComponentImpl;

      initialize(workerParametersParam);

    }

    /**
     * Every worker factory takes the context and the parameters as its first two arguments. Any
     * further arguments are root-level cached repositories or task providers.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final WorkerParameters workerParametersParam) {
      // Wraps the parameters so they can be passed to factories in the same provider form as
      // everything else.
      this.workerParametersProvider = InstanceFactory.create(workerParametersParam);
      // Takes four repositories: app, file, cleared-cache and cleared-trash, in that order.
      this.onUninstallAppNotificationWorkerProvider = OnUninstallAppNotificationWorker_Factory.create(appComponentImpl.provideContextProvider, workerParametersProvider, appComponentImpl.appDBRepositoryProvider, appComponentImpl.fileDBRepositoryProvider, appComponentImpl.clearedCacheAppDBRepositoryProvider, appComponentImpl.clearedTrashAppDBRepositoryProvider);
      this.notificationWorkerProvider = NotificationWorker_Factory.create(appComponentImpl.provideContextProvider, workerParametersProvider, appComponentImpl.fileDBRepositoryProvider, appComponentImpl.clearedCacheAppDBRepositoryProvider, appComponentImpl.clearedTrashAppDBRepositoryProvider);
      // Needs only context and parameters; no repositories are passed.
      this.onInstallAppNotificationWorkerProvider = OnInstallAppNotificationWorker_Factory.create(appComponentImpl.provideContextProvider, workerParametersProvider);
      this.scannerHierarchyFilesWorkerProvider = ScannerHierarchyFilesWorker_Factory.create(appComponentImpl.provideContextProvider, workerParametersProvider, appComponentImpl.folderDBRepositoryProvider, appComponentImpl.fileDBRepositoryProvider);
      this.scannerAllAppsWorkerProvider = ScannerAllAppsWorker_Factory.create(appComponentImpl.provideContextProvider, workerParametersProvider, appComponentImpl.appDBRepositoryProvider);
      this.freeSpaceFollowWorkerProvider = FreeSpaceFollowWorker_Factory.create(appComponentImpl.provideContextProvider, workerParametersProvider);
      // Takes file, cleared-cache, cleared-trash, stopped-app and ignored-list repositories, in
      // that order.
      this.smartPanelRefreshWorkerProvider = SmartPanelRefreshWorker_Factory.create(appComponentImpl.provideContextProvider, workerParametersProvider, appComponentImpl.fileDBRepositoryProvider, appComponentImpl.clearedCacheAppDBRepositoryProvider, appComponentImpl.clearedTrashAppDBRepositoryProvider, appComponentImpl.stoppedAppDBRepositoryProvider, appComponentImpl.ignoredListAppDBRepositoryProvider);
      // Receives FindTrashTask and FindAccelerationTask providers built inline here rather than
      // the presenter component's fields, so these task providers belong to this child alone. They
      // still share the root's main thread, executor and repositories.
      this.managerBackgroundJobsWorkerProvider = ManagerBackgroundJobsWorker_Factory.create(appComponentImpl.provideContextProvider, workerParametersProvider, FindTrashTask_Factory.create(appComponentImpl.mainThreadProvider, appComponentImpl.provideExecutorProvider, appComponentImpl.fileDBRepositoryProvider, appComponentImpl.clearedCacheAppDBRepositoryProvider, appComponentImpl.clearedTrashAppDBRepositoryProvider), FindAccelerationTask_Factory.create(appComponentImpl.mainThreadProvider, appComponentImpl.provideExecutorProvider, appComponentImpl.stoppedAppDBRepositoryProvider, appComponentImpl.ignoredListAppDBRepositoryProvider));
    }

    /**
     * Builds a new map on each call. Its values are the provider fields set by initialize, so
     * repeated calls give maps over the same provider objects.
     */
    @Override
    public Map<Class<? extends ListenableWorker>, javax.inject.Provider<ListenableWorker>> workerProviders() {
      return buildWorkerProviderMap();
    }

    /**
     * Keyed by worker class. The expected size of 8 matches the eight put calls. Adding a worker
     * needs a provider field, an assignment in initialize and a put here. A worker class left out
     * has no entry in this map.
     */
    ImmutableMap buildWorkerProviderMap() {
      ImmutableMap.Builder builder = ImmutableMap.builderWithExpectedSize(8);
      builder.put(OnUninstallAppNotificationWorker.class, onUninstallAppNotificationWorkerProvider);
      builder.put(NotificationWorker.class, notificationWorkerProvider);
      builder.put(OnInstallAppNotificationWorker.class, onInstallAppNotificationWorkerProvider);
      builder.put(ScannerHierarchyFilesWorker.class, scannerHierarchyFilesWorkerProvider);
      builder.put(ScannerAllAppsWorker.class, scannerAllAppsWorkerProvider);
      builder.put(FreeSpaceFollowWorker.class, freeSpaceFollowWorkerProvider);
      builder.put(SmartPanelRefreshWorker.class, smartPanelRefreshWorkerProvider);
      builder.put(ManagerBackgroundJobsWorker.class, managerBackgroundJobsWorkerProvider);
      // Guava's build() throws IllegalArgumentException if the same worker class was put twice.
      return builder.build();
    }
  }

  // Screen-level child made by createPresenterComponent. Most presenters have a pair of fields: an
  // unscoped factory (the PresenterProvider field) and a DoubleCheck provider from PresenterModule
  // that returns the presenter as its contract interface. The provider-backed injection methods
  // read only the cached field, so every view injected through one component instance gets one
  // presenter per type. Task providers are unscoped and read the root's main thread, executor and
  // repositories.
  private static final class PresenterComponentImpl implements PresenterComponent {
    /**
     * Root reference, used for every app-level dependency below.
     */
    private final AppComponentImpl appComponentImpl;

    private final PresenterComponentImpl presenterComponentImpl = this;

    /**
     * Cached drawer tutorial, given to MainPresenter.
     */
    Provider<TutorialDrawerMenuContract.TutorialImpl> provideDrawerTutorialProvider;

    /**
     * Unscoped MainPresenter factory; it is read only through provideMainProvider, which caches
     * its result.
     */
    Provider<MainPresenter> mainPresenterProvider;

    Provider<MainContract.Presenter> provideMainProvider;

    /**
     * Task providers are not wrapped in DoubleCheck. Tasks are cached only indirectly, through the
     * cached presenter that holds them.
     */
    Provider<FindAccelerationTask> findAccelerationTaskProvider;

    Provider<ClearCacheAppsTask> clearCacheAppsTaskProvider;

    /**
     * Shared by the apps-usage, acceleration, cleaner-memory, cooler and battery detail presenters
     * and by two section presenters.
     */
    Provider<FindNextActionTask> findNextActionTaskProvider;

    Provider<AppsUsageDetailPresenter> appsUsageDetailPresenterProvider;

    Provider<AppsUsageDetailContract.Presenter> provideAppsUsageDetailProvider;

    Provider<KillRunningProcessesTask> killRunningProcessesTaskProvider;

    Provider<AccelerationDetailPresenter> accelerationDetailPresenterProvider;

    Provider<AccelerationDetailContract.Presenter> provideAccelerationDetailProvider;

    Provider<FindTrashTask> findTrashTaskProvider;

    Provider<FindNewTrashTask> findNewTrashTaskProvider;

    Provider<CalculationSizeTrashTask> calculationSizeTrashTaskProvider;

    Provider<CleanerMemoryDetailPresenter> cleanerMemoryDetailPresenterProvider;

    Provider<CleanerMemoryDetailContract.Presenter> provideCleanerMemoryDetailProvider;

    Provider<CopyMoveTask> copyMoveTaskProvider;

    Provider<FileWorkPresenter> fileWorkPresenterProvider;

    /**
     * Cached FileWorkContract.Presenter; it is the presenter injected into FileWorkActivity.
     */
    Provider<FileWorkContract.Presenter> provideCopyProvider;

    Provider<FilesPCPresenter> filesPCPresenterProvider;

    Provider<FilesPCContract.Presenter> provideFilesPCProvider;

    /**
     * Cached per presenter component and used by createDetailImagePresenter. Every
     * DetailImagePresenter created through one component gets the same tutorial object, even
     * though the presenters themselves are not cached.
     */
    Provider<TutorialWallpaperDetailsContract.TutorialImpl> provideWallpaperDetailsTutorialProvider;

    /**
     * Same pattern as the details tutorial, used by createImageInstallerPresenter.
     */
    Provider<TutorialWallpaperInstallContract.TutorialImpl> provideWallpaperInstallTutorialProvider;

    Provider<ImageViewerContract.Presenter> provideImageViewerProvider;

    Provider<FewSpacePresenter> fewSpacePresenterProvider;

    Provider<FewSpaceContract.Presenter> provideFewSpaceLetClearProvider;

    Provider<FewSpaceCleanMemoryPresenter> fewSpaceCleanMemoryPresenterProvider;

    Provider<FewSpaceCleanMemoryContract.Presenter> provideFewSpaceClearProvider;

    Provider<CoolingTask> coolingTaskProvider;

    Provider<CoolerAnalyzingTask> coolerAnalyzingTaskProvider;

    Provider<CoolerDetailPresenter> coolerDetailPresenterProvider;

    Provider<CoolerDetailContract.Presenter> provideCoolerDetailProvider;

    Provider<BatteryAnalyzingTask> batteryAnalyzingTaskProvider;

    Provider<BatteryOptimizationTask> batteryOptimizationTaskProvider;

    Provider<BatteryOptimizerDetailPresenter> batteryOptimizerDetailPresenterProvider;

    Provider<BatteryOptimizerDetailContract.Presenter> provideBatteryOptimizerDetailProvider;

    Provider<IgnoredAppsPresenter> ignoredAppsPresenterProvider;

    Provider<IgnoredAppsContract.Presenter> provideIgnoredAppsProvider;

    Provider<NotificationHistoryDetailsPresenter> notificationHistoryDetailsPresenterProvider;

    Provider<NotificationHistoryDetailsContract.Presenter> provideNotificationHistoryDetailsProvider;

    Provider<ClearNotificationsPresenter> clearNotificationsPresenterProvider;

    Provider<ClearNotificationsContract.Presenter> provideClearNotificationsProvider;

    Provider<GetAppsWithIgnoreTask> getAppsWithIgnoreTaskProvider;

    /**
     * Built by the same GetAppsIconTask factory call as getAppsIconTaskProvider2. The two fields
     * differ only in the generic item type: IgnoredAppsListInfo here and IFlexible<?> there.
     */
    Provider<GetAppsIconTask<IgnoredAppsListInfo>> getAppsIconTaskProvider;

    Provider<ScanAllForIgnoreListTask> scanAllForIgnoreListTaskProvider;

    Provider<IgnoredAppsListPresenter> ignoredAppsListPresenterProvider;

    Provider<IgnoredAppsListContract.Presenter> provideIgnoredListAppsProvider;

    Provider<TutorialWallpaperMainContract.TutorialImpl> provideWallpaperMainTutorialProvider;

    Provider<SectionWallpaperPresenter> sectionWallpaperPresenterProvider;

    Provider<SectionWallpaperContract.Presenter> provideSectionWallpaperProvider;

    Provider<SectionSettingContract.Presenter> provideSectionSettingProvider;

    Provider<SectionManagerPresenter> sectionManagerPresenterProvider;

    Provider<SectionManagerContract.Presenter> provideSectionManagerProvider;

    Provider<SectionAppsUsagePresenter> sectionAppsUsagePresenterProvider;

    Provider<SectionAppsUsageContract.Presenter> provideCleanerAppsUsageProvider;

    Provider<SectionAccelerationPresenter> sectionAccelerationPresenterProvider;

    Provider<SectionAccelerationContract.Presenter> provideCleanerAccelerationProvider;

    Provider<SectionCleanerMemoryPresenter> sectionCleanerMemoryPresenterProvider;

    Provider<SectionCleanerMemoryContract.Presenter> provideCleanerMemoryProvider;

    Provider<GetAlbumsTask> getAlbumsTaskProvider;

    Provider<GetVideoTask> getVideoTaskProvider;

    Provider<GetMusicTask> getMusicTaskProvider;

    Provider<GetFilesTask> getFilesTaskProvider;

    Provider<GetImagesTask> getImagesTaskProvider;

    Provider<GetLastPlayedFilesTask> getLastPlayedFilesTaskProvider;

    /**
     * Icon task typed for IFlexible items, passed only to MultimediaPresenter.
     */
    Provider<GetAppsIconTask<IFlexible<?>>> getAppsIconTaskProvider2;

    Provider<MultimediaPresenter> multimediaPresenterProvider;

    Provider<MultimediaContract.Presenter> provideManagerMultimediaProvider;

    Provider<RenameDialogPresenter> renameDialogPresenterProvider;

    Provider<RenameDialogContract.Presenter> provideRenameDialogProvider;

    Provider<DeleteDialogPresenter> deleteDialogPresenterProvider;

    Provider<DeleteDialogContract.Presenter> provideDeleteDialogProvider;

    Provider<MoveDialogPresenter> moveDialogPresenterProvider;

    Provider<MoveDialogContract.Presenter> provideMoveDialogProvider;

    Provider<CopyDialogPresenter> copyDialogPresenterProvider;

    Provider<CopyDialogContract.Presenter> provideCopyDialogProvider;

    Provider<CopyFromDialogPresenter> copyFromDialogPresenterProvider;

    Provider<CopyFromDialogContract.Presenter> provideCopyFromDialogProvider;

    Provider<DetailsContract.Presenter> provideDetailsDialogProvider;

    Provider<GeneralContract.Presenter> provideSettingGeneralProvider;

    Provider<NotificationsContract.Presenter> provideSettingNotificationProvider;

    Provider<SectionDisableAdsContract.Presenter> provideSectionDisableAdsProvider;

    Provider<LanguageContract.Presenter> provideSettingLanguageProvider;

    Provider<AccelerationSettingContract.Presenter> provideSettingAccelerationProvider;

    Provider<ClearMemorySettingContract.Presenter> provideSettingClearMemoryProvider;

    Provider<WallpaperCategoryItemPresenter> wallpaperCategoryItemPresenterProvider;

    Provider<WallpaperCategoryItemContract.Presenter> provideWallpaperCategoryProvider;

    Provider<WallpaperHistoryItemPresenter> wallpaperHistoryItemPresenterProvider;

    Provider<WallpaperHistoryItemContract.Presenter> provideWallpaperHistoryProvider;

    Provider<WallpaperBestItemPresenter> wallpaperBestItemPresenterProvider;

    Provider<WallpaperBestItemContract.Presenter> provideWallpaperBestProvider;

    Provider<WallpaperNewItemPresenter> wallpaperNewItemPresenterProvider;

    Provider<WallpaperNewItemContract.Presenter> provideWallpaperNewWallpaperProvider;

    Provider<WallpaperRandomItemPresenter> wallpaperRandomItemPresenterProvider;

    Provider<WallpaperRandomItemContract.Presenter> provideWallpaperRandomProvider;

    Provider<WallpaperFavoriteItemPresenter> wallpaperFavoriteItemPresenterProvider;

    Provider<WallpaperFavoriteItemContract.Presenter> provideWallpaperFavoriteProvider;

    Provider<WallpaperStreamItemPresenter> wallpaperStreamItemPresenterProvider;

    Provider<WallpaperStreamItemContract.Presenter> provideWallpaperSteamProvider;

    Provider<SectionVPNPresenter> sectionVPNPresenterProvider;

    Provider<SectionVPNContract.Presenter> provideSectionVpnProvider;

    Provider<CompressDialogContract.Presenter> provideSetCompressDialogProvider;

    Provider<ExtractDialogContract.Presenter> provideSetExtractDialogProvider;

    Provider<WallpaperDoubleItemPresenter> wallpaperDoubleItemPresenterProvider;

    Provider<WallpaperDoubleItemContract.Presenter> provideWallpaperDoubleProvider;

    Provider<SectionBatteryOptimizerPresenter> sectionBatteryOptimizerPresenterProvider;

    Provider<SectionBatteryOptimizerContract.Presenter> provideSectionBatteryOptimizationProvider;

    Provider<SectionCoolerPresenter> sectionCoolerPresenterProvider;

    Provider<SectionCoolerContract.Presenter> provideCleanerCoolerNewProvider;

    Provider<SmartControlPanelSettingContract.Presenter> provideSettingSmartControlPanelProvider;

    Provider<SectionNotificationsManagerContract.Presenter> provideSectionNotificationsManagerProvider;

    Provider<GroupNotificationsPresenter> groupNotificationsPresenterProvider;

    Provider<GroupNotificationsContract.Presenter> provideGroupNotificationsProvider;

    Provider<HideNotificationsPresenter> hideNotificationsPresenterProvider;

    Provider<HideNotificationsContract.Presenter> provideHideNotificationsProvider;

    Provider<NotificationsHistoryPresenter> notificationsHistoryPresenterProvider;

    Provider<NotificationsHistoryContract.Presenter> provideNotificationsHistoryProvider;

    /**
     * The five wiring calls must stay in this order, because later steps read fields set earlier.
     * For example, initialize2 wraps fewSpacePresenterProvider from initialize, initialize4 wraps
     * copyDialogPresenterProvider from initialize3, and initialize5 reads the analyzing tasks from
     * initialize2.
     */
    PresenterComponentImpl(AppComponentImpl appComponentImpl,
        PresenterModule mainPresenterModuleParam) {
      this.appComponentImpl = appComponentImpl;

      initialize(mainPresenterModuleParam);
      initialize2(mainPresenterModuleParam);
      initialize3(mainPresenterModuleParam);
      initialize4(mainPresenterModuleParam);
      initialize5(mainPresenterModuleParam);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final PresenterModule mainPresenterModuleParam) {
      // Cached drawer tutorial; the module receives the tutorial implementation factory and its
      // result is stored once per component.
      this.provideDrawerTutorialProvider = DoubleCheck.provider(PresenterModule_DrawerTutorialFactory.create(mainPresenterModuleParam, DrawerMenuTutorialImpl_Factory.create()));
      // MainPresenter takes the Api, this component's drawer tutorial and the root's view-model
      // factory. The raw (Provider) cast drops the generic type for the factory call, under the
      // method's unchecked suppression.
      this.mainPresenterProvider = MainPresenter_Factory.create(appComponentImpl.apiProvider, provideDrawerTutorialProvider, (Provider) appComponentImpl.viewModelFactoryProvider);
      this.provideMainProvider = DoubleCheck.provider(PresenterModule_MainFactory.create(mainPresenterModuleParam, mainPresenterProvider));
      // Assigned before the detail presenters below, which capture this field.
      this.findAccelerationTaskProvider = FindAccelerationTask_Factory.create(appComponentImpl.mainThreadProvider, appComponentImpl.provideExecutorProvider, appComponentImpl.stoppedAppDBRepositoryProvider, appComponentImpl.ignoredListAppDBRepositoryProvider);
      this.clearCacheAppsTaskProvider = ClearCacheAppsTask_Factory.create(appComponentImpl.mainThreadProvider, appComponentImpl.provideExecutorProvider, appComponentImpl.fileDBRepositoryProvider, appComponentImpl.clearedTrashAppDBRepositoryProvider);
      this.findNextActionTaskProvider = FindNextActionTask_Factory.create(appComponentImpl.mainThreadProvider, appComponentImpl.provideExecutorProvider, appComponentImpl.fileDBRepositoryProvider, appComponentImpl.clearedCacheAppDBRepositoryProvider, appComponentImpl.clearedTrashAppDBRepositoryProvider, appComponentImpl.stoppedAppDBRepositoryProvider, appComponentImpl.ignoredListAppDBRepositoryProvider);
      // Argument order must match the factory: acceleration task, clear-cache task, Api,
      // next-action task, then the stopped-app and ignored-list repositories.
      this.appsUsageDetailPresenterProvider = AppsUsageDetailPresenter_Factory.create(findAccelerationTaskProvider, clearCacheAppsTaskProvider, appComponentImpl.apiProvider, findNextActionTaskProvider, appComponentImpl.stoppedAppDBRepositoryProvider, appComponentImpl.ignoredListAppDBRepositoryProvider);
      this.provideAppsUsageDetailProvider = DoubleCheck.provider(PresenterModule_AppsUsageDetailFactory.create(mainPresenterModuleParam, appsUsageDetailPresenterProvider));
      // Unscoped kill task; only AccelerationDetailPresenter receives it.
      this.killRunningProcessesTaskProvider = KillRunningProcessesTask_Factory.create(appComponentImpl.mainThreadProvider, appComponentImpl.provideExecutorProvider, appComponentImpl.stoppedAppDBRepositoryProvider);
      // Same tail as the apps-usage presenter, with the kill-processes task added at the front.
      this.accelerationDetailPresenterProvider = AccelerationDetailPresenter_Factory.create(killRunningProcessesTaskProvider, findAccelerationTaskProvider, clearCacheAppsTaskProvider, appComponentImpl.apiProvider, findNextActionTaskProvider, appComponentImpl.stoppedAppDBRepositoryProvider, appComponentImpl.ignoredListAppDBRepositoryProvider);
      this.provideAccelerationDetailProvider = DoubleCheck.provider(PresenterModule_AccelerationDetailFactory.create(mainPresenterModuleParam, accelerationDetailPresenterProvider));
      // FindTrashTask is shared by the cleaner-memory detail, few-space, few-space clean and
      // cleaner-memory section presenters.
      this.findTrashTaskProvider = FindTrashTask_Factory.create(appComponentImpl.mainThreadProvider, appComponentImpl.provideExecutorProvider, appComponentImpl.fileDBRepositoryProvider, appComponentImpl.clearedCacheAppDBRepositoryProvider, appComponentImpl.clearedTrashAppDBRepositoryProvider);
      // The only task here that also takes the Api; it also takes the file repository.
      this.findNewTrashTaskProvider = FindNewTrashTask_Factory.create(appComponentImpl.mainThreadProvider, appComponentImpl.provideExecutorProvider, appComponentImpl.apiProvider, appComponentImpl.fileDBRepositoryProvider);
      this.calculationSizeTrashTaskProvider = CalculationSizeTrashTask_Factory.create(appComponentImpl.mainThreadProvider, appComponentImpl.provideExecutorProvider);
      // Eight arguments in factory order, including the trash-finding and size-calculation tasks
      // and the cleared-cache repository.
      this.cleanerMemoryDetailPresenterProvider = CleanerMemoryDetailPresenter_Factory.create(clearCacheAppsTaskProvider, findTrashTaskProvider, clearCacheAppsTaskProvider, findNewTrashTaskProvider, calculationSizeTrashTaskProvider, appComponentImpl.apiProvider, findNextActionTaskProvider, appComponentImpl.clearedCacheAppDBRepositoryProvider);
      this.provideCleanerMemoryDetailProvider = DoubleCheck.provider(PresenterModule_CleanerMemoryDetailFactory.create(mainPresenterModuleParam, cleanerMemoryDetailPresenterProvider));
      // Copy/move task with no repository, just the threading pair.
      this.copyMoveTaskProvider = CopyMoveTask_Factory.create(appComponentImpl.mainThreadProvider, appComponentImpl.provideExecutorProvider);
      this.fileWorkPresenterProvider = FileWorkPresenter_Factory.create(copyMoveTaskProvider);
      this.provideCopyProvider = DoubleCheck.provider(PresenterModule_CopyFactory.create(mainPresenterModuleParam, fileWorkPresenterProvider));
      // The files-on-PC presenter takes only the Api.
      this.filesPCPresenterProvider = FilesPCPresenter_Factory.create(appComponentImpl.apiProvider);
      this.provideFilesPCProvider = DoubleCheck.provider(PresenterModule_FilesPCFactory.create(mainPresenterModuleParam, filesPCPresenterProvider));
      this.provideWallpaperDetailsTutorialProvider = DoubleCheck.provider(PresenterModule_WallpaperDetailsTutorialFactory.create(mainPresenterModuleParam, WallpaperDetailsTutorialImpl_Factory.create()));
      this.provideWallpaperInstallTutorialProvider = DoubleCheck.provider(PresenterModule_WallpaperInstallTutorialFactory.create(mainPresenterModuleParam, WallpaperInstallTutorialImpl_Factory.create()));
      // Image viewer presenter with no dependencies; only its cached wrapper is stored.
      this.provideImageViewerProvider = DoubleCheck.provider(PresenterModule_ImageViewerFactory.create(mainPresenterModuleParam, ImageViewerPresenter_Factory.create()));
      // Assigned last in this step because initialize2 starts by wrapping it.
      this.fewSpacePresenterProvider = FewSpacePresenter_Factory.create(findTrashTaskProvider);
    }

    /**
     * Second step: few-space, cooler, battery, notification and ignored-list presenters, and the
     * wallpaper section.
     */
    @SuppressWarnings("unchecked")
    private void initialize2(final PresenterModule mainPresenterModuleParam) {
      // Reads fewSpacePresenterProvider set at the end of the first step.
      this.provideFewSpaceLetClearProvider = DoubleCheck.provider(PresenterModule_FewSpaceLetClearFactory.create(mainPresenterModuleParam, fewSpacePresenterProvider));
      this.fewSpaceCleanMemoryPresenterProvider = FewSpaceCleanMemoryPresenter_Factory.create(clearCacheAppsTaskProvider, findTrashTaskProvider, clearCacheAppsTaskProvider, appComponentImpl.clearedCacheAppDBRepositoryProvider, appComponentImpl.apiProvider);
      this.provideFewSpaceClearProvider = DoubleCheck.provider(PresenterModule_FewSpaceClearFactory.create(mainPresenterModuleParam, fewSpaceCleanMemoryPresenterProvider));
      // The cooling task needs the stopped-app repository, while the analyzing task below needs
      // the ignored-list repository.
      this.coolingTaskProvider = CoolingTask_Factory.create(appComponentImpl.mainThreadProvider, appComponentImpl.provideExecutorProvider, appComponentImpl.stoppedAppDBRepositoryProvider);
      this.coolerAnalyzingTaskProvider = CoolerAnalyzingTask_Factory.create(appComponentImpl.mainThreadProvider, appComponentImpl.provideExecutorProvider, appComponentImpl.ignoredListAppDBRepositoryProvider);
      // Argument order: Api, cooling task, analyzing task, clear-cache task, next-action task,
      // then the two repositories.
      this.coolerDetailPresenterProvider = CoolerDetailPresenter_Factory.create(appComponentImpl.apiProvider, coolingTaskProvider, coolerAnalyzingTaskProvider, clearCacheAppsTaskProvider, findNextActionTaskProvider, appComponentImpl.stoppedAppDBRepositoryProvider, appComponentImpl.ignoredListAppDBRepositoryProvider);
      this.provideCoolerDetailProvider = DoubleCheck.provider(PresenterModule_CoolerDetailFactory.create(mainPresenterModuleParam, coolerDetailPresenterProvider));
      // coolerAnalyzingTaskProvider and batteryAnalyzingTaskProvider are read again in initialize5
      // by the section presenters, so these assignments must run before that step.
      this.batteryAnalyzingTaskProvider = BatteryAnalyzingTask_Factory.create(appComponentImpl.mainThreadProvider, appComponentImpl.provideExecutorProvider, appComponentImpl.ignoredListAppDBRepositoryProvider);
      this.batteryOptimizationTaskProvider = BatteryOptimizationTask_Factory.create(appComponentImpl.mainThreadProvider, appComponentImpl.provideExecutorProvider, appComponentImpl.stoppedAppDBRepositoryProvider);
      this.batteryOptimizerDetailPresenterProvider = BatteryOptimizerDetailPresenter_Factory.create(appComponentImpl.apiProvider, batteryAnalyzingTaskProvider, batteryOptimizationTaskProvider, clearCacheAppsTaskProvider, findNextActionTaskProvider, appComponentImpl.stoppedAppDBRepositoryProvider, appComponentImpl.ignoredListAppDBRepositoryProvider);
      this.provideBatteryOptimizerDetailProvider = DoubleCheck.provider(PresenterModule_BatteryOptimizerDetailFactory.create(mainPresenterModuleParam, batteryOptimizerDetailPresenterProvider));
      this.ignoredAppsPresenterProvider = IgnoredAppsPresenter_Factory.create(appComponentImpl.ignoredAppDBRepositoryProvider);
      this.provideIgnoredAppsProvider = DoubleCheck.provider(PresenterModule_IgnoredAppsFactory.create(mainPresenterModuleParam, ignoredAppsPresenterProvider));
      // Two root repositories, so this detail presenter shares storage with NotificationListener
      // and with the history list.
      this.notificationHistoryDetailsPresenterProvider = NotificationHistoryDetailsPresenter_Factory.create(appComponentImpl.notificationsHistoryDBRepositoryProvider, appComponentImpl.ignoredAppDBRepositoryProvider);
      this.provideNotificationHistoryDetailsProvider = DoubleCheck.provider(PresenterModule_NotificationHistoryDetailsFactory.create(mainPresenterModuleParam, notificationHistoryDetailsPresenterProvider));
      // Reads the last-notifications repository that NotificationListener is injected with too.
      this.clearNotificationsPresenterProvider = ClearNotificationsPresenter_Factory.create(appComponentImpl.lastNotificationsDBRepositoryProvider);
      this.provideClearNotificationsProvider = DoubleCheck.provider(PresenterModule_ClearNotificationsFactory.create(mainPresenterModuleParam, clearNotificationsPresenterProvider));
      // Takes both the ignored-list and app repositories.
      this.getAppsWithIgnoreTaskProvider = GetAppsWithIgnoreTask_Factory.create(appComponentImpl.mainThreadProvider, appComponentImpl.provideExecutorProvider, appComponentImpl.ignoredListAppDBRepositoryProvider, appComponentImpl.appDBRepositoryProvider);
      this.getAppsIconTaskProvider = GetAppsIconTask_Factory.create(appComponentImpl.mainThreadProvider, appComponentImpl.provideExecutorProvider);
      this.scanAllForIgnoreListTaskProvider = ScanAllForIgnoreListTask_Factory.create(appComponentImpl.mainThreadProvider, appComponentImpl.provideExecutorProvider, appComponentImpl.ignoredListAppDBRepositoryProvider, appComponentImpl.stoppedAppDBRepositoryProvider);
      // Argument order: repository first, then the three tasks.
      this.ignoredAppsListPresenterProvider = IgnoredAppsListPresenter_Factory.create(appComponentImpl.ignoredListAppDBRepositoryProvider, getAppsWithIgnoreTaskProvider, getAppsIconTaskProvider, scanAllForIgnoreListTaskProvider);
      this.provideIgnoredListAppsProvider = DoubleCheck.provider(PresenterModule_IgnoredListAppsFactory.create(mainPresenterModuleParam, ignoredAppsListPresenterProvider));
      this.provideWallpaperMainTutorialProvider = DoubleCheck.provider(PresenterModule_WallpaperMainTutorialFactory.create(mainPresenterModuleParam, WallpaperMainTutorialImpl_Factory.create()));
      // Takes the cached wallpaper-main tutorial and the root's view-model factory.
      this.sectionWallpaperPresenterProvider = SectionWallpaperPresenter_Factory.create(provideWallpaperMainTutorialProvider, (Provider) appComponentImpl.viewModelFactoryProvider);
      this.provideSectionWallpaperProvider = DoubleCheck.provider(PresenterModule_SectionWallpaperFactory.create(mainPresenterModuleParam, sectionWallpaperPresenterProvider));
    }

    /**
     * Third step: settings, manager and cleaner sections, multimedia and most file dialogs.
     */
    @SuppressWarnings("unchecked")
    private void initialize3(final PresenterModule mainPresenterModuleParam) {
      // The settings presenter has no dependencies; only its cached wrapper is kept.
      this.provideSectionSettingProvider = DoubleCheck.provider(PresenterModule_SectionSettingFactory.create(mainPresenterModuleParam, SectionSettingPresenter_Factory.create()));
      // Built from the uncached cloud-helper provider. Since the presenter wrapper is cached, the
      // helper it receives is fixed for this component.
      this.sectionManagerPresenterProvider = SectionManagerPresenter_Factory.create(appComponentImpl.provideCloudHelperProvider);
      this.provideSectionManagerProvider = DoubleCheck.provider(PresenterModule_SectionManagerFactory.create(mainPresenterModuleParam, sectionManagerPresenterProvider));
      this.sectionAppsUsagePresenterProvider = SectionAppsUsagePresenter_Factory.create(appComponentImpl.apiProvider);
      this.provideCleanerAppsUsageProvider = DoubleCheck.provider(PresenterModule_CleanerAppsUsageFactory.create(mainPresenterModuleParam, sectionAppsUsagePresenterProvider));
      // Reuses findAccelerationTaskProvider from initialize.
      this.sectionAccelerationPresenterProvider = SectionAccelerationPresenter_Factory.create(appComponentImpl.apiProvider, findAccelerationTaskProvider);
      this.provideCleanerAccelerationProvider = DoubleCheck.provider(PresenterModule_CleanerAccelerationFactory.create(mainPresenterModuleParam, sectionAccelerationPresenterProvider));
      // Reuses the trash-finding and next-action task providers from initialize.
      this.sectionCleanerMemoryPresenterProvider = SectionCleanerMemoryPresenter_Factory.create(appComponentImpl.apiProvider, findTrashTaskProvider, findNextActionTaskProvider);
      this.provideCleanerMemoryProvider = DoubleCheck.provider(PresenterModule_CleanerMemoryFactory.create(mainPresenterModuleParam, sectionCleanerMemoryPresenterProvider));
      // Six media-loading tasks, each unscoped and built from the threading pair alone.
      this.getAlbumsTaskProvider = GetAlbumsTask_Factory.create(appComponentImpl.mainThreadProvider, appComponentImpl.provideExecutorProvider);
      this.getVideoTaskProvider = GetVideoTask_Factory.create(appComponentImpl.mainThreadProvider, appComponentImpl.provideExecutorProvider);
      this.getMusicTaskProvider = GetMusicTask_Factory.create(appComponentImpl.mainThreadProvider, appComponentImpl.provideExecutorProvider);
      this.getFilesTaskProvider = GetFilesTask_Factory.create(appComponentImpl.mainThreadProvider, appComponentImpl.provideExecutorProvider);
      this.getImagesTaskProvider = GetImagesTask_Factory.create(appComponentImpl.mainThreadProvider, appComponentImpl.provideExecutorProvider);
      this.getLastPlayedFilesTaskProvider = GetLastPlayedFilesTask_Factory.create(appComponentImpl.mainThreadProvider, appComponentImpl.provideExecutorProvider);
      this.getAppsIconTaskProvider2 = GetAppsIconTask_Factory.create(appComponentImpl.mainThreadProvider, appComponentImpl.provideExecutorProvider);
      // Thirteen providers in factory order: six media tasks, the icon task, the DropBox Cloud,
      // the cloud helper, the clear-cache task, then the folder, file and app repositories.
      this.multimediaPresenterProvider = MultimediaPresenter_Factory.create(getAlbumsTaskProvider, getVideoTaskProvider, getMusicTaskProvider, getFilesTaskProvider, getImagesTaskProvider, getLastPlayedFilesTaskProvider, getAppsIconTaskProvider2, appComponentImpl.provideDropBoxProvider, appComponentImpl.provideCloudHelperProvider, clearCacheAppsTaskProvider, appComponentImpl.folderDBRepositoryProvider, appComponentImpl.fileDBRepositoryProvider, appComponentImpl.appDBRepositoryProvider);
      this.provideManagerMultimediaProvider = DoubleCheck.provider(PresenterModule_ManagerMultimediaFactory.create(mainPresenterModuleParam, multimediaPresenterProvider));
      this.renameDialogPresenterProvider = RenameDialogPresenter_Factory.create(appComponentImpl.provideCloudHelperProvider);
      this.provideRenameDialogProvider = DoubleCheck.provider(PresenterModule_RenameDialogFactory.create(mainPresenterModuleParam, renameDialogPresenterProvider));
      this.deleteDialogPresenterProvider = DeleteDialogPresenter_Factory.create(appComponentImpl.provideCloudHelperProvider);
      this.provideDeleteDialogProvider = DoubleCheck.provider(PresenterModule_DeleteDialogFactory.create(mainPresenterModuleParam, deleteDialogPresenterProvider));
      this.moveDialogPresenterProvider = MoveDialogPresenter_Factory.create(appComponentImpl.provideCloudHelperProvider);
      this.provideMoveDialogProvider = DoubleCheck.provider(PresenterModule_MoveDialogFactory.create(mainPresenterModuleParam, moveDialogPresenterProvider));
      // Assigned here, but its cached wrapper is created in initialize4.
      this.copyDialogPresenterProvider = CopyDialogPresenter_Factory.create(appComponentImpl.provideCloudHelperProvider);
    }

    /**
     * Fourth step: the remaining dialogs, the settings pages and the wallpaper tabs.
     */
    @SuppressWarnings("unchecked")
    private void initialize4(final PresenterModule mainPresenterModuleParam) {
      // Wraps the presenter factory assigned at the end of initialize3.
      this.provideCopyDialogProvider = DoubleCheck.provider(PresenterModule_CopyDialogFactory.create(mainPresenterModuleParam, copyDialogPresenterProvider));
      this.provideDetailsDialogProvider = DoubleCheck.provider(PresenterModule_DetailsDialogFactory.create(mainPresenterModuleParam, DetailsPresenter_Factory.create()));
      this.provideSettingGeneralProvider = DoubleCheck.provider(PresenterModule_SettingGeneralFactory.create(mainPresenterModuleParam, GeneralPresenter_Factory.create()));
      this.provideSettingNotificationProvider = DoubleCheck.provider(PresenterModule_SettingNotificationFactory.create(mainPresenterModuleParam, NotificationsPresenter_Factory.create()));
      // Builds the ads-section presenter factory inline from the root's view-model factory, with
      // no separate field for the unscoped factory.
      this.provideSectionDisableAdsProvider = DoubleCheck.provider(PresenterModule_SectionDisableAdsFactory.create(mainPresenterModuleParam, SectionDisableAdsPresenter_Factory.create((Provider) appComponentImpl.viewModelFactoryProvider)));
      this.provideSettingLanguageProvider = DoubleCheck.provider(PresenterModule_SettingLanguageFactory.create(mainPresenterModuleParam, LanguagePresenter_Factory.create()));
      this.provideSettingAccelerationProvider = DoubleCheck.provider(PresenterModule_SettingAccelerationFactory.create(mainPresenterModuleParam, AccelerationSettingPresenter_Factory.create()));
      this.provideSettingClearMemoryProvider = DoubleCheck.provider(PresenterModule_SettingClearMemoryFactory.create(mainPresenterModuleParam, ClearMemorySettingPresenter_Factory.create()));
      this.copyFromDialogPresenterProvider = CopyFromDialogPresenter_Factory.create(appComponentImpl.provideCloudHelperProvider);
      this.provideCopyFromDialogProvider = DoubleCheck.provider(PresenterModule_CopyFromDialogFactory.create(mainPresenterModuleParam, copyFromDialogPresenterProvider));
      // The seven wallpaper tab presenters that follow all take the Api and the root's view-model
      // factory in that order. Each one is then cached separately.
      this.wallpaperCategoryItemPresenterProvider = WallpaperCategoryItemPresenter_Factory.create(appComponentImpl.apiProvider, (Provider) appComponentImpl.viewModelFactoryProvider);
      this.provideWallpaperCategoryProvider = DoubleCheck.provider(PresenterModule_WallpaperCategoryFactory.create(mainPresenterModuleParam, wallpaperCategoryItemPresenterProvider));
      this.wallpaperHistoryItemPresenterProvider = WallpaperHistoryItemPresenter_Factory.create(appComponentImpl.apiProvider, (Provider) appComponentImpl.viewModelFactoryProvider);
      this.provideWallpaperHistoryProvider = DoubleCheck.provider(PresenterModule_WallpaperHistoryFactory.create(mainPresenterModuleParam, wallpaperHistoryItemPresenterProvider));
      this.wallpaperBestItemPresenterProvider = WallpaperBestItemPresenter_Factory.create(appComponentImpl.apiProvider, (Provider) appComponentImpl.viewModelFactoryProvider);
      this.provideWallpaperBestProvider = DoubleCheck.provider(PresenterModule_WallpaperBestFactory.create(mainPresenterModuleParam, wallpaperBestItemPresenterProvider));
      this.wallpaperNewItemPresenterProvider = WallpaperNewItemPresenter_Factory.create(appComponentImpl.apiProvider, (Provider) appComponentImpl.viewModelFactoryProvider);
      this.provideWallpaperNewWallpaperProvider = DoubleCheck.provider(PresenterModule_WallpaperNewWallpaperFactory.create(mainPresenterModuleParam, wallpaperNewItemPresenterProvider));
      this.wallpaperRandomItemPresenterProvider = WallpaperRandomItemPresenter_Factory.create(appComponentImpl.apiProvider, (Provider) appComponentImpl.viewModelFactoryProvider);
      this.provideWallpaperRandomProvider = DoubleCheck.provider(PresenterModule_WallpaperRandomFactory.create(mainPresenterModuleParam, wallpaperRandomItemPresenterProvider));
      this.wallpaperFavoriteItemPresenterProvider = WallpaperFavoriteItemPresenter_Factory.create(appComponentImpl.apiProvider, (Provider) appComponentImpl.viewModelFactoryProvider);
      this.provideWallpaperFavoriteProvider = DoubleCheck.provider(PresenterModule_WallpaperFavoriteFactory.create(mainPresenterModuleParam, wallpaperFavoriteItemPresenterProvider));
      this.wallpaperStreamItemPresenterProvider = WallpaperStreamItemPresenter_Factory.create(appComponentImpl.apiProvider, (Provider) appComponentImpl.viewModelFactoryProvider);
      this.provideWallpaperSteamProvider = DoubleCheck.provider(PresenterModule_WallpaperSteamFactory.create(mainPresenterModuleParam, wallpaperStreamItemPresenterProvider));
      // Given its own RestClient factory rather than the root's cached apiClientProvider, so it
      // does not go through the root's client cache.
      this.sectionVPNPresenterProvider = SectionVPNPresenter_Factory.create(appComponentImpl.apiProvider, RestClient_Factory.create());
      this.provideSectionVpnProvider = DoubleCheck.provider(PresenterModule_SectionVpnFactory.create(mainPresenterModuleParam, sectionVPNPresenterProvider));
    }

    /**
     * Last step: compress and extract dialogs, the double-wallpaper tab, the battery and cooler
     * sections, and the notification-manager screens.
     */
    @SuppressWarnings("unchecked")
    private void initialize5(final PresenterModule mainPresenterModuleParam) {
      this.provideSetCompressDialogProvider = DoubleCheck.provider(PresenterModule_SetCompressDialogFactory.create(mainPresenterModuleParam, CompressDialogPresenter_Factory.create()));
      this.provideSetExtractDialogProvider = DoubleCheck.provider(PresenterModule_SetExtractDialogFactory.create(mainPresenterModuleParam, ExtractDialogPresenter_Factory.create()));
      this.wallpaperDoubleItemPresenterProvider = WallpaperDoubleItemPresenter_Factory.create(appComponentImpl.apiProvider, (Provider) appComponentImpl.viewModelFactoryProvider);
      this.provideWallpaperDoubleProvider = DoubleCheck.provider(PresenterModule_WallpaperDoubleFactory.create(mainPresenterModuleParam, wallpaperDoubleItemPresenterProvider));
      // Reads batteryAnalyzingTaskProvider from initialize2 and findNextActionTaskProvider from
      // initialize.
      this.sectionBatteryOptimizerPresenterProvider = SectionBatteryOptimizerPresenter_Factory.create(batteryAnalyzingTaskProvider, appComponentImpl.apiProvider, findNextActionTaskProvider);
      this.provideSectionBatteryOptimizationProvider = DoubleCheck.provider(PresenterModule_SectionBatteryOptimizationFactory.create(mainPresenterModuleParam, sectionBatteryOptimizerPresenterProvider));
      // Reads coolerAnalyzingTaskProvider from initialize2.
      this.sectionCoolerPresenterProvider = SectionCoolerPresenter_Factory.create(coolerAnalyzingTaskProvider, appComponentImpl.apiProvider);
      this.provideCleanerCoolerNewProvider = DoubleCheck.provider(PresenterModule_CleanerCoolerNewFactory.create(mainPresenterModuleParam, sectionCoolerPresenterProvider));
      this.provideSettingSmartControlPanelProvider = DoubleCheck.provider(PresenterModule_SettingSmartControlPanelFactory.create(mainPresenterModuleParam, SmartControlPanelSettingPresenter_Factory.create()));
      this.provideSectionNotificationsManagerProvider = DoubleCheck.provider(PresenterModule_SectionNotificationsManagerFactory.create(mainPresenterModuleParam, SectionNotificationsManagerPresenter_Factory.create()));
      // Group and hide presenters both take the root's blocked-notifications repository, so they
      // edit the same store object.
      this.groupNotificationsPresenterProvider = GroupNotificationsPresenter_Factory.create(appComponentImpl.blockedNotificationsAppDBRepositoryProvider);
      this.provideGroupNotificationsProvider = DoubleCheck.provider(PresenterModule_GroupNotificationsFactory.create(mainPresenterModuleParam, groupNotificationsPresenterProvider));
      this.hideNotificationsPresenterProvider = HideNotificationsPresenter_Factory.create(appComponentImpl.blockedNotificationsAppDBRepositoryProvider);
      this.provideHideNotificationsProvider = DoubleCheck.provider(PresenterModule_HideNotificationsFactory.create(mainPresenterModuleParam, hideNotificationsPresenterProvider));
      // Same two repositories as NotificationHistoryDetailsPresenter, in the same order.
      this.notificationsHistoryPresenterProvider = NotificationsHistoryPresenter_Factory.create(appComponentImpl.notificationsHistoryDBRepositoryProvider, appComponentImpl.ignoredAppDBRepositoryProvider);
      this.provideNotificationsHistoryProvider = DoubleCheck.provider(PresenterModule_NotificationsHistoryFactory.create(mainPresenterModuleParam, notificationsHistoryPresenterProvider));
    }

    /**
     * Not cached: builds a new presenter with no constructor arguments, then sets its view-model
     * factory field. Each SearchWallpaperActivity injection gets its own presenter.
     */
    SearchWallpaperPresenter createSearchWallpaperPresenter() {
      return injectSearchWallpaperPresenter(SearchWallpaperPresenter_Factory.newInstance());
    }

    /**
     * Not cached: each call constructs a new ContainerPresenter with the root's cached Api.
     */
    ContainerPresenter createContainerPresenter() {
      return new ContainerPresenter(appComponentImpl.apiProvider.get());
    }

    /**
     * Not cached: constructed with the Api, then given the view-model factory and this component's
     * cached wallpaper-details tutorial.
     */
    DetailImagePresenter createDetailImagePresenter() {
      return injectDetailImagePresenter(DetailImagePresenter_Factory.newInstance(appComponentImpl.apiProvider.get()));
    }

    /**
     * Not cached: constructed with the Api, then given the cached wallpaper-install tutorial.
     */
    ImageInstallerPresenter createImageInstallerPresenter() {
      return injectImageInstallerPresenter(ImageInstallerPresenter_Factory.newInstance(appComponentImpl.apiProvider.get()));
    }

    /**
     * Empty body: the call leaves the receiver unchanged. The other receiver, PermissionDialog and
     * BaseIntentService methods here with empty bodies behave the same way.
     */
    @Override
    public void injectAutoStopVpnExpiredTimeReceiver(AutoStopVpnExpiredTimeReceiver receiver) {
    }

    /**
     * Sets the cached MainContract presenter. A second MainActivity injected through the same
     * component receives the same presenter object.
     */
    @Override
    public void injectMainActivity(MainActivity instance) {
      injectMainActivityMembers(instance);
    }

    /**
     * Uses provideCleanerMemoryProvider, the cached SectionCleanerMemoryContract presenter.
     */
    @Override
    public void injectSectionCleanerMemoryFragment(SectionCleanerMemoryFragment instance) {
      injectSectionCleanerMemoryFragmentMembers(instance);
    }

    @Override
    public void injectAccelerationDetailActivity(AccelerationDetailActivity instance) {
      injectAccelerationDetailActivityMembers(instance);
    }

    @Override
    public void injectPipProgressAccessibilityActivity(PipProgressAccessibilityActivity instance) {
      injectPipProgressAccessibilityActivityMembers(instance);
    }

    @Override
    public void injectWallpaperNewItemFragment(WallpaperNewItemFragment instance) {
      injectWallpaperNewItemFragmentMembers(instance);
    }

    @Override
    public void injectSectionSettingFragment(SectionSettingFragment instance) {
      injectSectionSettingFragmentMembers(instance);
    }

    @Override
    public void injectSmartControlPanelSettingFragment(SmartControlPanelSettingFragment instance) {
      injectSmartControlPanelSettingFragmentMembers(instance);
    }

    @Override
    public void injectSectionVPNFragment(SectionVPNFragment instance) {
      injectSectionVPNFragmentMembers(instance);
    }

    @Override
    public void injectCopyDialogFragment(CopyDialogFragment instance) {
      injectCopyDialogFragmentMembers(instance);
    }

    @Override
    public void injectLanguageFragment(LanguageFragment instance) {
      injectLanguageFragmentMembers(instance);
    }

    @Override
    public void injectWallpaperCategoryItemFragment(WallpaperCategoryItemFragment instance) {
      injectWallpaperCategoryItemFragmentMembers(instance);
    }

    @Override
    public void injectPipBatteryOptimizationActivity(PipBatteryOptimizationActivity instance) {
      injectPipBatteryOptimizationActivityMembers(instance);
    }

    @Override
    public void injectHideNotificationsFragment(HideNotificationsFragment instance) {
      injectHideNotificationsFragmentMembers(instance);
    }

    /**
     * Uses provideFewSpaceClearProvider, the cached FewSpaceCleanMemoryContract presenter.
     */
    @Override
    public void injectFewSpaceCleanMemoryActivity(FewSpaceCleanMemoryActivity instance) {
      injectFewSpaceCleanMemoryActivityMembers(instance);
    }

    @Override
    public void injectPermissionDialog(PermissionDialog dialog) {
    }

    @Override
    public void injectSectionManagerFragment(SectionManagerFragment instance) {
      injectSectionManagerFragmentMembers(instance);
    }

    @Override
    public void injectWallpaperHistoryItemFragment(WallpaperHistoryItemFragment instance) {
      injectWallpaperHistoryItemFragmentMembers(instance);
    }

    @Override
    public void injectEndingUseFreeVPNTimerReceiver(EndingUseFreeVPNTimerReceiver receiver) {
    }

    @Override
    public void injectRenameDialogFragment(RenameDialogFragment instance) {
      injectRenameDialogFragmentMembers(instance);
    }

    @Override
    public void injectDeleteDialogFragment(DeleteDialogFragment instance) {
      injectDeleteDialogFragmentMembers(instance);
    }

    @Override
    public void injectWallpaperRandomItemFragment(WallpaperRandomItemFragment instance) {
      injectWallpaperRandomItemFragmentMembers(instance);
    }

    @Override
    public void injectAutoDismissNotificationReceiver(AutoDismissNotificationReceiver receiver) {
    }

    /**
     * Sets only root-level repositories. Any presenter component therefore gives the listener the
     * same three objects.
     */
    @Override
    public void injectNotificationListener(NotificationListener instance) {
      injectNotificationListenerMembers(instance);
    }

    @Override
    public void injectDetailsFragment(DetailsFragment instance) {
      injectDetailsFragmentMembers(instance);
    }

    @Override
    public void injectNotificationsHistoryFragment(NotificationsHistoryFragment instance) {
      injectNotificationsHistoryFragmentMembers(instance);
    }

    @Override
    public void injectIgnoredAppsListActivity(IgnoredAppsListActivity instance) {
      injectIgnoredAppsListActivityMembers(instance);
    }

    @Override
    public void injectWallpaperFavoriteItemFragment(WallpaperFavoriteItemFragment instance) {
      injectWallpaperFavoriteItemFragmentMembers(instance);
    }

    @Override
    public void injectIgnoredAppsActivity(IgnoredAppsActivity instance) {
      injectIgnoredAppsActivityMembers(instance);
    }

    @Override
    public void injectAutoCancelTimerUseVPNReceiver(AutoCancelTimerUseVPNReceiver receiver) {
    }

    @Override
    public void injectSearchWallpaperActivity(SearchWallpaperActivity instance) {
      injectSearchWallpaperActivityMembers(instance);
    }

    @Override
    public void injectNotificationHistoryDetailsActivity(NotificationHistoryDetailsActivity instance) {
      injectNotificationHistoryDetailsActivityMembers(instance);
    }

    /**
     * Uses provideCleanerAppsUsageProvider, the cached SectionAppsUsageContract presenter.
     */
    @Override
    public void injectSectionAppsUsageFragment(SectionAppsUsageFragment instance) {
      injectSectionAppsUsageFragmentMembers(instance);
    }

    /**
     * Uses provideCleanerAccelerationProvider, the cached SectionAccelerationContract presenter.
     */
    @Override
    public void injectSectionAccelerationFragment(SectionAccelerationFragment instance) {
      injectSectionAccelerationFragmentMembers(instance);
    }

    /**
     * Uses provideCleanerCoolerNewProvider, the cached SectionCoolerContract presenter.
     */
    @Override
    public void injectSectionCoolerFragment(SectionCoolerFragment instance) {
      injectSectionCoolerFragmentMembers(instance);
    }

    @Override
    public void injectBatteryOptimizerDetailActivity(BatteryOptimizerDetailActivity instance) {
      injectBatteryOptimizerDetailActivityMembers(instance);
    }

    @Override
    public void injectCleanerMemoryDetailActivity(CleanerMemoryDetailActivity instance) {
      injectCleanerMemoryDetailActivityMembers(instance);
    }

    @Override
    public void injectAccelerationRamNotificationReceiver(AccelerationRamNotificationReceiver receiver) {
    }

    @Override
    public void injectExtractDialogFragment(ExtractDialogFragment instance) {
      injectExtractDialogFragmentMembers(instance);
    }

    /**
     * Uses provideCopyProvider, the cached FileWorkContract presenter.
     */
    @Override
    public void injectFileWorkActivity(FileWorkActivity instance) {
      injectFileWorkActivityMembers(instance);
    }

    @Override
    public void injectDetailCategoryActivity(DetailCategoryActivity instance) {
      injectDetailCategoryActivityMembers(instance);
    }

    @Override
    public void injectClearNotificationsActivity(ClearNotificationsActivity instance) {
      injectClearNotificationsActivityMembers(instance);
    }

    @Override
    public void injectPipCoolingActivity(PipCoolingActivity instance) {
      injectPipCoolingActivityMembers(instance);
    }

    @Override
    public void injectDetailImageActivity(DetailImageActivity instance) {
      injectDetailImageActivityMembers(instance);
    }

    @Override
    public void injectContainerActivity(ContainerActivity instance) {
      injectContainerActivityMembers(instance);
    }

    @Override
    public void injectMoveDialogFragment(MoveDialogFragment instance) {
      injectMoveDialogFragmentMembers(instance);
    }

    @Override
    public void injectFilesPCActivity(FilesPCActivity instance) {
      injectFilesPCActivityMembers(instance);
    }

    @Override
    public void injectBaseReceiver(BaseReceiver receiver) {
    }

    @Override
    public void injectImageViewerActivity(ImageViewerActivity instance) {
      injectImageViewerActivityMembers(instance);
    }

    @Override
    public void injectCoolerDetailActivity(CoolerDetailActivity instance) {
      injectCoolerDetailActivityMembers(instance);
    }

    @Override
    public void injectWallpaperBestItemFragment(WallpaperBestItemFragment instance) {
      injectWallpaperBestItemFragmentMembers(instance);
    }

    @Override
    public void injectCompressDialogFragment(CompressDialogFragment instance) {
      injectCompressDialogFragmentMembers(instance);
    }

    @Override
    public void injectNotificationDismissNotificationReceiver(NotificationDismissNotificationReceiver receiver) {
    }

    @Override
    public void injectGroupNotificationsFragment(GroupNotificationsFragment instance) {
      injectGroupNotificationsFragmentMembers(instance);
    }

    @Override
    public void injectUpdateAppOpenAdReceiver(UpdateAppOpenAdReceiver receiver) {
    }

    @Override
    public void injectNotificationsFragment(NotificationsFragment instance) {
      injectNotificationsFragmentMembers(instance);
    }

    @Override
    public void injectSectionDisableAdsFragment(SectionDisableAdsFragment instance) {
      // Sets the presenter inline rather than through a private helper; the result is the same
      // cached ads-section presenter.
      SectionDisableAdsFragment_MembersInjector.injectPresenter(instance, provideSectionDisableAdsProvider.get());
    }

    @Override
    public void injectRetentionNotificationReceiver(RetentionNotificationReceiver receiver) {
    }

    @Override
    public void injectAccelerationSettingFragment(AccelerationSettingFragment instance) {
      injectAccelerationSettingFragmentMembers(instance);
    }

    @Override
    public void injectMultimediaFragment(MultimediaFragment instance) {
      injectMultimediaFragmentMembers(instance);
    }

    @Override
    public void injectSectionNotificationsManagerFragment(SectionNotificationsManagerFragment instance) {
      injectSectionNotificationsManagerFragmentMembers(instance);
    }

    @Override
    public void injectImageInstallerActivity(ImageInstallerActivity instance) {
      injectImageInstallerActivityMembers(instance);
    }

    @Override
    public void injectGeneralFragment(GeneralFragment instance) {
      injectGeneralFragmentMembers(instance);
    }

    /**
     * Uses provideFewSpaceLetClearProvider, the cached FewSpaceContract presenter.
     */
    @Override
    public void injectFewSpaceActivity(FewSpaceActivity instance) {
      injectFewSpaceActivityMembers(instance);
    }

    @Override
    public void injectChooseVPNServerActivity(ChooseVPNServerActivity instance) {
      injectChooseVPNServerActivityMembers(instance);
    }

    @Override
    public void injectSectionBatteryOptimizerFragment(SectionBatteryOptimizerFragment instance) {
      injectSectionBatteryOptimizerFragmentMembers(instance);
    }

    @Override
    public void injectBaseIntentService(BaseIntentService service) {
    }

    @Override
    public void injectClearMemorySettingFragment(ClearMemorySettingFragment instance) {
      injectClearMemorySettingFragmentMembers(instance);
    }

    @Override
    public void injectCopyFromDialogFragment(CopyFromDialogFragment instance) {
      injectCopyFromDialogFragmentMembers(instance);
    }

    @Override
    public void injectSectionWallpaperFragment(SectionWallpaperFragment instance) {
      injectSectionWallpaperFragmentMembers(instance);
    }

    @Override
    public void injectDeleteApkFileNotificationReceiver(DeleteApkFileNotificationReceiver receiver) {
    }

    @Override
    public void injectAppsUsageDetailActivity(AppsUsageDetailActivity instance) {
      injectAppsUsageDetailActivityMembers(instance);
    }

    /**
     * Pattern for the helpers below: take the presenter from a cached provider or create it, pass
     * it to the MembersInjector's static setter, and return the same instance.
     */
    @SuppressWarnings("unchecked")
    private IgnoredAppsActivity injectIgnoredAppsActivityMembers(IgnoredAppsActivity instance) {
      IgnoredAppsActivity_MembersInjector.injectPresenter(instance, provideIgnoredAppsProvider.get());
      return instance;
    }

    @SuppressWarnings("unchecked")
    private ClearNotificationsActivity injectClearNotificationsActivityMembers(
        ClearNotificationsActivity instance) {
      ClearNotificationsActivity_MembersInjector.injectPresenter(instance, provideClearNotificationsProvider.get());
      return instance;
    }

    @SuppressWarnings("unchecked")
    private NotificationHistoryDetailsActivity injectNotificationHistoryDetailsActivityMembers(
        NotificationHistoryDetailsActivity instance) {
      NotificationHistoryDetailsActivity_MembersInjector.injectPresenter(instance, provideNotificationHistoryDetailsProvider.get());
      return instance;
    }

    /**
     * All three repositories come from the root's cached providers, in the order history, blocked,
     * last.
     */
    private NotificationListener injectNotificationListenerMembers(NotificationListener instance) {
      NotificationListener_MembersInjector.injectNotificationsHistoryRepository(instance, appComponentImpl.notificationsHistoryDBRepositoryProvider.get());
      NotificationListener_MembersInjector.injectBlockedNotificationsRepository(instance, appComponentImpl.blockedNotificationsAppDBRepositoryProvider.get());
      NotificationListener_MembersInjector.injectLastNotificationsRepository(instance, appComponentImpl.lastNotificationsDBRepositoryProvider.get());
      return instance;
    }

    @SuppressWarnings("unchecked")
    private SectionNotificationsManagerFragment injectSectionNotificationsManagerFragmentMembers(
        SectionNotificationsManagerFragment instance) {
      SectionNotificationsManagerFragment_MembersInjector.injectPresenter(instance, provideSectionNotificationsManagerProvider.get());
      return instance;
    }

    @SuppressWarnings("unchecked")
    private GroupNotificationsFragment injectGroupNotificationsFragmentMembers(
        GroupNotificationsFragment instance) {
      GroupNotificationsFragment_MembersInjector.injectPresenter(instance, provideGroupNotificationsProvider.get());
      return instance;
    }

    @SuppressWarnings("unchecked")
    private HideNotificationsFragment injectHideNotificationsFragmentMembers(
        HideNotificationsFragment instance) {
      HideNotificationsFragment_MembersInjector.injectPresenter(instance, provideHideNotificationsProvider.get());
      return instance;
    }

    @SuppressWarnings("unchecked")
    private NotificationsHistoryFragment injectNotificationsHistoryFragmentMembers(
        NotificationsHistoryFragment instance) {
      NotificationsHistoryFragment_MembersInjector.injectPresenter(instance, provideNotificationsHistoryProvider.get());
      return instance;
    }

    @SuppressWarnings("unchecked")
    private IgnoredAppsListActivity injectIgnoredAppsListActivityMembers(IgnoredAppsListActivity instance) {
      IgnoredAppsListActivity_MembersInjector.injectPresenter(instance, provideIgnoredListAppsProvider.get());
      return instance;
    }

    @SuppressWarnings("unchecked")
    private DetailCategoryActivity injectDetailCategoryActivityMembers(DetailCategoryActivity instance) {
      // A new DetailCategoryPresenter is created on every injection and is not cached in this
      // component.
      DetailCategoryActivity_MembersInjector.injectPresenter(instance, new DetailCategoryPresenter());
      return instance;
    }

    @SuppressWarnings("unchecked")
    private SectionWallpaperFragment injectSectionWallpaperFragmentMembers(
        SectionWallpaperFragment instance) {
      SectionWallpaperFragment_MembersInjector.injectPresenter(instance, provideSectionWallpaperProvider.get());
      return instance;
    }

    @SuppressWarnings("unchecked")
    private WallpaperCategoryItemFragment injectWallpaperCategoryItemFragmentMembers(
        WallpaperCategoryItemFragment instance) {
      WallpaperCategoryItemFragment_MembersInjector.injectPresenter(instance, provideWallpaperCategoryProvider.get());
      return instance;
    }

    @SuppressWarnings("unchecked")
    private WallpaperHistoryItemFragment injectWallpaperHistoryItemFragmentMembers(
        WallpaperHistoryItemFragment instance) {
      WallpaperHistoryItemFragment_MembersInjector.injectPresenter(instance, provideWallpaperHistoryProvider.get());
      return instance;
    }

    @SuppressWarnings("unchecked")
    private WallpaperBestItemFragment injectWallpaperBestItemFragmentMembers(
        WallpaperBestItemFragment instance) {
      WallpaperBestItemFragment_MembersInjector.injectPresenter(instance, provideWallpaperBestProvider.get());
      return instance;
    }

    @SuppressWarnings("unchecked")
    private WallpaperNewItemFragment injectWallpaperNewItemFragmentMembers(
        WallpaperNewItemFragment instance) {
      WallpaperNewItemFragment_MembersInjector.injectPresenter(instance, provideWallpaperNewWallpaperProvider.get());
      return instance;
    }

    @SuppressWarnings("unchecked")
    private WallpaperRandomItemFragment injectWallpaperRandomItemFragmentMembers(
        WallpaperRandomItemFragment instance) {
      WallpaperRandomItemFragment_MembersInjector.injectPresenter(instance, provideWallpaperRandomProvider.get());
      return instance;
    }

    @SuppressWarnings("unchecked")
    private WallpaperFavoriteItemFragment injectWallpaperFavoriteItemFragmentMembers(
        WallpaperFavoriteItemFragment instance) {
      WallpaperFavoriteItemFragment_MembersInjector.injectPresenter(instance, provideWallpaperFavoriteProvider.get());
      return instance;
    }

    @SuppressWarnings("unchecked")
    private SectionSettingFragment injectSectionSettingFragmentMembers(SectionSettingFragment instance) {
      SectionSettingFragment_MembersInjector.injectPresenter(instance, provideSectionSettingProvider.get());
      return instance;
    }

    @SuppressWarnings("unchecked")
    private SectionVPNFragment injectSectionVPNFragmentMembers(SectionVPNFragment instance) {
      SectionVPNFragment_MembersInjector.injectPresenter(instance, provideSectionVpnProvider.get());
      return instance;
    }

    @SuppressWarnings("unchecked")
    private ChooseVPNServerActivity injectChooseVPNServerActivityMembers(ChooseVPNServerActivity instance) {
      // A new ChooseVPNServerPresenter is created on every injection.
      ChooseVPNServerActivity_MembersInjector.injectPresenter(instance, new ChooseVPNServerPresenter());
      return instance;
    }

    @SuppressWarnings("unchecked")
    private SectionCleanerMemoryFragment injectSectionCleanerMemoryFragmentMembers(
        SectionCleanerMemoryFragment instance) {
      SectionCleanerMemoryFragment_MembersInjector.injectPresenter(instance, provideCleanerMemoryProvider.get());
      return instance;
    }

    @SuppressWarnings("unchecked")
    private CleanerMemoryDetailActivity injectCleanerMemoryDetailActivityMembers(
        CleanerMemoryDetailActivity instance) {
      CleanerMemoryDetailActivity_MembersInjector.injectPresenter(instance, provideCleanerMemoryDetailProvider.get());
      return instance;
    }

    private SectionAccelerationFragment injectSectionAccelerationFragmentMembers(
        SectionAccelerationFragment instance) {
      SectionAccelerationFragment_MembersInjector.injectPresenter(instance, provideCleanerAccelerationProvider.get());
      return instance;
    }

    private SectionCoolerFragment injectSectionCoolerFragmentMembers(
        SectionCoolerFragment instance) {
      SectionCoolerFragment_MembersInjector.injectPresenter(instance, provideCleanerCoolerNewProvider.get());
      return instance;
    }

    @SuppressWarnings("unchecked")
    private SectionAppsUsageFragment injectSectionAppsUsageFragmentMembers(
        SectionAppsUsageFragment instance) {
      SectionAppsUsageFragment_MembersInjector.injectPresenter(instance, provideCleanerAppsUsageProvider.get());
      return instance;
    }

    @SuppressWarnings("unchecked")
    private AppsUsageDetailActivity injectAppsUsageDetailActivityMembers(AppsUsageDetailActivity instance) {
      AppsUsageDetailActivity_MembersInjector.injectPresenter(instance, provideAppsUsageDetailProvider.get());
      return instance;
    }

    @SuppressWarnings("unchecked")
    private MultimediaFragment injectMultimediaFragmentMembers(MultimediaFragment instance) {
      // The cached multimedia presenter. Several MultimediaFragment instances injected through one
      // component share it.
      MultimediaFragment_MembersInjector.injectPresenter(instance, provideManagerMultimediaProvider.get());
      return instance;
    }

    @SuppressWarnings("unchecked")
    private SectionManagerFragment injectSectionManagerFragmentMembers(SectionManagerFragment instance) {
      SectionManagerFragment_MembersInjector.injectPresenter(instance, provideSectionManagerProvider.get());
      return instance;
    }

    @SuppressWarnings("unchecked")
    private FilesPCActivity injectFilesPCActivityMembers(FilesPCActivity instance) {
      FilesPCActivity_MembersInjector.injectPresenter(instance, provideFilesPCProvider.get());
      return instance;
    }

    @SuppressWarnings("unchecked")
    private FileWorkActivity injectFileWorkActivityMembers(FileWorkActivity instance) {
      // FileWorkActivity receives the presenter cached in provideCopyProvider.
      FileWorkActivity_MembersInjector.injectPresenter(instance, provideCopyProvider.get());
      return instance;
    }

    @SuppressWarnings("unchecked")
    private RenameDialogFragment injectRenameDialogFragmentMembers(RenameDialogFragment instance) {
      RenameDialogFragment_MembersInjector.injectPresenter(instance, provideRenameDialogProvider.get());
      return instance;
    }

    @SuppressWarnings("unchecked")
    private DeleteDialogFragment injectDeleteDialogFragmentMembers(DeleteDialogFragment instance) {
      DeleteDialogFragment_MembersInjector.injectPresenter(instance, provideDeleteDialogProvider.get());
      return instance;
    }

    @SuppressWarnings("unchecked")
    private MoveDialogFragment injectMoveDialogFragmentMembers(MoveDialogFragment instance) {
      MoveDialogFragment_MembersInjector.injectPresenter(instance, provideMoveDialogProvider.get());
      return instance;
    }

    @SuppressWarnings("unchecked")
    private CopyDialogFragment injectCopyDialogFragmentMembers(CopyDialogFragment instance) {
      CopyDialogFragment_MembersInjector.injectPresenter(instance, provideCopyDialogProvider.get());
      return instance;
    }

    @SuppressWarnings("unchecked")
    private CopyFromDialogFragment injectCopyFromDialogFragmentMembers(CopyFromDialogFragment instance) {
      CopyFromDialogFragment_MembersInjector.injectPresenter(instance, provideCopyFromDialogProvider.get());
      return instance;
    }

    @SuppressWarnings("unchecked")
    private DetailsFragment injectDetailsFragmentMembers(DetailsFragment instance) {
      DetailsFragment_MembersInjector.injectPresenter(instance, provideDetailsDialogProvider.get());
      return instance;
    }

    @SuppressWarnings("unchecked")
    private ImageViewerActivity injectImageViewerActivityMembers(ImageViewerActivity instance) {
      ImageViewerActivity_MembersInjector.injectPresenter(instance, provideImageViewerProvider.get());
      return instance;
    }

    @SuppressWarnings("unchecked")
    private CompressDialogFragment injectCompressDialogFragmentMembers(CompressDialogFragment instance) {
      CompressDialogFragment_MembersInjector.injectPresenter(instance, provideSetCompressDialogProvider.get());
      return instance;
    }

    @SuppressWarnings("unchecked")
    private ExtractDialogFragment injectExtractDialogFragmentMembers(ExtractDialogFragment instance) {
      ExtractDialogFragment_MembersInjector.injectPresenter(instance, provideSetExtractDialogProvider.get());
      return instance;
    }

    @SuppressWarnings("unchecked")
    private GeneralFragment injectGeneralFragmentMembers(GeneralFragment instance) {
      GeneralFragment_MembersInjector.injectPresenter(instance, provideSettingGeneralProvider.get());
      return instance;
    }

    @SuppressWarnings("unchecked")
    private LanguageFragment injectLanguageFragmentMembers(LanguageFragment instance) {
      LanguageFragment_MembersInjector.injectPresenter(instance, provideSettingLanguageProvider.get());
      return instance;
    }

    @SuppressWarnings("unchecked")
    private AccelerationSettingFragment injectAccelerationSettingFragmentMembers(
        AccelerationSettingFragment instance) {
      AccelerationSettingFragment_MembersInjector.injectPresenter(instance, provideSettingAccelerationProvider.get());
      return instance;
    }

    @SuppressWarnings("unchecked")
    private ClearMemorySettingFragment injectClearMemorySettingFragmentMembers(
        ClearMemorySettingFragment instance) {
      ClearMemorySettingFragment_MembersInjector.injectPresenter(instance, provideSettingClearMemoryProvider.get());
      return instance;
    }

    @SuppressWarnings("unchecked")
    private NotificationsFragment injectNotificationsFragmentMembers(NotificationsFragment instance) {
      NotificationsFragment_MembersInjector.injectPresenter(instance, provideSettingNotificationProvider.get());
      return instance;
    }

    @SuppressWarnings("unchecked")
    private SmartControlPanelSettingFragment injectSmartControlPanelSettingFragmentMembers(
        SmartControlPanelSettingFragment instance) {
      SmartControlPanelSettingFragment_MembersInjector.injectPresenter(instance, provideSettingSmartControlPanelProvider.get());
      return instance;
    }

    @SuppressWarnings("unchecked")
    private SectionBatteryOptimizerFragment injectSectionBatteryOptimizerFragmentMembers(
        SectionBatteryOptimizerFragment instance) {
      SectionBatteryOptimizerFragment_MembersInjector.injectPresenter(instance, provideSectionBatteryOptimizationProvider.get());
      return instance;
    }

    @SuppressWarnings("unchecked")
    private CoolerDetailActivity injectCoolerDetailActivityMembers(CoolerDetailActivity instance) {
      CoolerDetailActivity_MembersInjector.injectPresenter(instance, provideCoolerDetailProvider.get());
      return instance;
    }

    @SuppressWarnings("unchecked")
    private BatteryOptimizerDetailActivity injectBatteryOptimizerDetailActivityMembers(
        BatteryOptimizerDetailActivity instance) {
      BatteryOptimizerDetailActivity_MembersInjector.injectPresenter(instance, provideBatteryOptimizerDetailProvider.get());
      return instance;
    }

    @SuppressWarnings("unchecked")
    private PipCoolingActivity injectPipCoolingActivityMembers(PipCoolingActivity instance) {
      // A new PipCoolingPresenter is created on every injection.
      PipCoolingActivity_MembersInjector.injectPresenter(instance, new PipCoolingPresenter());
      return instance;
    }

    @SuppressWarnings("unchecked")
    private PipBatteryOptimizationActivity injectPipBatteryOptimizationActivityMembers(
        PipBatteryOptimizationActivity instance) {
      // A new PipBatteryOptimizationPresenter is created on every injection.
      PipBatteryOptimizationActivity_MembersInjector.injectPresenter(instance, new PipBatteryOptimizationPresenter());
      return instance;
    }

    @SuppressWarnings("unchecked")
    private PipProgressAccessibilityActivity injectPipProgressAccessibilityActivityMembers(
        PipProgressAccessibilityActivity instance) {
      // A new PipProgressAccessibilityPresenter is created on every injection.
      PipProgressAccessibilityActivity_MembersInjector.injectPresenter(instance, new PipProgressAccessibilityPresenter());
      return instance;
    }

    @SuppressWarnings("unchecked")
    private FewSpaceActivity injectFewSpaceActivityMembers(FewSpaceActivity instance) {
      FewSpaceActivity_MembersInjector.injectPresenter(instance, provideFewSpaceLetClearProvider.get());
      return instance;
    }

    @SuppressWarnings("unchecked")
    private FewSpaceCleanMemoryActivity injectFewSpaceCleanMemoryActivityMembers(
        FewSpaceCleanMemoryActivity instance) {
      FewSpaceCleanMemoryActivity_MembersInjector.injectPresenter(instance, provideFewSpaceClearProvider.get());
      return instance;
    }

    @SuppressWarnings("unchecked")
    private AccelerationDetailActivity injectAccelerationDetailActivityMembers(
        AccelerationDetailActivity instance) {
      AccelerationDetailActivity_MembersInjector.injectPresenter(instance, provideAccelerationDetailProvider.get());
      return instance;
    }

    @SuppressWarnings("unchecked")
    private SearchWallpaperActivity injectSearchWallpaperActivityMembers(SearchWallpaperActivity instance) {
      // Goes through createSearchWallpaperPresenter, so each injection builds and fills a new
      // presenter.
      SearchWallpaperActivity_MembersInjector.injectPresenter(instance, createSearchWallpaperPresenter());
      return instance;
    }

    @SuppressWarnings("unchecked")
    private ContainerActivity injectContainerActivityMembers(ContainerActivity instance) {
      // Each injection gets a new ContainerPresenter built with the cached Api.
      ContainerActivity_MembersInjector.injectPresenter(instance, createContainerPresenter());
      return instance;
    }

    @SuppressWarnings("unchecked")
    private DetailImageActivity injectDetailImageActivityMembers(DetailImageActivity instance) {
      // Each injection gets a new DetailImagePresenter, filled in by injectDetailImagePresenter.
      DetailImageActivity_MembersInjector.injectPresenter(instance, createDetailImagePresenter());
      return instance;
    }

    @SuppressWarnings("unchecked")
    private ImageInstallerActivity injectImageInstallerActivityMembers(ImageInstallerActivity instance) {
      ImageInstallerActivity_MembersInjector.injectPresenter(instance, createImageInstallerPresenter());
      return instance;
    }

    @SuppressWarnings("unchecked")
    private MainActivity injectMainActivityMembers(MainActivity instance) {
      MainActivity_MembersInjector.injectPresenter(instance, provideMainProvider.get());
      return instance;
    }

    @SuppressWarnings("unchecked")
    private SearchWallpaperPresenter injectSearchWallpaperPresenter(SearchWallpaperPresenter instance) {
      // Sets the root's cached view-model factory on a presenter that was constructed without it.
      SearchWallpaperPresenter_MembersInjector.injectViewModelFactory(instance, appComponentImpl.viewModelFactoryProvider.get());
      return instance;
    }

    @SuppressWarnings("unchecked")
    private DetailImagePresenter injectDetailImagePresenter(DetailImagePresenter instance) {
      // Sets two fields after construction: the root's view-model factory, and this component's
      // cached details tutorial, which is shared by every DetailImagePresenter created here.
      DetailImagePresenter_MembersInjector.injectViewModelFactory(instance, appComponentImpl.viewModelFactoryProvider.get());
      DetailImagePresenter_MembersInjector.injectTutorial(instance, provideWallpaperDetailsTutorialProvider.get());
      return instance;
    }

    @SuppressWarnings("unchecked")
    private ImageInstallerPresenter injectImageInstallerPresenter(ImageInstallerPresenter instance) {
      // Sets only the tutorial field; the Api was already passed to the constructor in
      // createImageInstallerPresenter.
      ImageInstallerPresenter_MembersInjector.injectTutorial(instance, provideWallpaperInstallTutorialProvider.get());
      return instance;
    }
  }
}
