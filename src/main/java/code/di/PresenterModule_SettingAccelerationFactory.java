/*
 * Provides the acceleration settings screen's Presenter contract. get() asks the provider for an
 * AccelerationSettingPresenter and feeds it, with the stored module, into the static
 * provideSettingAcceleration, which applies bindAccelerationSetting and the null check.
 */
package code.di;

import code.ui.main_section_setting.acceleration.AccelerationSettingContract;
import code.ui.main_section_setting.acceleration.AccelerationSettingPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Hands out AccelerationSettingPresenter under its contract interface, going through the module's bindAccelerationSetting method.
 */
public final class PresenterModule_SettingAccelerationFactory implements Factory<AccelerationSettingContract.Presenter> {
  private final PresenterModule module;

  private final Provider<AccelerationSettingPresenter> presenterProvider;

  /**
   * No validation happens here; a null argument surfaces only as a NullPointerException when get()
   * first runs.
   */
  private PresenterModule_SettingAccelerationFactory(PresenterModule module, Provider<AccelerationSettingPresenter> presenterProvider) {
    this.module = module;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public AccelerationSettingContract.Presenter get() {
    return provideSettingAcceleration(module, presenterProvider.get());
  }

  public static PresenterModule_SettingAccelerationFactory create(PresenterModule module, Provider<AccelerationSettingPresenter> presenterProvider) {
    return new PresenterModule_SettingAccelerationFactory(module, presenterProvider);
  }

  public static AccelerationSettingContract.Presenter provideSettingAcceleration(PresenterModule instance, AccelerationSettingPresenter presenter) {
    // The result is the binding method's return value, passed through untouched when it is
    // non-null.
    return Preconditions.checkNotNullFromProvides(instance.bindAccelerationSetting(presenter));
  }
}
