/*
 * Completes a PipProgressAccessibilityActivity the system has already created by storing its
 * presenter. injectMembers takes one PipProgressAccessibilityPresenter from the provider per call
 * and writes it through injectPresenter; whether activities share that presenter depends on how
 * the provider is bound, not on this injector.
 */
package code.ui.pip_activities.progress_accessibility;

import dagger.MembersInjector;
import dagger.internal.Provider;

/**
 * Sets the presenter field directly, so that field must stay non-private.
 */
public final class PipProgressAccessibilityActivity_MembersInjector implements MembersInjector<PipProgressAccessibilityActivity> {
  private final Provider<PipProgressAccessibilityPresenter> presenterProvider;

  private PipProgressAccessibilityActivity_MembersInjector(Provider<PipProgressAccessibilityPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<PipProgressAccessibilityActivity> create(Provider<PipProgressAccessibilityPresenter> presenterProvider) {
    return new PipProgressAccessibilityActivity_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(PipProgressAccessibilityActivity instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(PipProgressAccessibilityActivity instance, PipProgressAccessibilityPresenter presenter) {
    instance.presenter = presenter;
  }
}
