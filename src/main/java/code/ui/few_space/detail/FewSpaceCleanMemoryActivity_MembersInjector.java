/*
 * Writes the given presenter into FewSpaceCleanMemoryActivity's presenter field as the Dagger
 * member-injection step.
 */
package code.ui.few_space.detail;


public final class FewSpaceCleanMemoryActivity_MembersInjector {
  public static void injectPresenter(FewSpaceCleanMemoryActivity instance,
      FewSpaceCleanMemoryContract.Presenter presenter) {
    instance.presenter = presenter;
  }
}
