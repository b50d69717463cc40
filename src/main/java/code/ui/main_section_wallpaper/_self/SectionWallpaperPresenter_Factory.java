/*
 * Produces SectionWallpaperPresenter objects by field injection rather than constructor arguments.
 * get creates an empty presenter with the no-argument constructor, then fills its tutorial and
 * viewModelFactory fields through the static helpers of SectionWallpaperPresenter_MembersInjector.
 * The two providers are stored at construction, which only create can reach.
 */
package code.ui.main_section_wallpaper._self;

import androidx.lifecycle.ViewModelProvider;

import code.ui.tutorial.wallpaperMain.TutorialWallpaperMainContract;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SectionWallpaperPresenter_Factory implements Factory<SectionWallpaperPresenter> {
  private final Provider<TutorialWallpaperMainContract.TutorialImpl> tutorialProvider;

  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private SectionWallpaperPresenter_Factory(
      Provider<TutorialWallpaperMainContract.TutorialImpl> tutorialProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.tutorialProvider = tutorialProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  @Override
  public SectionWallpaperPresenter get() {
    // Fields are set tutorial first, then the view model factory, and the presenter is returned
    // only after both are filled. The static helpers skip injectMembers and its null check, which
    // could not trip here because newInstance always returns a new object.
    SectionWallpaperPresenter instance = newInstance();
    SectionWallpaperPresenter_MembersInjector.injectTutorial(instance, tutorialProvider.get());
    SectionWallpaperPresenter_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  public static SectionWallpaperPresenter_Factory create(
      Provider<TutorialWallpaperMainContract.TutorialImpl> tutorialProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new SectionWallpaperPresenter_Factory(tutorialProvider, viewModelFactoryProvider);
  }

  public static SectionWallpaperPresenter newInstance() {
    return new SectionWallpaperPresenter();
  }
}
