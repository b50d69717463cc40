/*
 * Builds AppViewModelFactory instances for Dagger from a map of ViewModel classes to javax.inject
 * providers; create wraps the provider of that map, and get resolves it each time it is called.
 */
package code.di;

import androidx.lifecycle.ViewModel;

import dagger.internal.Factory;
import dagger.internal.Provider;

import java.util.Map;

public final class AppViewModelFactory_Factory implements Factory<AppViewModelFactory> {
  private final Provider<Map<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>>> providerMapProvider;

  private AppViewModelFactory_Factory(
      Provider<Map<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>>> providerMapProvider) {
    this.providerMapProvider = providerMapProvider;
  }

  @Override
  public AppViewModelFactory get() {
    // The map is requested from the provider on every call, so each returned factory receives
    // whatever map the provider yields at that moment.
    return newInstance(providerMapProvider.get());
  }

  public static AppViewModelFactory_Factory create(
      Provider<Map<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>>> providerMapProvider) {
    return new AppViewModelFactory_Factory(providerMapProvider);
  }

  public static AppViewModelFactory newInstance(
      Map<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>> providerMap) {
    return new AppViewModelFactory(providerMap);
  }
}
