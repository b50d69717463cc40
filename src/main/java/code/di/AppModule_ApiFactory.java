/*
 * Provider wiring that asks the module to derive the Api from the ApiClient binding.
 */
package code.di;

import code.network.api.Api;
import code.network.api.ApiClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Supplies the Api of the app's ApiClient, through AppModule.provideApi.
 */
public final class AppModule_ApiFactory implements Factory<Api> {
  private final AppModule module;

  private final Provider<ApiClient> apiClientProvider;

  private AppModule_ApiFactory(AppModule module, Provider<ApiClient> apiClientProvider) {
    this.module = module;
    this.apiClientProvider = apiClientProvider;
  }

  @Override
  public Api get() {
    // Resolves the ApiClient on every call, then delegates to the static api method.
    return api(module, apiClientProvider.get());
  }

  public static AppModule_ApiFactory create(AppModule module, Provider<ApiClient> apiClientProvider) {
    return new AppModule_ApiFactory(module, apiClientProvider);
  }

  public static Api api(AppModule instance, ApiClient apiClient) {
    // A null from provideApi fails here with an exception instead of reaching callers.
    return Preconditions.checkNotNullFromProvides(instance.provideApi(apiClient));
  }
}
