/*
 * Puts a presenter into an IgnoredAppsListActivity for Dagger. create() wraps a provider, and each
 * injectMembers call takes one presenter from it and stores it through injectPresenter.
 */
package code.ui.ignored_apps_list;

import dagger.MembersInjector;
import dagger.internal.Provider;

/**
 * Sets the presenter field directly, so that field must stay non-private.
 */
public final class IgnoredAppsListActivity_MembersInjector implements MembersInjector<IgnoredAppsListActivity> {
  private final Provider<IgnoredAppsListContract.Presenter> presenterProvider;

  private IgnoredAppsListActivity_MembersInjector(Provider<IgnoredAppsListContract.Presenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<IgnoredAppsListActivity> create(Provider<IgnoredAppsListContract.Presenter> presenterProvider) {
    return new IgnoredAppsListActivity_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(IgnoredAppsListActivity instance) {
    // get() runs on every call, so whether two activities share a presenter is decided by the
    // provider's binding.
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(IgnoredAppsListActivity instance, IgnoredAppsListContract.Presenter presenter) {
    instance.presenter = presenter;
  }
}
