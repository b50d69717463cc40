/*
 * Supplies SectionDisableAdsContract.Presenter. get() takes a SectionDisableAdsPresenter from
 * presenterProvider, passes it through PresenterModule.sectionDisableAds and returns the result
 * after a non-null check. The module is held only to make that call; the presenter itself comes
 * from whatever stands behind presenterProvider.
 */
package code.di;

import code.ui.main_section_disable_ads._self.SectionDisableAdsContract;
import code.ui.main_section_disable_ads._self.SectionDisableAdsPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Binds the contract interface to the concrete SectionDisableAdsPresenter, so consumers depend
 * only on SectionDisableAdsContract.Presenter.
 */
public final class PresenterModule_SectionDisableAdsFactory implements Factory<SectionDisableAdsContract.Presenter> {
  private final PresenterModule module;

  private final Provider<SectionDisableAdsPresenter> presenterProvider;

  public PresenterModule_SectionDisableAdsFactory(PresenterModule module,
      Provider<SectionDisableAdsPresenter> presenterProvider) {
    this.module = module;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public SectionDisableAdsContract.Presenter get() {
    // Every request asks the provider again and repeats the module call.
    return provideSectionDisableAdsPresenter(module, presenterProvider.get());
  }

  public static PresenterModule_SectionDisableAdsFactory create(PresenterModule module,
      Provider<SectionDisableAdsPresenter> presenterProvider) {
    return new PresenterModule_SectionDisableAdsFactory(module, presenterProvider);
  }

  public static SectionDisableAdsContract.Presenter provideSectionDisableAdsPresenter(
      PresenterModule instance, SectionDisableAdsPresenter presenter) {
    // Because it is static, the binding can run without a factory instance. A null from
    // sectionDisableAds throws here.
    return Preconditions.checkNotNullFromProvides(instance.sectionDisableAds(presenter));
  }
}
