package code.ui.few_space.detail;

import dagger.MembersInjector;

public final class FewSpaceCleanMemoryActivity_MembersInjector implements MembersInjector<FewSpaceCleanMemoryActivity> {
  public static void injectPresenter(FewSpaceCleanMemoryActivity instance,
      FewSpaceCleanMemoryContract.Presenter presenter) {
    // Assigns the field directly, so presenter must not be private.
    instance.presenter = presenter;
  }
}
