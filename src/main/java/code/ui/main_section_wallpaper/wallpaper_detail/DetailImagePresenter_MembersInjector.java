/*
 * Fills two fields of a DetailImagePresenter, each from its own Dagger Provider: the
 * ViewModelProvider.Factory and a TutorialWallpaperDetailsContract.TutorialImpl. injectMembers
 * sets them in that order, and either static setter can also be called on its own.
 */
package code.ui.main_section_wallpaper.wallpaper_detail;

import androidx.lifecycle.ViewModelProvider;

import code.ui.tutorial.wallpaperDetails.TutorialWallpaperDetailsContract;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class DetailImagePresenter_MembersInjector implements MembersInjector<DetailImagePresenter> {

  @Override
  public void injectMembers(DetailImagePresenter instance) {
    // The two assignments do not depend on each other. If the tutorial provider's get throws,
    // viewModelFactory has already been set and tutorial has not.
    injectViewModelFactory(instance, viewModelFactory.get());
    injectTutorial(instance, tutorial.get());
  }

  private Provider<ViewModelProvider.Factory> viewModelFactory;

  private Provider<TutorialWallpaperDetailsContract.TutorialImpl> tutorial;

  public DetailImagePresenter_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactory,
      Provider<TutorialWallpaperDetailsContract.TutorialImpl> tutorial) {
    this.viewModelFactory = viewModelFactory;
    this.tutorial = tutorial;
  }

  public static void injectViewModelFactory(
      DetailImagePresenter instance, ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  public static void injectTutorial(
      DetailImagePresenter instance, TutorialWallpaperDetailsContract.TutorialImpl tutorial) {
    instance.tutorial = tutorial;
  }
}
