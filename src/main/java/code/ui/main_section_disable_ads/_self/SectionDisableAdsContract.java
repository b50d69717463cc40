/*
 * Declares the disable-ads screen's MVP pair. The view shows purchase success, dialogs and a
 * loading flag and lends its billing owner, while the presenter takes two purchase calls from the
 * screen.
 */
package code.ui.main_section_disable_ads._self;

import code.ui.base.BaseContract;
import code.utils.interfaces.ISnackbar;

import com.belreren.billing_google_play_wrapper.IOwnerViewModel;

public interface SectionDisableAdsContract {

	/**
	 * Also an ISnackbar, so the presenter can show snackbars through this view.
	 */
	interface View extends BaseContract.View, ISnackbar {
		void showPurchaseSuccess();

		void showDialog(String title, String message);

		/**
		 * One flag both shows and hides the loading state.
		 */
		void showLoading(boolean isLoading);

		/**
		 * The screen that holds the billing view model and whose lifecycle its observers follow.
		 */
		IOwnerViewModel getOwnerViewModel();
	}

	/**
	 * Actions the disable-ads screen passes to its presenter: a purchase tap and a refresh.
	 */
	interface Presenter extends BaseContract.Presenter<View> {
		void clickBuy();

		void onPurchaseClicked();
	}
}
