/*
 * Supplies the general settings Presenter contract by routing a GeneralPresenter from its provider
 * through the module's bindGeneral on each get(). The module and provider are final and shared by
 * all calls.
 */
package code.di;

import code.ui.main_section_setting.general.GeneralContract;
import code.ui.main_section_setting.general.GeneralPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Hands out GeneralPresenter under its contract interface, going through the module's bindGeneral method.
 */
public final class PresenterModule_SettingGeneralFactory implements Factory<GeneralContract.Presenter> {
  private final PresenterModule module;

  private final Provider<GeneralPresenter> presenterProvider;

  private PresenterModule_SettingGeneralFactory(PresenterModule module, Provider<GeneralPresenter> presenterProvider) {
    this.module = module;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public GeneralContract.Presenter get() {
    // Returns a non-null contract presenter or throws; it never returns null.
    return provideSettingGeneral(module, presenterProvider.get());
  }

  public static PresenterModule_SettingGeneralFactory create(PresenterModule module, Provider<GeneralPresenter> presenterProvider) {
    return new PresenterModule_SettingGeneralFactory(module, presenterProvider);
  }

  public static GeneralContract.Presenter provideSettingGeneral(PresenterModule instance, GeneralPresenter presenter) {
    // A null from bindGeneral is turned into a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(instance.bindGeneral(presenter));
  }
}
