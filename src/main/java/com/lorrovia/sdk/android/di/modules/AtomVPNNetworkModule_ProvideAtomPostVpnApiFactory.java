/*
 * Supplies AtomPostVpnApi by passing a Retrofit from its provider to the module's
 * provideAtomPostVpnApi. A null result is rejected with NullPointerException. get() resolves the
 * Retrofit on every call, while the static helper takes a Retrofit the caller already holds.
 */
package com.lorrovia.sdk.android.di.modules;

import com.lorrovia.sdk.android.data.AtomPostVpnApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class AtomVPNNetworkModule_ProvideAtomPostVpnApiFactory implements Factory<AtomPostVpnApi> {
  private final AtomVPNNetworkModule module;

  private final Provider<Retrofit> retrofitProvider;

  public AtomVPNNetworkModule_ProvideAtomPostVpnApiFactory(AtomVPNNetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public AtomPostVpnApi get() {
    // The provider must yield the post-VPN Retrofit; this class takes an unqualified
    // Provider<Retrofit> and does not check which instance it receives.
    return provideAtomPostVpnApi(module, retrofitProvider.get());
  }

  public static AtomVPNNetworkModule_ProvideAtomPostVpnApiFactory create(
      AtomVPNNetworkModule module, Provider<Retrofit> retrofitProvider) {
    return new AtomVPNNetworkModule_ProvideAtomPostVpnApiFactory(module, retrofitProvider);
  }

  public static AtomPostVpnApi provideAtomPostVpnApi(AtomVPNNetworkModule instance,
      Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(instance.provideAtomPostVpnApi(retrofit));
  }
}
