/*
 * View contract for the buy-plan screen. The presenter reads plan limits and the host activity
 * from it, and pushes loading state, errors, plan lists and purchases back to it. DefaultImpls
 * fixes the results of four int getters.
 */
package code.ui.main_section_vpn.buyPlan;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

import code.data.adapters.buyPlanVpn.BuyPlanVpnInfo;
import code.ui.base.BaseContract$View;

import com.belreren.billing_google_play_wrapper.Purchase;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public interface BuyPlanContract$View extends BaseContract$View {
	int getMaxPlans();

	int getPlanPeriod();

	int getPlanDuration();

	Activity getActivity();

	AppCompatActivity getAppCompatActivity();

	void showPlanLoading(boolean isLoading);

	/**
	 * errorCode is boxed, so callers can pass null.
	 */
	void showPlanError(Integer errorCode);

	void showPlans(List<BuyPlanVpnInfo> plans);

	void handlePurchase(Purchase purchase, String productId);

	/**
	 * The callback is a Kotlin function value that takes no arguments and returns Unit.
	 */
	void setPurchaseCallback(Function0<Unit> callback);

	int getRequestCode();

	final class DefaultImpls {
		public static int getMaxPlans(BuyPlanContract$View view) {
			return 2;
		}

		public static int getPlanPeriod(BuyPlanContract$View view) {
			return 1000000;
		}

		public static int getPlanDuration(BuyPlanContract$View view) {
			return 1;
		}


		public static int getRequestCode(BuyPlanContract$View view) {
			return 3;
		}
	}
}
