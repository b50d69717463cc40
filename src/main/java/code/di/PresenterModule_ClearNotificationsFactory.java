/*
 * Provides ClearNotificationsContract.Presenter for Dagger by binding a
 * ClearNotificationsPresenter through the module's bindClearNotifications. create is the only way
 * to build the factory; it stores the module and presenter provider. get resolves the presenter on
 * each call before delegating to provideClearNotifications.
 */
package code.di;

import code.ui.main_section_notifcations_manager.clear_notifications.ClearNotificationsContract;
import code.ui.main_section_notifcations_manager.clear_notifications.ClearNotificationsPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class PresenterModule_ClearNotificationsFactory implements Factory<ClearNotificationsContract.Presenter> {
  private final PresenterModule module;

  private final Provider<ClearNotificationsPresenter> presenterProvider;

  private PresenterModule_ClearNotificationsFactory(PresenterModule module,
      Provider<ClearNotificationsPresenter> presenterProvider) {
    this.module = module;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public ClearNotificationsContract.Presenter get() {
    return provideClearNotifications(module, presenterProvider.get());
  }

  public static PresenterModule_ClearNotificationsFactory create(PresenterModule module,
      Provider<ClearNotificationsPresenter> presenterProvider) {
    return new PresenterModule_ClearNotificationsFactory(module, presenterProvider);
  }

  public static ClearNotificationsContract.Presenter provideClearNotifications(PresenterModule instance,
      ClearNotificationsPresenter presenter) {
    // Callable without a factory. checkNotNullFromProvides throws a NullPointerException when
    // bindClearNotifications returns null, so the contract presenter handed out is non-null.
    return Preconditions.checkNotNullFromProvides(instance.bindClearNotifications(presenter));
  }
}
