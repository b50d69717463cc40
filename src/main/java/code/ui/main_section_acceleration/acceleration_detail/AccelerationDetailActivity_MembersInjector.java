/*
 * Writes a presenter directly into AccelerationDetailActivity's field, which is the
 * member-injection step for that activity.
 */
package code.ui.main_section_acceleration.acceleration_detail;


public final class AccelerationDetailActivity_MembersInjector {
  public static void injectPresenter(AccelerationDetailActivity instance,
      AccelerationDetailContract.Presenter presenter) {
    instance.presenter = presenter;
  }
}
