/*
 * Supplies the ignored-apps presenter under its contract for the notification manager screens.
 */
package code.di;

import code.ui.main_section_notifcations_manager.ignored_apps.IgnoredAppsContract;
import code.ui.main_section_notifcations_manager.ignored_apps.IgnoredAppsPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Hands out IgnoredAppsPresenter under its contract interface, going through the module's bindIgnoredApps method.
 */
public final class PresenterModule_IgnoredAppsFactory implements Factory<IgnoredAppsContract.Presenter> {
  private final PresenterModule module;

  private final Provider<IgnoredAppsPresenter> presenterProvider;

  private PresenterModule_IgnoredAppsFactory(PresenterModule module, Provider<IgnoredAppsPresenter> presenterProvider) {
    this.module = module;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public IgnoredAppsContract.Presenter get() {
    // Resolves IgnoredAppsPresenter from its provider each time and passes it through the module.
    return provideIgnoredApps(module, presenterProvider.get());
  }

  public static PresenterModule_IgnoredAppsFactory create(PresenterModule module, Provider<IgnoredAppsPresenter> presenterProvider) {
    // Static entry that pairs a module with the presenter provider.
    return new PresenterModule_IgnoredAppsFactory(module, presenterProvider);
  }

  public static IgnoredAppsContract.Presenter provideIgnoredApps(PresenterModule instance, IgnoredAppsPresenter presenter) {
    // Usable without a factory instance; a null result from bindIgnoredApps throws rather than
    // being returned.
    return Preconditions.checkNotNullFromProvides(instance.bindIgnoredApps(presenter));
  }
}
