package code.ui.main_section_disable_ads._self;

import code.ui.base.BaseContract$View;
import code.utils.interfaces.ISnackbar;

/**
 * Also an ISnackbar, so the presenter can show snackbars through this view.
 */
public interface SectionDisableAdsContract$View extends BaseContract$View, ISnackbar {
	void showPurchaseSuccess();

	void showDialog(String title, String message);

	void showLoading(boolean isLoading);
}
