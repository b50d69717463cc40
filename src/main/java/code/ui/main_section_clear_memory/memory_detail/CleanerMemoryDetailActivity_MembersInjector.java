/*
 * Stores the given presenter in the activity's presenter field, with no further setup.
 */
package code.ui.main_section_clear_memory.memory_detail;


public final class CleanerMemoryDetailActivity_MembersInjector {

  public static void injectPresenter(
      CleanerMemoryDetailActivity instance, CleanerMemoryDetailContract.Presenter presenter) {
    instance.presenter = presenter;
  }
}
