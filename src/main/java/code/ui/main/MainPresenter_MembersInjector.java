/*
 * Field setters that Dagger applies after MainPresenter is constructed: one writes the tutorial
 * implementation and the other the ViewModelProvider factory, each by direct assignment to a
 * non-private field.
 */
package code.ui.main;

import androidx.lifecycle.ViewModelProvider;

import code.ui.tutorial.drawerMenu.TutorialDrawerMenuContract;


public final class MainPresenter_MembersInjector {
  public static void injectTutorial(MainPresenter instance,
      TutorialDrawerMenuContract.TutorialImpl tutorial) {
    instance.tutorial = tutorial;
  }

  public static void injectViewModelFactory(MainPresenter instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
