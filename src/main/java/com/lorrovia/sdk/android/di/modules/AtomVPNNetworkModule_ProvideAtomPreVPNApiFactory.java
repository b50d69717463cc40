/*
 * Supplies AtomPreVPNApi by passing a Retrofit from its provider to the module's
 * provideAtomPreVPNApi. A null result is rejected with NullPointerException. get() resolves the
 * Retrofit on every call, while the static helper takes a Retrofit the caller already holds.
 */
package com.lorrovia.sdk.android.di.modules;

import com.lorrovia.sdk.android.data.AtomPreVPNApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class AtomVPNNetworkModule_ProvideAtomPreVPNApiFactory implements Factory<AtomPreVPNApi> {
  private final AtomVPNNetworkModule module;

  private final Provider<Retrofit> retrofitProvider;

  public AtomVPNNetworkModule_ProvideAtomPreVPNApiFactory(AtomVPNNetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public AtomPreVPNApi get() {
    // The provider must yield the pre-VPN Retrofit; this class takes an unqualified
    // Provider<Retrofit> and cannot tell which instance it receives.
    return provideAtomPreVPNApi(module, retrofitProvider.get());
  }

  public static AtomVPNNetworkModule_ProvideAtomPreVPNApiFactory create(AtomVPNNetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    return new AtomVPNNetworkModule_ProvideAtomPreVPNApiFactory(module, retrofitProvider);
  }

  public static AtomPreVPNApi provideAtomPreVPNApi(AtomVPNNetworkModule instance,
      Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(instance.provideAtomPreVPNApi(retrofit));
  }
}
