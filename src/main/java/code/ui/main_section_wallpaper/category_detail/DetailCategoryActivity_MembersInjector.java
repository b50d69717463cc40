/*
 * Assigns a DetailCategoryPresenter, referenced by its concrete class, to a
 * DetailCategoryActivity's presenter field. injectMembers draws a value from the stored provider
 * each time and delegates the write to the static injectPresenter.
 */
package code.ui.main_section_wallpaper.category_detail;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class DetailCategoryActivity_MembersInjector implements MembersInjector<DetailCategoryActivity> {
  private final Provider<DetailCategoryPresenter> presenterProvider;

  public DetailCategoryActivity_MembersInjector(Provider<DetailCategoryPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  @Override
  public void injectMembers(DetailCategoryActivity instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(DetailCategoryActivity instance,
      DetailCategoryPresenter presenter) {
    instance.presenter = presenter;
  }
}
