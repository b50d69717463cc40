/*
 * Dagger factory for MainPresenter that mixes constructor and field injection. The API goes
 * through the constructor, while the tutorial and the ViewModelProvider factory are set on the new
 * instance afterwards through MainPresenter_MembersInjector.
 */
package code.ui.main;

import androidx.lifecycle.ViewModelProvider;

import code.network.api.Api;
import code.ui.tutorial.drawerMenu.TutorialDrawerMenuContract;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MainPresenter_Factory implements Factory<MainPresenter> {
  private final Provider<Api> apiProvider;

  private final Provider<TutorialDrawerMenuContract.TutorialImpl> tutorialProvider;

  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private MainPresenter_Factory(Provider<Api> apiProvider,
      Provider<TutorialDrawerMenuContract.TutorialImpl> tutorialProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.apiProvider = apiProvider;
    this.tutorialProvider = tutorialProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  @Override
  public MainPresenter get() {
    // The presenter is built first, so the two injected fields are still unset while its
    // constructor runs and are filled in before get returns.
    MainPresenter instance = newInstance(apiProvider.get());
    MainPresenter_MembersInjector.injectTutorial(instance, tutorialProvider.get());
    MainPresenter_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  public static MainPresenter_Factory create(Provider<Api> apiProvider,
      Provider<TutorialDrawerMenuContract.TutorialImpl> tutorialProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new MainPresenter_Factory(apiProvider, tutorialProvider, viewModelFactoryProvider);
  }

  /**
   * Passes only the API; a caller that uses newInstance outside get must inject the tutorial and
   * the view-model factory itself.
   */
  public static MainPresenter newInstance(Api api) {
    return new MainPresenter(api);
  }
}
