/*
 * Builds a SectionCleanerMemoryPresenter from an Api, a FindTrashTask and a FindNextActionTask,
 * each reached through a Dagger provider. The static create method keeps the providers. Each get
 * call resolves them and hands the values to newInstance, which calls the constructor.
 */
package code.ui.main_section_clear_memory._self;

import code.jobs.task.cleaner.FindTrashTask;
import code.jobs.task.manager.FindNextActionTask;
import code.network.api.Api;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SectionCleanerMemoryPresenter_Factory
    implements Factory<SectionCleanerMemoryPresenter> {
  private final Provider<Api> apiProvider;

  private final Provider<FindTrashTask> findTrashTaskProvider;

  private final Provider<FindNextActionTask> findNextActionTaskProvider;

  private SectionCleanerMemoryPresenter_Factory(
      Provider<Api> apiProvider,
      Provider<FindTrashTask> findTrashTaskProvider,
      Provider<FindNextActionTask> findNextActionTaskProvider) {
    this.apiProvider = apiProvider;
    this.findTrashTaskProvider = findTrashTaskProvider;
    this.findNextActionTaskProvider = findNextActionTaskProvider;
  }

  @Override
  public SectionCleanerMemoryPresenter get() {
    // A new presenter is built on each call. Here the Api comes first, unlike in the battery
    // optimizer factory, so the order must follow this presenter's own constructor.
    return newInstance(apiProvider.get(), findTrashTaskProvider.get(), findNextActionTaskProvider.get());
  }

  public static SectionCleanerMemoryPresenter_Factory create(
      Provider<Api> apiProvider,
      Provider<FindTrashTask> findTrashTaskProvider,
      Provider<FindNextActionTask> findNextActionTaskProvider) {
    return new SectionCleanerMemoryPresenter_Factory(
        apiProvider, findTrashTaskProvider, findNextActionTaskProvider);
  }

  /**
   * Builds the presenter straight from resolved dependencies, without any providers.
   */
  public static SectionCleanerMemoryPresenter newInstance(
      Api api, FindTrashTask findTrashTask, FindNextActionTask findNextActionTask) {
    return new SectionCleanerMemoryPresenter(api, findTrashTask, findNextActionTask);
  }
}
