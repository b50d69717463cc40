/*
 * Supplies NotificationsPresenter instances, which need no dependencies. create() always returns
 * the same factory object, while every get() or newInstance() call constructs a new presenter.
 */
package code.ui.main_section_setting.notifications;

import dagger.internal.Factory;

public final class NotificationsPresenter_Factory
    implements Factory<NotificationsPresenter> {
  @Override
  public NotificationsPresenter get() {
    return newInstance();
  }

  public static NotificationsPresenter_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static NotificationsPresenter newInstance() {
    return new NotificationsPresenter();
  }

  /**
   * The holder class loads on the first create() call, so the single factory is made then.
   */
  private static final class InstanceHolder {
    private static final NotificationsPresenter_Factory INSTANCE =
        new NotificationsPresenter_Factory();
  }
}
