/*
 * Builds IgnoredAppDBRepository instances for dependency injection: create keeps the dao provider,
 * and every get() call obtains a dao from it and constructs a new repository through newInstance,
 * caching nothing.
 */
package code.data.database.app;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class IgnoredAppDBRepository_Factory implements Factory<IgnoredAppDBRepository> {
  private final Provider<IgnoredAppDBDao> daoProvider;

  private IgnoredAppDBRepository_Factory(Provider<IgnoredAppDBDao> daoProvider) {
    this.daoProvider = daoProvider;
  }

  @Override
  public IgnoredAppDBRepository get() {
    return newInstance(daoProvider.get());
  }

  public static IgnoredAppDBRepository_Factory create(Provider<IgnoredAppDBDao> daoProvider) {
    return new IgnoredAppDBRepository_Factory(daoProvider);
  }

  /** Proxies {@link IgnoredAppDBRepository#IgnoredAppDBRepository(IgnoredAppDBDao)}. */
  public static IgnoredAppDBRepository newInstance(IgnoredAppDBDao dao) {
    return new IgnoredAppDBRepository(dao);
  }
}
