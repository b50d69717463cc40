/*
 * Builds IgnoredAppsPresenter objects for Dagger by constructor injection. get pulls a repository
 * from the stored provider and hands it to newInstance, so each call yields a new presenter. The
 * constructor is private, so create is the only way to obtain a factory.
 */
package code.ui.main_section_notifcations_manager.ignored_apps;

import code.data.database.app.IgnoredAppDBRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class IgnoredAppsPresenter_Factory implements Factory<IgnoredAppsPresenter> {
  private final Provider<IgnoredAppDBRepository> repositoryProvider;

  private IgnoredAppsPresenter_Factory(Provider<IgnoredAppDBRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public IgnoredAppsPresenter get() {
    return newInstance(repositoryProvider.get());
  }

  public static IgnoredAppsPresenter_Factory create(Provider<IgnoredAppDBRepository> repositoryProvider) {
    return new IgnoredAppsPresenter_Factory(repositoryProvider);
  }

  public static IgnoredAppsPresenter newInstance(IgnoredAppDBRepository repository) {
    return new IgnoredAppsPresenter(repository);
  }
}
