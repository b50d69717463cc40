/*
 * Supplies AccelerationSettingPresenter instances, which need no dependencies. create() returns
 * one shared factory object, while every get() or newInstance() call constructs a fresh presenter.
 */
package code.ui.main_section_setting.acceleration;

import dagger.internal.Factory;

public final class AccelerationSettingPresenter_Factory
    implements Factory<AccelerationSettingPresenter> {
  @Override
  public AccelerationSettingPresenter get() {
    return newInstance();
  }

  public static AccelerationSettingPresenter_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static AccelerationSettingPresenter newInstance() {
    return new AccelerationSettingPresenter();
  }

  /**
   * This holder class loads on the first create() call, so the shared factory is created then and
   * reused afterwards.
   */
  private static final class InstanceHolder {
    private static final AccelerationSettingPresenter_Factory INSTANCE =
        new AccelerationSettingPresenter_Factory();
  }
}
