/*
 * Builds a CleanerMemoryDetailPresenter from eight dependencies held behind Dagger providers:
 * tasks, an Api and a repository. The static create method stores the providers. Each get call
 * resolves all eight in a fixed order and passes them to newInstance, which forwards them to the
 * presenter constructor. Two of the eight slots have the same ClearCacheAppsTask type, so the
 * position of each argument, not its type, decides which slot the presenter receives.
 */
package code.ui.main_section_clear_memory.memory_detail;

import code.data.database.app.ClearedCacheAppDBRepository;
import code.jobs.task.cleaner.CalculationSizeTrashTask;
import code.jobs.task.cleaner.ClearCacheAppsTask;
import code.jobs.task.cleaner.FindNewTrashTask;
import code.jobs.task.cleaner.FindTrashTask;
import code.jobs.task.manager.FindNextActionTask;
import code.network.api.Api;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class CleanerMemoryDetailPresenter_Factory
    implements Factory<CleanerMemoryDetailPresenter> {
  private final Provider<ClearCacheAppsTask> clearCacheAppsTaskProvider;

  private final Provider<FindTrashTask> findTrashTaskProvider;

  /**
   * Shares its type with clearCacheAppsTaskProvider and is told apart only by position, so
   * swapping the two in create, get or newInstance still compiles but hands the presenter its two
   * cache tasks in the other order.
   */
  private final Provider<ClearCacheAppsTask> otherClearCacheAppsTaskProvider;

  private final Provider<FindNewTrashTask> findNewTrashTaskProvider;

  private final Provider<CalculationSizeTrashTask> calculationSizeTrashTaskProvider;

  private final Provider<Api> apiProvider;

  private final Provider<FindNextActionTask> findNextActionTaskProvider;

  private final Provider<ClearedCacheAppDBRepository> clearedCacheAppDBRepositoryProvider;

  private CleanerMemoryDetailPresenter_Factory(
      Provider<ClearCacheAppsTask> clearCacheAppsTaskProvider,
      Provider<FindTrashTask> findTrashTaskProvider,
      Provider<ClearCacheAppsTask> otherClearCacheAppsTaskProvider,
      Provider<FindNewTrashTask> findNewTrashTaskProvider,
      Provider<CalculationSizeTrashTask> calculationSizeTrashTaskProvider,
      Provider<Api> apiProvider,
      Provider<FindNextActionTask> findNextActionTaskProvider,
      Provider<ClearedCacheAppDBRepository> clearedCacheAppDBRepositoryProvider) {
    this.clearCacheAppsTaskProvider = clearCacheAppsTaskProvider;
    this.findTrashTaskProvider = findTrashTaskProvider;
    this.otherClearCacheAppsTaskProvider = otherClearCacheAppsTaskProvider;
    this.findNewTrashTaskProvider = findNewTrashTaskProvider;
    this.calculationSizeTrashTaskProvider = calculationSizeTrashTaskProvider;
    this.apiProvider = apiProvider;
    this.findNextActionTaskProvider = findNextActionTaskProvider;
    this.clearedCacheAppDBRepositoryProvider = clearedCacheAppDBRepositoryProvider;
  }

  @Override
  public CleanerMemoryDetailPresenter get() {
    // Resolves each provider once per call, the two ClearCacheAppsTask providers separately, and
    // returns a new presenter. Whether those two calls yield one shared task or two distinct ones
    // depends on how the providers were created.
    return newInstance(
        clearCacheAppsTaskProvider.get(),
        findTrashTaskProvider.get(),
        otherClearCacheAppsTaskProvider.get(),
        findNewTrashTaskProvider.get(),
        calculationSizeTrashTaskProvider.get(),
        apiProvider.get(),
        findNextActionTaskProvider.get(),
        clearedCacheAppDBRepositoryProvider.get()
        );
  }

  /**
   * The only way to obtain the factory, since the constructor is private; callers must pass the
   * two ClearCacheAppsTask providers in the intended order, because the compiler cannot catch a
   * swap.
   */
  public static CleanerMemoryDetailPresenter_Factory create(
      Provider<ClearCacheAppsTask> clearCacheAppsTaskProvider,
      Provider<FindTrashTask> findTrashTaskProvider,
      Provider<ClearCacheAppsTask> otherClearCacheAppsTaskProvider,
      Provider<FindNewTrashTask> findNewTrashTaskProvider,
      Provider<CalculationSizeTrashTask> calculationSizeTrashTaskProvider,
      Provider<Api> apiProvider,
      Provider<FindNextActionTask> findNextActionTaskProvider,
      Provider<ClearedCacheAppDBRepository> clearedCacheAppDBRepositoryProvider) {
    return new CleanerMemoryDetailPresenter_Factory(
        clearCacheAppsTaskProvider,
        findTrashTaskProvider,
        otherClearCacheAppsTaskProvider,
        findNewTrashTaskProvider,
        calculationSizeTrashTaskProvider,
        apiProvider,
        findNextActionTaskProvider,
        clearedCacheAppDBRepositoryProvider
        );
  }

  /**
   * Lets a presenter be built without providers; the third argument is the second
   * ClearCacheAppsTask, and the arguments keep the order of create.
   */
  public static CleanerMemoryDetailPresenter newInstance(
      ClearCacheAppsTask clearCacheAppsTask,
      FindTrashTask findTrashTask,
      ClearCacheAppsTask otherClearCacheAppsTask,
      FindNewTrashTask findNewTrashTask,
      CalculationSizeTrashTask calculationSizeTrashTask,
      Api api,
      FindNextActionTask findNextActionTask,
      ClearedCacheAppDBRepository clearedCacheAppDBRepository) {
    return new CleanerMemoryDetailPresenter(
        clearCacheAppsTask,
        findTrashTask,
        otherClearCacheAppsTask,
        findNewTrashTask,
        calculationSizeTrashTask,
        api,
        findNextActionTask,
        clearedCacheAppDBRepository);
  }
}
