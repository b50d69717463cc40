package code.ui.main_section_acceleration.acceleration_detail;

import dagger.MembersInjector;

public final class AccelerationDetailActivity_MembersInjector implements MembersInjector<AccelerationDetailActivity> {
  public static void injectPresenter(AccelerationDetailActivity instance,
      AccelerationDetailContract$Presenter presenter) {
    // Assigns the field directly, so presenter must not be private.
    instance.presenter = presenter;
  }
}
