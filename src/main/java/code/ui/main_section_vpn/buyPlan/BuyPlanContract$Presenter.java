/*
 * Presenter contract for the buy-plan screen, plus a helper that applies the default for force.
 */
package code.ui.main_section_vpn.buyPlan;

import code.ui.base.BaseContract$Presenter;

public interface BuyPlanContract$Presenter extends BaseContract$Presenter<BuyPlanContract$View> {
	void refreshListPlans(boolean force);

	final class DefaultImpls {
		public static void refreshListPlans(BuyPlanContract$Presenter presenter, boolean force, int mask,
				Object superCall) {
			if (superCall != null) {
				throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: refreshListPlans");
			}
			// Bit 0 of mask marks force as omitted. For example, mask 1 turns a passed true into
			// false, while mask 0 keeps it.
			if ((mask & 1) != 0) {
				force = false;
			}
			presenter.refreshListPlans(force);
		}
	}
}
