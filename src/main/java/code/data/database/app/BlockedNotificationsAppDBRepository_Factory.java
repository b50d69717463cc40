/*
 * Builds BlockedNotificationsAppDBRepository instances for dependency injection: create stores the
 * dao provider, and each get() call passes the dao from that provider to the constructor through
 * newInstance, so every call returns a new repository.
 */
package code.data.database.app;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class BlockedNotificationsAppDBRepository_Factory
    implements Factory<BlockedNotificationsAppDBRepository> {
  private final Provider<BlockedNotificationsAppDBDao> daoProvider;

  private BlockedNotificationsAppDBRepository_Factory(
      Provider<BlockedNotificationsAppDBDao> daoProvider) {
    this.daoProvider = daoProvider;
  }

  @Override
  public BlockedNotificationsAppDBRepository get() {
    // The dao is requested from its provider on each call rather than captured when the factory is
    // created.
    return newInstance(daoProvider.get());
  }

  public static BlockedNotificationsAppDBRepository_Factory create(
      Provider<BlockedNotificationsAppDBDao> daoProvider) {
    return new BlockedNotificationsAppDBRepository_Factory(daoProvider);
  }

  /**
   * Proxies {@link BlockedNotificationsAppDBRepository#BlockedNotificationsAppDBRepository(BlockedNotificationsAppDBDao)}.
   */
  public static BlockedNotificationsAppDBRepository newInstance(
      BlockedNotificationsAppDBDao dao) {
    return new BlockedNotificationsAppDBRepository(dao);
  }
}
