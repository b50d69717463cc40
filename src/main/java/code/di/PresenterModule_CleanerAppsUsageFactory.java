/*
 * Supplies SectionAppsUsageContract.Presenter to Dagger. get takes a SectionAppsUsagePresenter
 * from the stored provider and returns what the module's bindSectionAppsUsage makes of it.
 * Instances come only from create, since the constructor is private.
 */
package code.di;

import code.ui.main_section_apps_usage._self.SectionAppsUsageContract;
import code.ui.main_section_apps_usage._self.SectionAppsUsagePresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class PresenterModule_CleanerAppsUsageFactory implements Factory<SectionAppsUsageContract.Presenter> {
  private final PresenterModule module;

  private final Provider<SectionAppsUsagePresenter> presenterProvider;

  private PresenterModule_CleanerAppsUsageFactory(PresenterModule module,
      Provider<SectionAppsUsagePresenter> presenterProvider) {
    this.module = module;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public SectionAppsUsageContract.Presenter get() {
    return provideCleanerAppsUsage(module, presenterProvider.get());
  }

  public static PresenterModule_CleanerAppsUsageFactory create(PresenterModule module,
      Provider<SectionAppsUsagePresenter> presenterProvider) {
    return new PresenterModule_CleanerAppsUsageFactory(module, presenterProvider);
  }

  public static SectionAppsUsageContract.Presenter provideCleanerAppsUsage(PresenterModule instance,
      SectionAppsUsagePresenter presenter) {
    // The static form lets callers bind an existing presenter without a factory;
    // checkNotNullFromProvides throws a NullPointerException if the module yields null.
    return Preconditions.checkNotNullFromProvides(instance.bindSectionAppsUsage(presenter));
  }
}
