/*
 * Sets the tutorial field of an ImageInstallerPresenter to a
 * TutorialWallpaperInstallContract.TutorialImpl from a Dagger Provider. This injector gives that
 * presenter no ViewModelProvider.Factory.
 */
package code.ui.main_section_wallpaper.wallpaper_installer;

import code.ui.tutorial.wallpaperInstall.TutorialWallpaperInstallContract;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class ImageInstallerPresenter_MembersInjector
    implements MembersInjector<ImageInstallerPresenter> {

  @Override
  public void injectMembers(ImageInstallerPresenter instance) {
    // A new value is requested from the provider on every injection.
    injectTutorial(instance, tutorial.get());
  }

  private Provider<TutorialWallpaperInstallContract.TutorialImpl> tutorial;

  public ImageInstallerPresenter_MembersInjector(
      Provider<TutorialWallpaperInstallContract.TutorialImpl> tutorial) {
    this.tutorial = tutorial;
  }

  public static void injectTutorial(
      ImageInstallerPresenter instance,
      TutorialWallpaperInstallContract.TutorialImpl tutorial) {
    instance.tutorial = tutorial;
  }
}
