/*
 * Assigns the given BuyPlanPresenter directly to the activity's presenter field.
 */
package code.ui.main_section_vpn.buyPlan;

public final class BuyPlanActivity_MembersInjector {
  public static void injectPresenter(BuyPlanActivity instance, BuyPlanPresenter presenter) {
    instance.presenter = presenter;
  }
}
