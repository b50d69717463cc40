package code.ui.main_section_disable_ads._self;

import code.ui.base.BaseContract$Presenter;

/**
 * Actions the disable-ads screen passes to its presenter: a purchase tap and a refresh.
 */
public interface SectionDisableAdsContract$Presenter extends BaseContract$Presenter<SectionDisableAdsContract$View> {
	void onPurchaseClicked();

	void onRefresh();
}
