/*
 * Binds the main-wallpaper tutorial to its contract for the component. Every get() draws a
 * concrete WallpaperMainTutorialImpl from the stored provider and passes it through the module.
 * The factory holds no instance of its own, so instance sharing rests on how that provider is
 * scoped.
 */
package code.di;

import code.ui.tutorial.wallpaperMain.TutorialWallpaperMainContract;
import code.ui.tutorial.wallpaperMain.WallpaperMainTutorialImpl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Hands out WallpaperMainTutorialImpl under its contract interface, going through the module's bindWallpaperMainTutorial method.
 */
public final class PresenterModule_WallpaperMainTutorialFactory implements Factory<TutorialWallpaperMainContract.TutorialImpl> {
  private final PresenterModule module;

  private final Provider<WallpaperMainTutorialImpl> presenterProvider;

  private PresenterModule_WallpaperMainTutorialFactory(PresenterModule module, Provider<WallpaperMainTutorialImpl> presenterProvider) {
    this.module = module;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public TutorialWallpaperMainContract.TutorialImpl get() {
    // The provider is asked first, so the concrete object and its dependencies are built before
    // the module method runs.
    return provideWallpaperMainTutorial(module, presenterProvider.get());
  }

  public static PresenterModule_WallpaperMainTutorialFactory create(PresenterModule module, Provider<WallpaperMainTutorialImpl> presenterProvider) {
    return new PresenterModule_WallpaperMainTutorialFactory(module, presenterProvider);
  }

  public static TutorialWallpaperMainContract.TutorialImpl provideWallpaperMainTutorial(PresenterModule instance, WallpaperMainTutorialImpl presenter) {
    // A null result throws NullPointerException at this point.
    return Preconditions.checkNotNullFromProvides(instance.bindWallpaperMainTutorial(presenter));
  }
}
