/*
 * Stores the given presenter in the fragment's presenter field; it assigns only and builds
 * nothing.
 */
package code.ui.main_section_clear_memory._self;


public final class SectionCleanerMemoryFragment_MembersInjector {

  public static void injectPresenter(
      SectionCleanerMemoryFragment instance, SectionCleanerMemoryContract.Presenter presenter) {
    instance.presenter = presenter;
  }
}
