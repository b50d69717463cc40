/*
 * Supplies GeneralPresenter instances, which need no dependencies. create() returns one shared
 * factory, and each get() or newInstance() call makes a new presenter.
 */
package code.ui.main_section_setting.general;

import dagger.internal.Factory;

public final class GeneralPresenter_Factory
    implements Factory<GeneralPresenter> {
  @Override
  public GeneralPresenter get() {
    return newInstance();
  }

  public static GeneralPresenter_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static GeneralPresenter newInstance() {
    return new GeneralPresenter();
  }

  /**
   * The holder class loads on the first create() call, when the shared factory is built.
   */
  private static final class InstanceHolder {
    private static final GeneralPresenter_Factory INSTANCE =
        new GeneralPresenter_Factory();
  }
}
