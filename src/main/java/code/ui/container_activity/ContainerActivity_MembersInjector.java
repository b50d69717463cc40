/*
 * Assigns the presenter straight into ContainerActivity's field as the Dagger member-injection
 * step.
 */
package code.ui.container_activity;


public final class ContainerActivity_MembersInjector {
  public static void injectPresenter(ContainerActivity instance, ContainerPresenter presenter) {
    instance.presenter = presenter;
  }
}
