/*
 * Supplies SmartControlPanelSettingPresenter instances, which need no dependencies. create() hands
 * back one shared factory object, while get() and newInstance() each construct a separate
 * presenter.
 */
package code.ui.main_section_setting.smart_control_panel;

import dagger.internal.Factory;

public final class SmartControlPanelSettingPresenter_Factory
    implements Factory<SmartControlPanelSettingPresenter> {
  @Override
  public SmartControlPanelSettingPresenter get() {
    return newInstance();
  }

  public static SmartControlPanelSettingPresenter_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SmartControlPanelSettingPresenter newInstance() {
    return new SmartControlPanelSettingPresenter();
  }

  /**
   * The holder class loads on the first create() call, so the shared factory is created then and
   * reused on every later call.
   */
  private static final class InstanceHolder {
    private static final SmartControlPanelSettingPresenter_Factory INSTANCE =
        new SmartControlPanelSettingPresenter_Factory();
  }
}
