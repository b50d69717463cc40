/*
 * Exposes a CoolerDetailPresenter as CoolerDetailContract.Presenter for injection. get asks the
 * stored provider for the presenter, then the static provideCoolerDetail passes it to the module's
 * bindCoolerDetail; both the module and the provider come from create.
 */
package code.di;

import code.ui.main_section_cooler.detail.CoolerDetailContract;
import code.ui.main_section_cooler.detail.CoolerDetailPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class PresenterModule_CoolerDetailFactory implements Factory<CoolerDetailContract.Presenter> {
  /**
   * Module whose bindCoolerDetail performs the binding; the same instance serves every get call.
   */
  private final PresenterModule module;

  private final Provider<CoolerDetailPresenter> presenterProvider;

  private PresenterModule_CoolerDetailFactory(PresenterModule module,
      Provider<CoolerDetailPresenter> presenterProvider) {
    this.module = module;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public CoolerDetailContract.Presenter get() {
    return provideCoolerDetail(module, presenterProvider.get());
  }

  public static PresenterModule_CoolerDetailFactory create(PresenterModule module,
      Provider<CoolerDetailPresenter> presenterProvider) {
    return new PresenterModule_CoolerDetailFactory(module, presenterProvider);
  }

  public static CoolerDetailContract.Presenter provideCoolerDetail(PresenterModule instance,
      CoolerDetailPresenter presenter) {
    // checkNotNullFromProvides throws a NullPointerException if bindCoolerDetail returns null,
    // rather than injecting null.
    return Preconditions.checkNotNullFromProvides(instance.bindCoolerDetail(presenter));
  }
}
