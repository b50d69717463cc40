/*
 * Assigns the given presenter directly to the fragment's presenter field.
 */
package code.ui.main_section_disable_ads._self;

public final class SectionDisableAdsFragment_MembersInjector {
	public static void injectPresenter(SectionDisableAdsFragment instance,
			SectionDisableAdsContract.Presenter presenter) {
		instance.presenter = presenter;
	}
}
