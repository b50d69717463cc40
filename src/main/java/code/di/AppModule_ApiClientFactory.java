/*
 * Provider wiring that turns a RestClient into the ApiClient binding by calling the module.
 */
package code.di;

import code.network.api.ApiClient;
import code.network.api.RestClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Supplies the RestClient under its ApiClient interface, through AppModule.provideApiClient.
 */
public final class AppModule_ApiClientFactory implements Factory<ApiClient> {
  private final AppModule module;

  private final Provider<RestClient> retrofitClientProvider;

  private AppModule_ApiClientFactory(AppModule module, Provider<RestClient> retrofitClientProvider) {
    this.module = module;
    this.retrofitClientProvider = retrofitClientProvider;
  }

  @Override
  public ApiClient get() {
    // The RestClient is fetched from its provider on each call and handed to the module.
    return apiClient(module, retrofitClientProvider.get());
  }

  public static AppModule_ApiClientFactory create(AppModule module,
      Provider<RestClient> retrofitClientProvider) {
    // This is the only way in, since the constructor is private.
    return new AppModule_ApiClientFactory(module, retrofitClientProvider);
  }

  public static ApiClient apiClient(AppModule instance, RestClient retrofitClient) {
    // checkNotNullFromProvides throws if the module method returns null, so callers never receive
    // a null ApiClient.
    return Preconditions.checkNotNullFromProvides(instance.provideApiClient(retrofitClient));
  }
}
