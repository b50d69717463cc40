/*
 * Sets FewSpaceActivity's presenter field directly, so that field cannot be private.
 */
package code.ui.few_space._self;


public final class FewSpaceActivity_MembersInjector {
  public static void injectPresenter(FewSpaceActivity instance, FewSpaceContract.Presenter presenter) {
    instance.presenter = presenter;
  }
}
