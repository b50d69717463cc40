/*
 * Turns a ClearMemorySettingPresenter provider into a Factory for the clear-memory setting's
 * Presenter contract. The single path is get(), then the provider, then bindClearMemorySetting,
 * then the null check; the factory keeps no other state.
 */
package code.di;

import code.ui.main_section_setting.clear_memory.ClearMemorySettingContract;
import code.ui.main_section_setting.clear_memory.ClearMemorySettingPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Hands out ClearMemorySettingPresenter under its contract interface, going through the module's bindClearMemorySetting method.
 */
public final class PresenterModule_SettingClearMemoryFactory implements Factory<ClearMemorySettingContract.Presenter> {
  private final PresenterModule module;

  /**
   * Asked once per get(); repeated calls yield whatever the provider's own scoping dictates.
   */
  private final Provider<ClearMemorySettingPresenter> presenterProvider;

  private PresenterModule_SettingClearMemoryFactory(PresenterModule module, Provider<ClearMemorySettingPresenter> presenterProvider) {
    this.module = module;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public ClearMemorySettingContract.Presenter get() {
    return provideSettingClearMemory(module, presenterProvider.get());
  }

  public static PresenterModule_SettingClearMemoryFactory create(PresenterModule module, Provider<ClearMemorySettingPresenter> presenterProvider) {
    return new PresenterModule_SettingClearMemoryFactory(module, presenterProvider);
  }

  public static ClearMemorySettingContract.Presenter provideSettingClearMemory(PresenterModule instance, ClearMemorySettingPresenter presenter) {
    // Instance method call on the module, so a null module throws here before the null check on
    // the result.
    return Preconditions.checkNotNullFromProvides(instance.bindClearMemorySetting(presenter));
  }
}
