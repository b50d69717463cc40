/*
 * Exposes SectionSettingPresenter as the settings section's contract Presenter. get() delegates to
 * the static provideSectionSetting, giving it the stored module and a presenter freshly requested
 * from the provider.
 */
package code.di;

import code.ui.main_section_setting._self.SectionSettingContract;
import code.ui.main_section_setting._self.SectionSettingPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Hands out SectionSettingPresenter under its contract interface, going through the module's bindSectionSetting method.
 */
public final class PresenterModule_SectionSettingFactory implements Factory<SectionSettingContract.Presenter> {
  /**
   * The module whose bindSectionSetting performs the conversion; it is kept for the factory's
   * whole lifetime.
   */
  private final PresenterModule module;

  private final Provider<SectionSettingPresenter> presenterProvider;

  private PresenterModule_SectionSettingFactory(PresenterModule module, Provider<SectionSettingPresenter> presenterProvider) {
    this.module = module;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public SectionSettingContract.Presenter get() {
    return provideSectionSetting(module, presenterProvider.get());
  }

  public static PresenterModule_SectionSettingFactory create(PresenterModule module, Provider<SectionSettingPresenter> presenterProvider) {
    return new PresenterModule_SectionSettingFactory(module, presenterProvider);
  }

  public static SectionSettingContract.Presenter provideSectionSetting(PresenterModule instance, SectionSettingPresenter presenter) {
    // A null from bindSectionSetting becomes a NullPointerException at this point instead of
    // reaching the code that injected the presenter.
    return Preconditions.checkNotNullFromProvides(instance.bindSectionSetting(presenter));
  }
}
