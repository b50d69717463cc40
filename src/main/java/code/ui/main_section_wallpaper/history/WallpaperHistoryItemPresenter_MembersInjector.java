/*
 * Assigns the viewModelFactory field of a WallpaperHistoryItemPresenter. The presenter factory
 * calls the static injectViewModelFactory directly after construction, and injectMembers does the
 * same for an instance built elsewhere.
 */
package code.ui.main_section_wallpaper.history;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class WallpaperHistoryItemPresenter_MembersInjector
    implements MembersInjector<WallpaperHistoryItemPresenter> {

  @Override
  public void injectMembers(WallpaperHistoryItemPresenter instance) {
    // A fresh value is requested from the provider on each injection.
    injectViewModelFactory(instance, viewModelFactory.get());
  }

  private Provider<ViewModelProvider.Factory> viewModelFactory;

  public WallpaperHistoryItemPresenter_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactory) {
    this.viewModelFactory = viewModelFactory;
  }

  public static void injectViewModelFactory(
      WallpaperHistoryItemPresenter instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
