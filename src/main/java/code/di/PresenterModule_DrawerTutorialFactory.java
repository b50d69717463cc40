/*
 * Lets Dagger inject the drawer menu tutorial through its contract type. create stores the module
 * and a DrawerMenuTutorialImpl provider. get resolves an implementation from that provider on each
 * call and passes it to the static provideDrawerTutorial.
 */
package code.di;

import code.ui.tutorial.drawerMenu.DrawerMenuTutorialImpl;
import code.ui.tutorial.drawerMenu.TutorialDrawerMenuContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Hands out DrawerMenuTutorialImpl as TutorialDrawerMenuContract.TutorialImpl, going through the
 * module's bindDrawerMenuTutorial method.
 */
public final class PresenterModule_DrawerTutorialFactory implements Factory<TutorialDrawerMenuContract.TutorialImpl> {
  private final PresenterModule module;

  /**
   * Yields DrawerMenuTutorialImpl objects and is resolved only inside get.
   */
  private final Provider<DrawerMenuTutorialImpl> presenterProvider;

  private PresenterModule_DrawerTutorialFactory(PresenterModule module,
      Provider<DrawerMenuTutorialImpl> presenterProvider) {
    this.module = module;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public TutorialDrawerMenuContract.TutorialImpl get() {
    return provideDrawerTutorial(module, presenterProvider.get());
  }

  public static PresenterModule_DrawerTutorialFactory create(PresenterModule module,
      Provider<DrawerMenuTutorialImpl> presenterProvider) {
    return new PresenterModule_DrawerTutorialFactory(module, presenterProvider);
  }

  public static TutorialDrawerMenuContract.TutorialImpl provideDrawerTutorial(PresenterModule instance,
      DrawerMenuTutorialImpl presenter) {
    // checkNotNullFromProvides throws a NullPointerException if bindDrawerMenuTutorial returns
    // null, so the tutorial handed out is never null.
    return Preconditions.checkNotNullFromProvides(instance.bindDrawerMenuTutorial(presenter));
  }
}
