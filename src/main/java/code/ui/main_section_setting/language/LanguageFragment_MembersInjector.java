/*
 * Injects a LanguageContract presenter into a LanguageFragment's presenter field. injectMembers
 * fetches one from the provider passed at construction and routes it through injectPresenter,
 * which can also be called directly.
 */
package code.ui.main_section_setting.language;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class LanguageFragment_MembersInjector implements MembersInjector<LanguageFragment> {
  private final Provider<LanguageContract.Presenter> presenterProvider;

  public LanguageFragment_MembersInjector(Provider<LanguageContract.Presenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  @Override
  public void injectMembers(LanguageFragment instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(LanguageFragment instance, LanguageContract.Presenter presenter) {
    instance.presenter = presenter;
  }
}
