/*
 * Bridges a Provider of SectionWallpaperPresenter to the wallpaper section's Presenter contract.
 * The provider is consulted on each get(), and its output passes through bindSectionWallpaper and
 * a null check before being returned to the caller.
 */
package code.di;

import code.ui.main_section_wallpaper._self.SectionWallpaperContract;
import code.ui.main_section_wallpaper._self.SectionWallpaperPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Hands out SectionWallpaperPresenter under its contract interface, going through the module's bindSectionWallpaper method.
 */
public final class PresenterModule_SectionWallpaperFactory implements Factory<SectionWallpaperContract.Presenter> {
  private final PresenterModule module;

  private final Provider<SectionWallpaperPresenter> presenterProvider;

  private PresenterModule_SectionWallpaperFactory(PresenterModule module, Provider<SectionWallpaperPresenter> presenterProvider) {
    this.module = module;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public SectionWallpaperContract.Presenter get() {
    // The presenter is fetched first and then handed to the module; nothing else is done.
    return provideSectionWallpaper(module, presenterProvider.get());
  }

  public static PresenterModule_SectionWallpaperFactory create(PresenterModule module, Provider<SectionWallpaperPresenter> presenterProvider) {
    return new PresenterModule_SectionWallpaperFactory(module, presenterProvider);
  }

  public static SectionWallpaperContract.Presenter provideSectionWallpaper(PresenterModule instance, SectionWallpaperPresenter presenter) {
    // Returns the same reference the binding method produced once it is known to be non-null.
    return Preconditions.checkNotNullFromProvides(instance.bindSectionWallpaper(presenter));
  }
}
