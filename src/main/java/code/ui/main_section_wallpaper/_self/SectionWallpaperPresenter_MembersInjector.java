/*
 * Sets the tutorial and viewModelFactory fields of an existing SectionWallpaperPresenter from two
 * providers held since construction. injectMembers covers both fields in one call. The two static
 * helpers let SectionWallpaperPresenter_Factory set the same fields on a presenter it has just
 * built.
 */
package code.ui.main_section_wallpaper._self;

import androidx.lifecycle.ViewModelProvider;

import code.ui.tutorial.wallpaperMain.TutorialWallpaperMainContract;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class SectionWallpaperPresenter_MembersInjector implements MembersInjector<SectionWallpaperPresenter> {
  private final Provider<TutorialWallpaperMainContract.TutorialImpl> tutorialProvider;

  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public SectionWallpaperPresenter_MembersInjector(
      Provider<TutorialWallpaperMainContract.TutorialImpl> tutorialProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    // These checks run only when the JVM has assertions enabled. Otherwise a null provider is
    // stored and shows up as a NullPointerException at the first get call inside injectMembers.
    assert tutorialProvider != null;
    this.tutorialProvider = tutorialProvider;
    assert viewModelFactoryProvider != null;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  @Override
  public void injectMembers(SectionWallpaperPresenter instance) {
    // Rejecting a null instance here gives a clear message before either provider is queried.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    injectTutorial(instance, tutorialProvider.get());
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  public static void injectTutorial(SectionWallpaperPresenter instance,
      TutorialWallpaperMainContract.TutorialImpl tutorial) {
    instance.tutorial = tutorial;
  }

  public static void injectViewModelFactory(SectionWallpaperPresenter instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
