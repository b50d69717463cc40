package code.ui.container_activity;

import dagger.MembersInjector;

public final class ContainerActivity_MembersInjector implements MembersInjector<ContainerActivity> {
  /**
   * Assigns the field directly, so presenter must not be private.
   */
  public static void injectPresenter(ContainerActivity instance, ContainerPresenter presenter) {
    instance.presenter = presenter;
  }
}
