/*
 * Supplies AtomVPNApiDatasource by resolving a Context and both API proxies from their providers
 * and passing them to the module's provideAtomVPNApiDatasource. The result is checked for null, so
 * a module method that returned null fails here with NullPointerException rather than at a later
 * use. The constructor only stores the providers, and nothing is resolved until get() runs.
 */
package com.lorrovia.sdk.android.di.modules;

import android.content.Context;

import com.lorrovia.sdk.android.data.AtomPostVpnApi;
import com.lorrovia.sdk.android.data.AtomPreVPNApi;
import com.lorrovia.sdk.android.data.remote.AtomVPNApiDatasource;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AtomVPNNetworkModule_ProvideAtomVPNApiDatasourceFactory implements Factory<AtomVPNApiDatasource> {
  private final AtomVPNNetworkModule module;

  private final Provider<Context> contextProvider;

  private final Provider<AtomPreVPNApi> atomPreVPNApiProvider;

  private final Provider<AtomPostVpnApi> atomPostVpnApiProvider;

  public AtomVPNNetworkModule_ProvideAtomVPNApiDatasourceFactory(AtomVPNNetworkModule module,
      Provider<Context> contextProvider, Provider<AtomPreVPNApi> atomPreVPNApiProvider,
      Provider<AtomPostVpnApi> atomPostVpnApiProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.atomPreVPNApiProvider = atomPreVPNApiProvider;
    this.atomPostVpnApiProvider = atomPostVpnApiProvider;
  }

  @Override
  public AtomVPNApiDatasource get() {
    // Java evaluates these arguments left to right: the Context is fetched first, then the pre-VPN
    // API, then the post-VPN API. If one provider throws, the providers after it are never asked.
    return provideAtomVPNApiDatasource(module, contextProvider.get(), atomPreVPNApiProvider.get(), atomPostVpnApiProvider.get());
  }

  public static AtomVPNNetworkModule_ProvideAtomVPNApiDatasourceFactory create(
      AtomVPNNetworkModule module, Provider<Context> contextProvider,
      Provider<AtomPreVPNApi> atomPreVPNApiProvider,
      Provider<AtomPostVpnApi> atomPostVpnApiProvider) {
    return new AtomVPNNetworkModule_ProvideAtomVPNApiDatasourceFactory(module, contextProvider, atomPreVPNApiProvider, atomPostVpnApiProvider);
  }

  /**
   * Callers that already hold the three values can use this directly and skip the providers, and
   * the same null check still applies.
   */
  public static AtomVPNApiDatasource provideAtomVPNApiDatasource(AtomVPNNetworkModule instance,
      Context context, AtomPreVPNApi atomPreVPNApi, AtomPostVpnApi atomPostVpnApi) {
    return Preconditions.checkNotNullFromProvides(instance.provideAtomVPNApiDatasource(context, atomPreVPNApi, atomPostVpnApi));
  }
}
