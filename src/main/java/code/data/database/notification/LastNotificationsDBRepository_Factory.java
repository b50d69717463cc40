/*
 * Builds LastNotificationsDBRepository objects around a LastNotificationsDBDao. create stores the
 * DAO provider, get resolves it per call, and newInstance forwards the DAO to the repository
 * constructor.
 */
package code.data.database.notification;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class LastNotificationsDBRepository_Factory implements Factory<LastNotificationsDBRepository> {
  private final Provider<LastNotificationsDBDao> daoLastProvider;

  private LastNotificationsDBRepository_Factory(
      Provider<LastNotificationsDBDao> daoLastProvider) {
    this.daoLastProvider = daoLastProvider;
  }

  @Override
  public LastNotificationsDBRepository get() {
    // Nothing is retained between calls, so two get calls give two repositories, possibly sharing
    // one DAO if its provider is scoped.
    return newInstance(daoLastProvider.get());
  }

  public static LastNotificationsDBRepository_Factory create(
      Provider<LastNotificationsDBDao> daoLastProvider) {
    return new LastNotificationsDBRepository_Factory(daoLastProvider);
  }

  public static LastNotificationsDBRepository newInstance(LastNotificationsDBDao daoLast) {
    return new LastNotificationsDBRepository(daoLast);
  }
}
