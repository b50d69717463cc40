/*
 * Builds NotificationsHistoryDBRepository objects around a NotificationsHistoryDBDao. create
 * captures the DAO provider, get resolves it on each call, and newInstance hands the DAO to the
 * repository constructor.
 */
package code.data.database.notification;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class NotificationsHistoryDBRepository_Factory implements Factory<NotificationsHistoryDBRepository> {
  private final Provider<NotificationsHistoryDBDao> daoProvider;

  private NotificationsHistoryDBRepository_Factory(
      Provider<NotificationsHistoryDBDao> daoProvider) {
    this.daoProvider = daoProvider;
  }

  @Override
  public NotificationsHistoryDBRepository get() {
    // A new repository is made per call; only the DAO may be reused, depending on how its provider
    // is bound.
    return newInstance(daoProvider.get());
  }

  public static NotificationsHistoryDBRepository_Factory create(
      Provider<NotificationsHistoryDBDao> daoProvider) {
    return new NotificationsHistoryDBRepository_Factory(daoProvider);
  }

  public static NotificationsHistoryDBRepository newInstance(NotificationsHistoryDBDao dao) {
    return new NotificationsHistoryDBRepository(dao);
  }
}
