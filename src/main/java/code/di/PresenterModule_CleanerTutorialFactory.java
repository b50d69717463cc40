/*
 * Dagger factory that supplies the cleaner tutorial under its contract type. get pulls a
 * CleanerTutorialImpl from the injected provider and passes it, with the module, to
 * provideCleanerTutorial, which returns that same object.
 */
package code.di;

import code.ui.tutorial.cleaner.CleanerTutorialImpl;
import code.ui.tutorial.cleaner.TutorialCleanerContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PresenterModule_CleanerTutorialFactory
    implements Factory<TutorialCleanerContract.TutorialImpl> {
  private final PresenterModule module;

  private final Provider<CleanerTutorialImpl> tutorialProvider;

  public PresenterModule_CleanerTutorialFactory(
      PresenterModule module, Provider<CleanerTutorialImpl> tutorialProvider) {
    this.module = module;
    this.tutorialProvider = tutorialProvider;
  }

  @Override
  public TutorialCleanerContract.TutorialImpl get() {
    // The provider is asked again on every get, so whether callers share one tutorial depends on
    // how that provider is scoped.
    return provideCleanerTutorial(module, tutorialProvider.get());
  }

  public static PresenterModule_CleanerTutorialFactory create(
      PresenterModule module, Provider<CleanerTutorialImpl> tutorialProvider) {
    return new PresenterModule_CleanerTutorialFactory(module, tutorialProvider);
  }

  public static TutorialCleanerContract.TutorialImpl provideCleanerTutorial(
      PresenterModule instance, CleanerTutorialImpl tutorial) {
    // The module call's result is not used; the argument itself is returned, and a null argument
    // fails the check below with a NullPointerException.
    instance.cleanerTutorial(tutorial);
    Preconditions.checkNotNull(tutorial, "Cannot return null from a non-@Nullable @Provides method");
    return tutorial;
  }
}
