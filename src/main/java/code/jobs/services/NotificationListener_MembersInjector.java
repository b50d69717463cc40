/*
 * Sets the three repository fields of a NotificationListener, one static method per field. Each
 * method assigns its argument straight to the field, so the fields must be reachable from this
 * package. No argument is checked, so a null is stored as given.
 */
package code.jobs.services;

import code.data.database.app.BlockedNotificationsAppDBRepository;
import code.data.database.notification.LastNotificationsDBRepository;
import code.data.database.notification.NotificationsHistoryDBRepository;


public final class NotificationListener_MembersInjector {
  public static void injectBlockedNotificationsRepository(NotificationListener instance,
      BlockedNotificationsAppDBRepository blockedNotificationsRepository) {
    // Writing the field again replaces the earlier repository without any check.
    instance.blockedNotificationsRepository = blockedNotificationsRepository;
  }

  public static void injectLastNotificationsRepository(NotificationListener instance,
      LastNotificationsDBRepository lastNotificationsRepository) {
    instance.lastNotificationsRepository = lastNotificationsRepository;
  }

  public static void injectNotificationsHistoryRepository(NotificationListener instance,
      NotificationsHistoryDBRepository notificationsHistoryRepository) {
    instance.notificationsHistoryRepository = notificationsHistoryRepository;
  }
}
