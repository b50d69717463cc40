/*
 * Supplies the pre-VPN Retrofit by resolving an OkHttpClient and the Gson converter from their
 * providers and passing them to the module's providePreVpnRetrofit. A null result raises
 * NullPointerException.
 */
package com.lorrovia.sdk.android.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class AtomVPNNetworkModule_ProvidePreVpnRetrofitFactory implements Factory<Retrofit> {
  private final AtomVPNNetworkModule module;

  private final Provider<OkHttpClient> httpClientProvider;

  private final Provider<GsonConverterFactory> gsonConverterFactoryProvider;

  public AtomVPNNetworkModule_ProvidePreVpnRetrofitFactory(AtomVPNNetworkModule module,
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
    return providePreVpnRetrofit(module, httpClientProvider.get(), gsonConverterFactoryProvider.get());
  }

  public static AtomVPNNetworkModule_ProvidePreVpnRetrofitFactory create(
      AtomVPNNetworkModule module, Provider<OkHttpClient> httpClientProvider,
      Provider<GsonConverterFactory> gsonConverterFactoryProvider) {
    return new AtomVPNNetworkModule_ProvidePreVpnRetrofitFactory(module, httpClientProvider, gsonConverterFactoryProvider);
  }

  public static Retrofit providePreVpnRetrofit(AtomVPNNetworkModule instance, OkHttpClient client,
      GsonConverterFactory gsonConverterFactory) {
    return Preconditions.checkNotNullFromProvides(instance.providePreVpnRetrofit(client, gsonConverterFactory));
  }
}
