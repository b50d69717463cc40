/*
 * Binds the group-notifications presenter contract. The concrete presenter comes from its
 * provider, passes through the module's bind method, and is null-checked before use.
 */
package code.di;

import code.ui.main_section_notifcations_manager.group.GroupNotificationsContract;
import code.ui.main_section_notifcations_manager.group.GroupNotificationsPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Hands out GroupNotificationsPresenter under its contract interface, going through the module's bindGroupNotifications method.
 */
public final class PresenterModule_GroupNotificationsFactory implements Factory<GroupNotificationsContract.Presenter> {
  private final PresenterModule module;

  private final Provider<GroupNotificationsPresenter> presenterProvider;

  private PresenterModule_GroupNotificationsFactory(PresenterModule module, Provider<GroupNotificationsPresenter> presenterProvider) {
    this.module = module;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public GroupNotificationsContract.Presenter get() {
    // Every call resolves the provider anew, so whether the presenter is shared depends on how
    // that provider is scoped.
    return provideGroupNotifications(module, presenterProvider.get());
  }

  /**
   * Sole construction path; the constructor itself is private.
   */
  public static PresenterModule_GroupNotificationsFactory create(PresenterModule module, Provider<GroupNotificationsPresenter> presenterProvider) {
    return new PresenterModule_GroupNotificationsFactory(module, presenterProvider);
  }

  public static GroupNotificationsContract.Presenter provideGroupNotifications(PresenterModule instance, GroupNotificationsPresenter presenter) {
    // Throws when the bind method returns null, so no caller gets a null presenter.
    return Preconditions.checkNotNullFromProvides(instance.bindGroupNotifications(presenter));
  }
}
