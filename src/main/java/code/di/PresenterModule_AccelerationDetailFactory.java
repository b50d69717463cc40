/*
 * Supplies the AccelerationDetailContract.Presenter binding for Dagger: get pulls an
 * AccelerationDetailPresenter from the stored provider and hands it to the module's
 * bindAccelerationDetail, whose result is returned as the contract type. create fixes the module
 * and provider, and the static provideAccelerationDetail can be called directly without a factory
 * instance.
 */
package code.di;

import code.ui.main_section_acceleration.acceleration_detail.AccelerationDetailContract;
import code.ui.main_section_acceleration.acceleration_detail.AccelerationDetailPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class PresenterModule_AccelerationDetailFactory implements Factory<AccelerationDetailContract.Presenter> {
  private final PresenterModule module;

  private final Provider<AccelerationDetailPresenter> presenterProvider;

  private PresenterModule_AccelerationDetailFactory(PresenterModule module,
      Provider<AccelerationDetailPresenter> presenterProvider) {
    this.module = module;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public AccelerationDetailContract.Presenter get() {
    return provideAccelerationDetail(module, presenterProvider.get());
  }

  public static PresenterModule_AccelerationDetailFactory create(PresenterModule module,
      Provider<AccelerationDetailPresenter> presenterProvider) {
    return new PresenterModule_AccelerationDetailFactory(module, presenterProvider);
  }

  public static AccelerationDetailContract.Presenter provideAccelerationDetail(
      PresenterModule instance, AccelerationDetailPresenter presenter) {
    // checkNotNullFromProvides throws a NullPointerException if bindAccelerationDetail returns
    // null, so callers never receive a null presenter.
    return Preconditions.checkNotNullFromProvides(instance.bindAccelerationDetail(presenter));
  }
}
