/*
 * Supplies the install-tutorial object to the component under its TutorialImpl contract. The
 * factory stores the module and a provider of the concrete class, and get() resolves the concrete
 * instance first and hands it to the module, which returns it as the interface. Callers that
 * already hold an instance can apply the same binding through the static provide method, with no
 * factory needed.
 */
package code.di;

import code.ui.tutorial.wallpaperInstall.TutorialWallpaperInstallContract;
import code.ui.tutorial.wallpaperInstall.WallpaperInstallTutorialImpl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Hands out WallpaperInstallTutorialImpl under its contract interface, going through the module's bindWallpaperInstallTutorial method.
 */
public final class PresenterModule_WallpaperInstallTutorialFactory implements Factory<TutorialWallpaperInstallContract.TutorialImpl> {
  private final PresenterModule module;

  private final Provider<WallpaperInstallTutorialImpl> presenterProvider;

  private PresenterModule_WallpaperInstallTutorialFactory(PresenterModule module, Provider<WallpaperInstallTutorialImpl> presenterProvider) {
    this.module = module;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public TutorialWallpaperInstallContract.TutorialImpl get() {
    return provideWallpaperInstallTutorial(module, presenterProvider.get());
  }

  public static PresenterModule_WallpaperInstallTutorialFactory create(PresenterModule module, Provider<WallpaperInstallTutorialImpl> presenterProvider) {
    return new PresenterModule_WallpaperInstallTutorialFactory(module, presenterProvider);
  }

  public static TutorialWallpaperInstallContract.TutorialImpl provideWallpaperInstallTutorial(PresenterModule instance, WallpaperInstallTutorialImpl presenter) {
    // Fails fast with a NullPointerException when the module method returns null.
    return Preconditions.checkNotNullFromProvides(instance.bindWallpaperInstallTutorial(presenter));
  }
}
