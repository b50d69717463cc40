/*
 * Writes the given presenter straight into the fragment's field, with no null check.
 */
package code.ui.main_section_cleaner._self;

public final class SectionCleanerFragment_MembersInjector {
  public static void injectPresenter(SectionCleanerFragment instance,
      SectionCleanerContract.Presenter presenter) {
    instance.presenter = presenter;
  }
}
