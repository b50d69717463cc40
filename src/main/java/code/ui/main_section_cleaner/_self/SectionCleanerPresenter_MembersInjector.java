/*
 * Sets the presenter's tutorial field directly; SectionCleanerPresenter_Factory.get calls this
 * right after construction.
 */
package code.ui.main_section_cleaner._self;

import code.ui.tutorial.cleaner.TutorialCleanerContract;

public final class SectionCleanerPresenter_MembersInjector {
  public static void injectTutorial(SectionCleanerPresenter instance,
      TutorialCleanerContract.TutorialImpl tutorial) {
    instance.tutorial = tutorial;
  }
}
