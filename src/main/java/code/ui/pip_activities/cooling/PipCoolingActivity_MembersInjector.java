/*
 * Gives a PipCoolingActivity its PipCoolingPresenter after creation. Each injectMembers call reads
 * the provider once and assigns the result through injectPresenter, which a caller can also use
 * directly; another injection replaces the earlier presenter.
 */
package code.ui.pip_activities.cooling;

import dagger.MembersInjector;
import dagger.internal.Provider;

/**
 * Sets the presenter field directly, so that field must stay non-private.
 */
public final class PipCoolingActivity_MembersInjector implements MembersInjector<PipCoolingActivity> {
  private final Provider<PipCoolingPresenter> presenterProvider;

  private PipCoolingActivity_MembersInjector(Provider<PipCoolingPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<PipCoolingActivity> create(Provider<PipCoolingPresenter> presenterProvider) {
    return new PipCoolingActivity_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(PipCoolingActivity instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(PipCoolingActivity instance, PipCoolingPresenter presenter) {
    instance.presenter = presenter;
  }
}
