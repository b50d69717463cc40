/*
 * Turns a Provider of the concrete NotificationHistoryDetailsPresenter into a Factory for the
 * contract type. get() fetches a presenter, feeds it through the module's binding method and
 * null-checks what comes back. The module and provider are set once at construction and shared by
 * every later get() call.
 */
package code.di;

import code.ui.main_section_notifcations_manager.history.details.NotificationHistoryDetailsContract;
import code.ui.main_section_notifcations_manager.history.details.NotificationHistoryDetailsPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Hands out NotificationHistoryDetailsPresenter under its contract interface, going through the module's bindNotificationHistoryDetails method.
 */
public final class PresenterModule_NotificationHistoryDetailsFactory implements Factory<NotificationHistoryDetailsContract.Presenter> {
  private final PresenterModule module;

  /**
   * Queried afresh on each get(); whether it yields a new or a shared presenter depends on how
   * this provider was built.
   */
  private final Provider<NotificationHistoryDetailsPresenter> presenterProvider;

  private PresenterModule_NotificationHistoryDetailsFactory(PresenterModule module, Provider<NotificationHistoryDetailsPresenter> presenterProvider) {
    this.module = module;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public NotificationHistoryDetailsContract.Presenter get() {
    return provideNotificationHistoryDetails(module, presenterProvider.get());
  }

  public static PresenterModule_NotificationHistoryDetailsFactory create(PresenterModule module, Provider<NotificationHistoryDetailsPresenter> presenterProvider) {
    return new PresenterModule_NotificationHistoryDetailsFactory(module, presenterProvider);
  }

  public static NotificationHistoryDetailsContract.Presenter provideNotificationHistoryDetails(PresenterModule instance, NotificationHistoryDetailsPresenter presenter) {
    // checkNotNullFromProvides throws NullPointerException if bindNotificationHistoryDetails
    // returns null, so callers never receive a null presenter.
    return Preconditions.checkNotNullFromProvides(instance.bindNotificationHistoryDetails(presenter));
  }
}
