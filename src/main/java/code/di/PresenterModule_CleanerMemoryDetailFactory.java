/*
 * Makes CleanerMemoryDetailContract.Presenter injectable by routing a CleanerMemoryDetailPresenter
 * through the module's bindCleanerMemoryDetail. create fixes the module and presenter provider.
 * get resolves the presenter on each call and returns the bound result via
 * provideCleanerMemoryDetail.
 */
package code.di;

import code.ui.main_section_clear_memory.memory_detail.CleanerMemoryDetailContract;
import code.ui.main_section_clear_memory.memory_detail.CleanerMemoryDetailPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class PresenterModule_CleanerMemoryDetailFactory implements Factory<CleanerMemoryDetailContract.Presenter> {
  private final PresenterModule module;

  /**
   * Not resolved at construction; get asks it for a presenter each time it runs.
   */
  private final Provider<CleanerMemoryDetailPresenter> presenterProvider;

  private PresenterModule_CleanerMemoryDetailFactory(PresenterModule module,
      Provider<CleanerMemoryDetailPresenter> presenterProvider) {
    this.module = module;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public CleanerMemoryDetailContract.Presenter get() {
    return provideCleanerMemoryDetail(module, presenterProvider.get());
  }

  public static PresenterModule_CleanerMemoryDetailFactory create(PresenterModule module,
      Provider<CleanerMemoryDetailPresenter> presenterProvider) {
    return new PresenterModule_CleanerMemoryDetailFactory(module, presenterProvider);
  }

  public static CleanerMemoryDetailContract.Presenter provideCleanerMemoryDetail(
      PresenterModule instance, CleanerMemoryDetailPresenter presenter) {
    // Throws a NullPointerException via checkNotNullFromProvides if bindCleanerMemoryDetail
    // returns null.
    return Preconditions.checkNotNullFromProvides(instance.bindCleanerMemoryDetail(presenter));
  }
}
