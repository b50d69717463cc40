/*
 * Wires HideNotificationsPresenter into the graph as its contract type, with a null check on what
 * the module returns.
 */
package code.di;

import code.ui.main_section_notifcations_manager.hide.HideNotificationsContract;
import code.ui.main_section_notifcations_manager.hide.HideNotificationsPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Hands out HideNotificationsPresenter under its contract interface, going through the module's bindHideNotifications method.
 */
public final class PresenterModule_HideNotificationsFactory implements Factory<HideNotificationsContract.Presenter> {
  private final PresenterModule module;

  private final Provider<HideNotificationsPresenter> presenterProvider;

  private PresenterModule_HideNotificationsFactory(PresenterModule module, Provider<HideNotificationsPresenter> presenterProvider) {
    this.module = module;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public HideNotificationsContract.Presenter get() {
    // Fetches the concrete presenter and hands it to the static provide method; this factory
    // caches no instance.
    return provideHideNotifications(module, presenterProvider.get());
  }

  public static PresenterModule_HideNotificationsFactory create(PresenterModule module, Provider<HideNotificationsPresenter> presenterProvider) {
    // Callers build the factory here because the constructor is private.
    return new PresenterModule_HideNotificationsFactory(module, presenterProvider);
  }

  public static HideNotificationsContract.Presenter provideHideNotifications(PresenterModule instance, HideNotificationsPresenter presenter) {
    // checkNotNullFromProvides turns a null binding into an exception at the point of injection.
    return Preconditions.checkNotNullFromProvides(instance.bindHideNotifications(presenter));
  }
}
