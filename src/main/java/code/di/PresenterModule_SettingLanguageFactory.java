/*
 * Exposes a LanguagePresenter as the language setting's Presenter contract. get() pulls one
 * presenter from the stored provider, passes it to bindLanguage on the module, and returns the
 * null-checked result.
 */
package code.di;

import code.ui.main_section_setting.language.LanguageContract;
import code.ui.main_section_setting.language.LanguagePresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Hands out LanguagePresenter under its contract interface, going through the module's bindLanguage method.
 */
public final class PresenterModule_SettingLanguageFactory implements Factory<LanguageContract.Presenter> {
  private final PresenterModule module;

  private final Provider<LanguagePresenter> presenterProvider;

  /**
   * Private, so create() is the only entry point; both references are kept unchanged.
   */
  private PresenterModule_SettingLanguageFactory(PresenterModule module, Provider<LanguagePresenter> presenterProvider) {
    this.module = module;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public LanguageContract.Presenter get() {
    return provideSettingLanguage(module, presenterProvider.get());
  }

  public static PresenterModule_SettingLanguageFactory create(PresenterModule module, Provider<LanguagePresenter> presenterProvider) {
    return new PresenterModule_SettingLanguageFactory(module, presenterProvider);
  }

  public static LanguageContract.Presenter provideSettingLanguage(PresenterModule instance, LanguagePresenter presenter) {
    // Static so the same conversion can be applied to a presenter obtained elsewhere, under the
    // same null rule.
    return Preconditions.checkNotNullFromProvides(instance.bindLanguage(presenter));
  }
}
