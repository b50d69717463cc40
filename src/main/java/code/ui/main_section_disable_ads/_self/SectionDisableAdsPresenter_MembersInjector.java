/*
 * Assigns the ViewModelProvider.Factory straight to the presenter's field.
 * SectionDisableAdsPresenter_Factory calls this right after construction.
 */
package code.ui.main_section_disable_ads._self;

import androidx.lifecycle.ViewModelProvider;

public final class SectionDisableAdsPresenter_MembersInjector {
	public static void injectViewModelFactory(SectionDisableAdsPresenter instance, ViewModelProvider.Factory viewModelFactory) {
		instance.viewModelFactory = viewModelFactory;
	}
}
