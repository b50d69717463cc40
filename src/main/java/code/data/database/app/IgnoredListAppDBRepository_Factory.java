/*
 * Builds IgnoredListAppDBRepository instances for dependency injection: create keeps the dao
 * provider, and every get() call obtains an IgnoredListAppDBDao from it and constructs a new
 * repository through newInstance, with no caching between calls.
 */
package code.data.database.app;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class IgnoredListAppDBRepository_Factory
    implements Factory<IgnoredListAppDBRepository> {
  private final Provider<IgnoredListAppDBDao> daoProvider;

  private IgnoredListAppDBRepository_Factory(Provider<IgnoredListAppDBDao> daoProvider) {
    this.daoProvider = daoProvider;
  }

  @Override
  public IgnoredListAppDBRepository get() {
    return newInstance(daoProvider.get());
  }

  public static IgnoredListAppDBRepository_Factory create(
      Provider<IgnoredListAppDBDao> daoProvider) {
    return new IgnoredListAppDBRepository_Factory(daoProvider);
  }

  /**
   * Proxies {@link IgnoredListAppDBRepository#IgnoredListAppDBRepository(IgnoredListAppDBDao)}.
   */
  public static IgnoredListAppDBRepository newInstance(
      IgnoredListAppDBDao dao) {
    return new IgnoredListAppDBRepository(dao);
  }
}
