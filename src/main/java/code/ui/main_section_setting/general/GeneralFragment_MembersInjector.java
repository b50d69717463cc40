/*
 * Fills the presenter field of a GeneralFragment. injectMembers asks the stored provider for a
 * presenter on each call and passes it to the static injectPresenter, which does the plain field
 * write.
 */
package code.ui.main_section_setting.general;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class GeneralFragment_MembersInjector implements MembersInjector<GeneralFragment> {
  private final Provider<GeneralContract.Presenter> presenterProvider;

  public GeneralFragment_MembersInjector(Provider<GeneralContract.Presenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  @Override
  public void injectMembers(GeneralFragment instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(GeneralFragment instance, GeneralContract.Presenter presenter) {
    instance.presenter = presenter;
  }
}
