/*
 * Provides SectionAccelerationContract.Presenter for Dagger by passing a
 * SectionAccelerationPresenter through the module's bindSectionAcceleration. create records the
 * module and presenter provider, and get combines them via the static provideCleanerAcceleration.
 */
package code.di;

import code.ui.main_section_acceleration._self.SectionAccelerationContract;
import code.ui.main_section_acceleration._self.SectionAccelerationPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class PresenterModule_CleanerAccelerationFactory implements Factory<SectionAccelerationContract.Presenter> {
  private final PresenterModule module;

  private final Provider<SectionAccelerationPresenter> presenterProvider;

  private PresenterModule_CleanerAccelerationFactory(PresenterModule module,
      Provider<SectionAccelerationPresenter> presenterProvider) {
    this.module = module;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public SectionAccelerationContract.Presenter get() {
    // The module held since create is reused on every call; only the presenter is requested from
    // its provider each time.
    return provideCleanerAcceleration(module, presenterProvider.get());
  }

  public static PresenterModule_CleanerAccelerationFactory create(PresenterModule module,
      Provider<SectionAccelerationPresenter> presenterProvider) {
    return new PresenterModule_CleanerAccelerationFactory(module, presenterProvider);
  }

  public static SectionAccelerationContract.Presenter provideCleanerAcceleration(
      PresenterModule instance, SectionAccelerationPresenter presenter) {
    // A null from bindSectionAcceleration makes checkNotNullFromProvides throw a
    // NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.bindSectionAcceleration(presenter));
  }
}
