package code.data.database.app;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * Builds StoppedAppDBRepository instances for dependency injection: create keeps the dao provider,
 * and every get() call obtains a dao from it and constructs a new repository through newInstance,
 * caching nothing.
 */
public final class StoppedAppDBRepository_Factory implements Factory<StoppedAppDBRepository> {
  private final Provider<StoppedAppDBDao> daoProvider;

  private StoppedAppDBRepository_Factory(Provider<StoppedAppDBDao> daoProvider) {
    this.daoProvider = daoProvider;
  }

  @Override
  public StoppedAppDBRepository get() {
    return newInstance(daoProvider.get());
  }

  public static StoppedAppDBRepository_Factory create(Provider<StoppedAppDBDao> daoProvider) {
    return new StoppedAppDBRepository_Factory(daoProvider);
  }

  /** Proxies {@link StoppedAppDBRepository#StoppedAppDBRepository(StoppedAppDBDao)}. */
  public static StoppedAppDBRepository newInstance(StoppedAppDBDao dao) {
    return new StoppedAppDBRepository(dao);
  }
}
