/*
 * Produces the wallpaper details tutorial's TutorialImpl contract rather than a Presenter type.
 * get() draws a WallpaperDetailsTutorialImpl from the provider, runs it through
 * bindWallpaperDetailsTutorial on the module, and null-checks the result before returning it.
 */
package code.di;

import code.ui.tutorial.wallpaperDetails.TutorialWallpaperDetailsContract;
import code.ui.tutorial.wallpaperDetails.WallpaperDetailsTutorialImpl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Hands out WallpaperDetailsTutorialImpl under its contract interface, going through the module's bindWallpaperDetailsTutorial method.
 */
public final class PresenterModule_WallpaperDetailsTutorialFactory implements Factory<TutorialWallpaperDetailsContract.TutorialImpl> {
  private final PresenterModule module;

  /**
   * Supplies WallpaperDetailsTutorialImpl instances, the concrete type that the module's binding
   * turns into the TutorialImpl contract.
   */
  private final Provider<WallpaperDetailsTutorialImpl> presenterProvider;

  private PresenterModule_WallpaperDetailsTutorialFactory(PresenterModule module, Provider<WallpaperDetailsTutorialImpl> presenterProvider) {
    this.module = module;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public TutorialWallpaperDetailsContract.TutorialImpl get() {
    return provideWallpaperDetailsTutorial(module, presenterProvider.get());
  }

  public static PresenterModule_WallpaperDetailsTutorialFactory create(PresenterModule module, Provider<WallpaperDetailsTutorialImpl> presenterProvider) {
    return new PresenterModule_WallpaperDetailsTutorialFactory(module, presenterProvider);
  }

  public static TutorialWallpaperDetailsContract.TutorialImpl provideWallpaperDetailsTutorial(PresenterModule instance, WallpaperDetailsTutorialImpl presenter) {
    // Returns a non-null TutorialImpl or throws NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.bindWallpaperDetailsTutorial(presenter));
  }
}
