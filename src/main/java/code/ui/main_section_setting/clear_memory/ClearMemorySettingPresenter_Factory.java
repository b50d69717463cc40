/*
 * Supplies ClearMemorySettingPresenter instances, which need no dependencies. create() hands back
 * one shared factory object, while get() and newInstance() each build a new presenter.
 */
package code.ui.main_section_setting.clear_memory;

import dagger.internal.Factory;

public final class ClearMemorySettingPresenter_Factory
    implements Factory<ClearMemorySettingPresenter> {
  @Override
  public ClearMemorySettingPresenter get() {
    return newInstance();
  }

  public static ClearMemorySettingPresenter_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ClearMemorySettingPresenter newInstance() {
    return new ClearMemorySettingPresenter();
  }

  /**
   * The holder class loads on the first create() call, so the shared factory is built then and
   * reused afterwards.
   */
  private static final class InstanceHolder {
    private static final ClearMemorySettingPresenter_Factory INSTANCE =
        new ClearMemorySettingPresenter_Factory();
  }
}
