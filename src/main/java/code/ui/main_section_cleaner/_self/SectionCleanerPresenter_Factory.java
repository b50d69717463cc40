/*
 * Builds SectionCleanerPresenter for Dagger. get creates the presenter with its no-argument
 * constructor, then has the members injector fill its tutorial field from the provider, so each
 * get yields a new, fully injected presenter.
 */
package code.ui.main_section_cleaner._self;

import code.ui.tutorial.cleaner.TutorialCleanerContract;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SectionCleanerPresenter_Factory implements Factory<SectionCleanerPresenter> {
  private final Provider<TutorialCleanerContract.TutorialImpl> tutorialProvider;

  public SectionCleanerPresenter_Factory(
      Provider<TutorialCleanerContract.TutorialImpl> tutorialProvider) {
    this.tutorialProvider = tutorialProvider;
  }

  @Override
  public SectionCleanerPresenter get() {
    SectionCleanerPresenter instance = newInstance();
    SectionCleanerPresenter_MembersInjector.injectTutorial(instance, tutorialProvider.get());
    return instance;
  }

  public static SectionCleanerPresenter_Factory create(
      Provider<TutorialCleanerContract.TutorialImpl> tutorialProvider) {
    return new SectionCleanerPresenter_Factory(tutorialProvider);
  }

  /**
   * The instance returned here has no tutorial set; callers that skip get must inject it
   * themselves.
   */
  public static SectionCleanerPresenter newInstance() {
    return new SectionCleanerPresenter();
  }
}
