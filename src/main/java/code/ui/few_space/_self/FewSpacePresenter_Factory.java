/*
 * Dagger factory that creates a new FewSpacePresenter each time get runs, handing it a
 * FindTrashTask fetched from the provider during that call. create only stores the provider, and
 * newInstance is the direct constructor call that get uses.
 */
package code.ui.few_space._self;

import code.jobs.task.cleaner.FindTrashTask;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class FewSpacePresenter_Factory implements Factory<FewSpacePresenter> {
  private final Provider<FindTrashTask> findTrashTaskProvider;

  private FewSpacePresenter_Factory(Provider<FindTrashTask> findTrashTaskProvider) {
    this.findTrashTaskProvider = findTrashTaskProvider;
  }

  @Override
  public FewSpacePresenter get() {
    return newInstance(findTrashTaskProvider.get());
  }

  public static FewSpacePresenter_Factory create(Provider<FindTrashTask> findTrashTaskProvider) {
    return new FewSpacePresenter_Factory(findTrashTaskProvider);
  }

  public static FewSpacePresenter newInstance(FindTrashTask findTrashTask) {
    return new FewSpacePresenter(findTrashTask);
  }
}
