/*
 * Puts an ImageInstallerPresenter, taken from a Dagger Provider on each injectMembers call, into
 * the presenter field of an ImageInstallerActivity through the static injectPresenter.
 */
package code.ui.main_section_wallpaper.wallpaper_installer;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class ImageInstallerActivity_MembersInjector
    implements MembersInjector<ImageInstallerActivity> {

  @Override
  public void injectMembers(ImageInstallerActivity instance) {
    // Injecting the same activity again replaces the presenter with the provider's next value.
    injectPresenter(instance, presenter.get());
  }

  private Provider<ImageInstallerPresenter> presenter;

  public ImageInstallerActivity_MembersInjector(
      Provider<ImageInstallerPresenter> presenter) {
    this.presenter = presenter;
  }

  public static void injectPresenter(
      ImageInstallerActivity instance,
      ImageInstallerPresenter presenter) {
    instance.presenter = presenter;
  }
}
