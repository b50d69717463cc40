/*
 * Stores the given presenter in the fragment's presenter field; nothing else is done.
 */
package code.ui.main_section_battery_optimizer._self;


public final class SectionBatteryOptimizerFragment_MembersInjector {

  public static void injectPresenter(
      SectionBatteryOptimizerFragment instance, SectionBatteryOptimizerContract.Presenter presenter) {
    instance.presenter = presenter;
  }
}
