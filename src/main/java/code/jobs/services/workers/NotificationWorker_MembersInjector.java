/*
 * Assigns the three repository fields of a NotificationWorker, one static method per field, with
 * no null check.
 */
package code.jobs.services.workers;

import code.data.database.app.ClearedCacheAppDBRepository;
import code.data.database.app.ClearedTrashAppDBRepository;
import code.data.database.file.FileDBRepository;


public final class NotificationWorker_MembersInjector {
  public static void injectFileRepository(NotificationWorker instance,
      FileDBRepository fileRepository) {
    instance.fileRepository = fileRepository;
  }

  public static void injectClearedCacheRepository(NotificationWorker instance,
      ClearedCacheAppDBRepository clearedCacheRepository) {
    // The parameter name differs from the field it fills, so searches by name must use
    // clearedCacheAppDBRepository.
    instance.clearedCacheAppDBRepository = clearedCacheRepository;
  }

  public static void injectClearedTrashRepository(NotificationWorker instance,
      ClearedTrashAppDBRepository clearedTrashRepository) {
    // As above, the value lands in the field clearedTrashAppDBRepository.
    instance.clearedTrashAppDBRepository = clearedTrashRepository;
  }
}
