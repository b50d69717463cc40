/*
 * Supplies the ignored-apps list screen's presenter contract, backed by IgnoredAppsListPresenter.
 */
package code.di;

import code.ui.ignored_apps_list.IgnoredAppsListContract;
import code.ui.ignored_apps_list.IgnoredAppsListPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Hands out IgnoredAppsListPresenter under its contract interface, going through the module's bindIgnoredAppsList method.
 */
public final class PresenterModule_IgnoredListAppsFactory implements Factory<IgnoredAppsListContract.Presenter> {
  private final PresenterModule module;

  private final Provider<IgnoredAppsListPresenter> presenterProvider;

  private PresenterModule_IgnoredListAppsFactory(PresenterModule module, Provider<IgnoredAppsListPresenter> presenterProvider) {
    this.module = module;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public IgnoredAppsListContract.Presenter get() {
    // The method names differ here: get calls provideIgnoredListApps, which in turn calls
    // bindIgnoredAppsList.
    return provideIgnoredListApps(module, presenterProvider.get());
  }

  public static PresenterModule_IgnoredListAppsFactory create(PresenterModule module, Provider<IgnoredAppsListPresenter> presenterProvider) {
    // Only way to build the factory; it keeps the module and provider for later get calls.
    return new PresenterModule_IgnoredListAppsFactory(module, presenterProvider);
  }

  public static IgnoredAppsListContract.Presenter provideIgnoredListApps(PresenterModule instance, IgnoredAppsListPresenter presenter) {
    // The module's return value is null-checked, and a null throws instead of being injected.
    return Preconditions.checkNotNullFromProvides(instance.bindIgnoredAppsList(presenter));
  }
}
