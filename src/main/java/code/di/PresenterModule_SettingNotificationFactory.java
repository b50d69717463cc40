/*
 * Provides the notifications setting's Presenter contract. On every get() a NotificationsPresenter
 * is requested from the provider and handed to the module's bindNotifications, whose result must
 * be non-null or a NullPointerException is thrown.
 */
package code.di;

import code.ui.main_section_setting.notifications.NotificationsContract;
import code.ui.main_section_setting.notifications.NotificationsPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Hands out NotificationsPresenter under its contract interface, going through the module's bindNotifications method.
 */
public final class PresenterModule_SettingNotificationFactory implements Factory<NotificationsContract.Presenter> {
  private final PresenterModule module;

  /**
   * Holds the provider rather than a presenter, so creating the factory builds no presenter.
   */
  private final Provider<NotificationsPresenter> presenterProvider;

  private PresenterModule_SettingNotificationFactory(PresenterModule module, Provider<NotificationsPresenter> presenterProvider) {
    this.module = module;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public NotificationsContract.Presenter get() {
    return provideSettingNotification(module, presenterProvider.get());
  }

  public static PresenterModule_SettingNotificationFactory create(PresenterModule module, Provider<NotificationsPresenter> presenterProvider) {
    return new PresenterModule_SettingNotificationFactory(module, presenterProvider);
  }

  public static NotificationsContract.Presenter provideSettingNotification(PresenterModule instance, NotificationsPresenter presenter) {
    // Checks the binding's result, not the incoming presenter; a null presenter reaches
    // bindNotifications as is.
    return Preconditions.checkNotNullFromProvides(instance.bindNotifications(presenter));
  }
}
