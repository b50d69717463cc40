/*
 * Gives a DetailImageActivity its DetailImagePresenter from a Dagger Provider. Here the field
 * holds the concrete presenter class, while the fragment injectors use a contract interface.
 */
package code.ui.main_section_wallpaper.wallpaper_detail;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class DetailImageActivity_MembersInjector implements MembersInjector<DetailImageActivity> {

  @Override
  public void injectMembers(DetailImageActivity instance) {
    // The field is overwritten if injection runs again on the same activity.
    injectPresenter(instance, presenter.get());
  }

  private Provider<DetailImagePresenter> presenter;

  public DetailImageActivity_MembersInjector(Provider<DetailImagePresenter> presenter) {
    this.presenter = presenter;
  }

  public static void injectPresenter(
      DetailImageActivity instance, DetailImagePresenter presenter) {
    instance.presenter = presenter;
  }
}
