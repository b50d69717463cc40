/*
 * Assigns the four repository fields of an OnUninstallAppNotificationWorker, one static method per
 * field. Each is a plain field write with no null check, so a repeated call replaces the earlier
 * value.
 */
package code.jobs.services.workers;

import code.data.database.app.AppDBRepository;
import code.data.database.app.ClearedCacheAppDBRepository;
import code.data.database.app.ClearedTrashAppDBRepository;
import code.data.database.file.FileDBRepository;


public final class OnUninstallAppNotificationWorker_MembersInjector {
  public static void injectAppRepository(OnUninstallAppNotificationWorker instance,
      AppDBRepository appRepository) {
    instance.appRepository = appRepository;
  }

  public static void injectFileRepository(OnUninstallAppNotificationWorker instance,
      FileDBRepository fileRepository) {
    instance.fileRepository = fileRepository;
  }

  public static void injectClearedCacheRepository(OnUninstallAppNotificationWorker instance,
      ClearedCacheAppDBRepository clearedCacheRepository) {
    // Fills clearedCacheAppDBRepository, a field name that differs from the parameter name.
    instance.clearedCacheAppDBRepository = clearedCacheRepository;
  }

  public static void injectClearedTrashRepository(OnUninstallAppNotificationWorker instance,
      ClearedTrashAppDBRepository clearedTrashRepository) {
    // Likewise targets clearedTrashAppDBRepository.
    instance.clearedTrashAppDBRepository = clearedTrashRepository;
  }
}
