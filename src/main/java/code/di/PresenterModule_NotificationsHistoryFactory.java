/*
 * Wraps a Provider of NotificationsHistoryPresenter so it can be requested as the history
 * contract's Presenter. Each get() pulls one presenter from the provider and routes it through the
 * module's binding method, which is the only place the concrete-to-interface step happens.
 */
package code.di;

import code.ui.main_section_notifcations_manager.history.NotificationsHistoryContract;
import code.ui.main_section_notifcations_manager.history.NotificationsHistoryPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Hands out NotificationsHistoryPresenter under its contract interface, going through the module's bindNotificationsHistory method.
 */
public final class PresenterModule_NotificationsHistoryFactory implements Factory<NotificationsHistoryContract.Presenter> {
  private final PresenterModule module;

  private final Provider<NotificationsHistoryPresenter> presenterProvider;

  /**
   * Stores both dependencies without checks; a null module or provider only fails later, with
   * NullPointerException on the first get().
   */
  private PresenterModule_NotificationsHistoryFactory(PresenterModule module, Provider<NotificationsHistoryPresenter> presenterProvider) {
    this.module = module;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public NotificationsHistoryContract.Presenter get() {
    return provideNotificationsHistory(module, presenterProvider.get());
  }

  public static PresenterModule_NotificationsHistoryFactory create(PresenterModule module, Provider<NotificationsHistoryPresenter> presenterProvider) {
    return new PresenterModule_NotificationsHistoryFactory(module, presenterProvider);
  }

  public static NotificationsHistoryContract.Presenter provideNotificationsHistory(PresenterModule instance, NotificationsHistoryPresenter presenter) {
    // A null result from the binding method is rejected here with NullPointerException rather than
    // passed on.
    return Preconditions.checkNotNullFromProvides(instance.bindNotificationsHistory(presenter));
  }
}
