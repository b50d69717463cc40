/*
 * Builds a SectionDisableAdsPresenter in two steps. newInstance() calls the no-argument
 * constructor, then get() sets the viewModelFactory field through the members injector.
 */
package code.ui.main_section_disable_ads._self;

import androidx.lifecycle.ViewModelProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SectionDisableAdsPresenter_Factory implements Factory<SectionDisableAdsPresenter> {
	private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

	public SectionDisableAdsPresenter_Factory(Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
		this.viewModelFactoryProvider = viewModelFactoryProvider;
	}

	@Override
	public SectionDisableAdsPresenter get() {
		SectionDisableAdsPresenter instance = newInstance();
		 // The field is set after construction, so the presenter's constructor cannot rely on
		 // viewModelFactory being present.
		 SectionDisableAdsPresenter_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
		return instance;
	}

	public static SectionDisableAdsPresenter_Factory create(Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new SectionDisableAdsPresenter_Factory(
          viewModelFactoryProvider
      );
	}

	/**
	 * Returns a bare presenter whose viewModelFactory is not set.
	 */
	public static SectionDisableAdsPresenter newInstance() {
    return new SectionDisableAdsPresenter(
      );
	}
}
