/*
 * Supplies an AuthGoogleApiClient for injection. get() takes an AuthGoogleClient from
 * clientProvider, passes it to AppModule.googleAutApiClient and checks that the result is non-null
 * before returning it.
 */
package code.di;

import code.google_web_oauth.AuthGoogleApiClient;
import code.google_web_oauth.AuthGoogleClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_GoogleAutApiClientFactory implements Factory<AuthGoogleApiClient> {
  private final AppModule module;

  private final Provider<AuthGoogleClient> clientProvider;

  public AppModule_GoogleAutApiClientFactory(AppModule module,
      Provider<AuthGoogleClient> clientProvider) {
    this.module = module;
    this.clientProvider = clientProvider;
  }

  @Override
  public AuthGoogleApiClient get() {
    // The provider is asked again on every call, so whether one client is reused depends on
    // clientProvider, not on this factory.
    return provideGoogleApiClient(module, clientProvider.get());
  }

  public static AppModule_GoogleAutApiClientFactory create(AppModule module,
      Provider<AuthGoogleClient> clientProvider) {
    return new AppModule_GoogleAutApiClientFactory(module, clientProvider);
  }

  public static AuthGoogleApiClient provideGoogleApiClient(AppModule instance,
      AuthGoogleClient client) {
    // If the module method returns null, this throws instead of handing null to an injection site.
    return Preconditions.checkNotNullFromProvides(instance.googleAutApiClient(client));
  }
}
