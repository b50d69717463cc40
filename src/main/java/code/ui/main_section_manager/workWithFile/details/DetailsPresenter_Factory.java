/*
 * Supplies DetailsPresenter instances, which need no dependencies. create() returns one shared
 * factory object, while get() and newInstance() each construct a new presenter.
 */
package code.ui.main_section_manager.workWithFile.details;

import dagger.internal.Factory;

public final class DetailsPresenter_Factory implements Factory<DetailsPresenter> {
  @Override
  public DetailsPresenter get() {
    return newInstance();
  }

  public static DetailsPresenter_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static DetailsPresenter newInstance() {
    return new DetailsPresenter();
  }

  /**
   * The holder class loads on the first create() call, which is when the shared factory is built.
   */
  private static final class InstanceHolder {
    private static final DetailsPresenter_Factory INSTANCE = new DetailsPresenter_Factory();
  }
}
