/*
 * create hands out one shared factory, made when InstanceHolder is first touched; a factory
 * without dependencies has no state to keep apart between callers.
 */
package code.ui.main_section_wallpaper.wallpaper_search;

import dagger.internal.Factory;

/**
 * Builds SearchWallpaperPresenter, which takes no arguments; every get() builds a new one.
 */
public final class SearchWallpaperPresenter_Factory implements Factory<SearchWallpaperPresenter> {
  @Override
  public SearchWallpaperPresenter get() {
    return newInstance();
  }

  public static SearchWallpaperPresenter_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SearchWallpaperPresenter newInstance() {
    return new SearchWallpaperPresenter();
  }

  private static final class InstanceHolder {
    static final SearchWallpaperPresenter_Factory INSTANCE = new SearchWallpaperPresenter_Factory();
  }
}
