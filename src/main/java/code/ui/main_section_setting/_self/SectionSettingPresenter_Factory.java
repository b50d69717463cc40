/*
 * Supplies SectionSettingPresenter instances, which need no dependencies. create() always returns
 * the same factory object, while each get() or newInstance() call builds a new presenter.
 */
package code.ui.main_section_setting._self;

import dagger.internal.Factory;

public final class SectionSettingPresenter_Factory
    implements Factory<SectionSettingPresenter> {
  @Override
  public SectionSettingPresenter get() {
    return newInstance();
  }

  public static SectionSettingPresenter_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SectionSettingPresenter newInstance() {
    return new SectionSettingPresenter();
  }

  /**
   * The single factory is built when this holder is first touched by create().
   */
  private static final class InstanceHolder {
    private static final SectionSettingPresenter_Factory INSTANCE =
        new SectionSettingPresenter_Factory();
  }
}
