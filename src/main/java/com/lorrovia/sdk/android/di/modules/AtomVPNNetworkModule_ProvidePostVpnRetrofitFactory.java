/*
 * Supplies the post-VPN Retrofit by resolving an OkHttpClient and the Gson converter from their
 * providers and passing them to the module's providePostVpnRetrofit. A null result raises
 * NullPointerException.
 */
package com.lorrovia.sdk.android.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class AtomVPNNetworkModule_ProvidePostVpnRetrofitFactory implements Factory<Retrofit> {
  private final AtomVPNNetworkModule module;

  private final Provider<OkHttpClient> httpClientProvider;

  private final Provider<GsonConverterFactory> gsonConverterFactoryProvider;

  public AtomVPNNetworkModule_ProvidePostVpnRetrofitFactory(AtomVPNNetworkModule module,
      Provider<OkHttpClient> httpClientProvider,
      Provider<GsonConverterFactory> gsonConverterFactoryProvider) {
    this.module = module;
    this.httpClientProvider = httpClientProvider;
    this.gsonConverterFactoryProvider = gsonConverterFactoryProvider;
  }

  @Override
  public Retrofit get() {
    // The client is resolved before the converter, and each call builds a new Retrofit around
    // them.
    return providePostVpnRetrofit(module, httpClientProvider.get(), gsonConverterFactoryProvider.get());
  }

  public static AtomVPNNetworkModule_ProvidePostVpnRetrofitFactory create(
      AtomVPNNetworkModule module, Provider<OkHttpClient> httpClientProvider,
      Provider<GsonConverterFactory> gsonConverterFactoryProvider) {
    return new AtomVPNNetworkModule_ProvidePostVpnRetrofitFactory(module, httpClientProvider, gsonConverterFactoryProvider);
  }

  public static Retrofit providePostVpnRetrofit(AtomVPNNetworkModule instance, OkHttpClient client,
      GsonConverterFactory gsonConverterFactory) {
    return Preconditions.checkNotNullFromProvides(instance.providePostVpnRetrofit(client, gsonConverterFactory));
  }
}
